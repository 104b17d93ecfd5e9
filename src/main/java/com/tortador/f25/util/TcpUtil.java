/*
 * Holds one process-wide TCP socket, kept in static fields, plus a UDP request helper. The
 * constructor or getInstance must run first, because each connect and each UDP exchange gets the
 * WifiManager from the stored context. bConnetTCP, sConnetTCP and createTCP each call
 * isConnetSocket to connect on demand. Each then writes one line and/or reads once on the shared
 * socket. closeSocket drops the socket so the next call reconnects. imgConnetUDP sends "hello" to
 * a fixed host and returns the receive buffer of one reply.
 */
package com.tortador.f25.util;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiManager.MulticastLock;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

public class TcpUtil {
    /**
     * The constructor overwrites this static field, so the most recently built instance decides
     * which context every method uses.
     */
    private static Context context;
    private static final String TAG = "TcpUtil";
    /**
     * A null value means the next isConnetSocket creates a fresh Socket.
     */
    private static Socket socket = null;
    protected static int TCP_PORT = 6868;
    private static String socketServerAddress;
    /**
     * When true, isConnetSocket connects to the fixed test address instead of the DHCP server
     * address.
     */
    private static boolean isTest = false;
    private static TcpUtil tcpUtil;
    private static SocketAddress address;

    private static InetAddress udpServerAddress;
    protected static int UDP_PORT = 6565;
    private static DatagramSocket datagramSocket;
    /**
     * The UDP host comes from the system property device.host when it is set, and otherwise from
     * the default given here.
     */
    protected static String UDP_SERVER_ADDRESS = System.getProperty("device.host", "192.168.100.1");
    protected static int UDP_SERVER_PORT = 6767;
    private static MulticastLock lock;
    private static WifiManager manager;

    public TcpUtil(Context context) {
        TcpUtil.context = context;
    }

    /**
     * The instance is created only on the first call. Later calls return that instance and ignore
     * their context argument.
     */
    public static TcpUtil getInstance(Context context) {
        if (tcpUtil == null) {
            tcpUtil = new TcpUtil(context);
        }
        return tcpUtil;
    }

    /**
     * Connects lazily to the DHCP server address, or to the fixed test host when isTest is set, on
     * TCP_PORT with a 3000 ms timeout. A failed connect is logged and drops the socket, so the
     * next call connects afresh, and the caller sees false.
     */
    public static boolean isConnetSocket() {
        if (socket == null)
            socket = new Socket();
        Log.d(TAG, "isConnetSocket");
        // isConnected stays true after the peer closes, so a dropped link is noticed only when a
        // later read or write fails.
        if (!socket.isConnected()) {
            try {
                manager = (WifiManager) context
                        .getSystemService(Context.WIFI_SERVICE);
                DhcpInfo info = manager.getDhcpInfo();
                // intToIp converts the integer address from DhcpInfo into dotted form.
                socketServerAddress = isTest ? "172.20.10.235" : intToIp(info.serverAddress);
                Log.d(TAG, "socketServerAddress:" + socketServerAddress);
                address = new InetSocketAddress(socketServerAddress,
                        TCP_PORT);
                socket.connect(address, 3000);
            } catch (IOException e) {
                e.printStackTrace();
                // A Socket whose connect failed cannot be connected again, so a new one is created
                // on the next call.
                socket = null;
            }
        }
        Log.d(TAG, "socket.isConnected()");
        return socket != null && socket.isConnected();
    }

    public void closeSocket() {
        if (socket != null) {
            try {
                // An unconnected socket is dropped without close. If close throws, socket keeps
                // its old value.
                if (socket.isConnected())
                    socket.close();
                socket = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends content as one line, with newlines replaced by spaces and a single "\n" at the end. It
     * then reads at most 128 characters and discards them. It returns whether the line was sent.
     */
    public boolean bConnetTCP(String content) {
        boolean result = false;
        if (!isConnetSocket())
            return false;
        Log.d(TAG, "B  Socket  ");
        BufferedWriter writer;
        try {
            Log.d(TAG, "BufferedWriter ");
            // This writer uses the platform default charset, whereas sConnetTCP writes UTF-8.
            writer = new BufferedWriter(new OutputStreamWriter(
                    socket.getOutputStream()));
            // Newlines inside content become spaces, so the only newline sent is the terminator
            // appended next.
            content = content.replace("\n", " ");
            content = content + "\n";
            Log.d(TAG, "content:" + content);
            writer.write(content);
            writer.flush();
            // result is fixed here, so nothing the following read returns changes the return
            // value.
            result = true;
        } catch (IOException e) {
            Log.e(TAG, "connet fail:" + e.toString());
            result = false;
            e.printStackTrace();
        }
        if (result) {

            boolean isDone = false;
            // The loop ends after one read attempt of any outcome.
            while (!isDone) {
                Log.i(TAG, "isGetTCP");
                try {
                    Log.d(TAG, "ServerReceviedByTcp");
                    // No read timeout is set on the socket, so this read blocks until data
                    // arrives, the stream ends or an error occurs.
                    BufferedReader reader = new BufferedReader(
                            new InputStreamReader(socket.getInputStream()));
                    char[] chars = new char[128];
                    Log.d(TAG, "reader.read(chars)");
                    StringBuffer sBuffer = new StringBuffer();
                    int len = reader.read(chars);
                    if (len != -1) {
                        sBuffer.append(new String(chars, 0, len));
                        Log.d(TAG, " append: " + len + " " + sBuffer.toString());
                    }
                    if (len > 0) {
                        Log.d(TAG, "result != null:" + sBuffer.toString());
                    }
                    isDone = true;
                } catch (IOException e) {
                    e.printStackTrace();
                    isDone = true;
                }
            }
        }
        Log.e(TAG, "end");
        return result;
    }

    /**
     * Returns null when the socket is not connected, the write fails, or the reply ends or fails
     * before any characters. Otherwise it returns the text of the first read that yields
     * characters. One read takes at most 5120 characters, so a longer reply arrives cut off.
     */
    public String sConnetTCP(String content) {
        if (!isConnetSocket())
            return null;
        String result = null;
        Log.d(TAG, "S  Socket  ");
        BufferedWriter writer;
        boolean isSuccess = false;
        try {
            Log.d(TAG, "connectServerWithTCPSocket");
            // The message is encoded as UTF-8 here.
            writer = new BufferedWriter(new OutputStreamWriter(
                    socket.getOutputStream(), "utf-8"));
            content = content.replace("\n", " ");
            writer.write(content + "\n");
            Log.d(TAG, "content:" + content + "\n");
            writer.flush();
            isSuccess = true;
        } catch (IOException e) {
            Log.e(TAG, "connet fail:" + e.toString());
            isSuccess = false;
            e.printStackTrace();
        }
        if (isSuccess) {
            boolean isDone = false;
            // The loop repeats until a read returns at least one character, the stream ends or a
            // read fails.
            while (!isDone) {
                Log.i(TAG, "isGetTCP");
                try {
                    Log.d(TAG, "ServerReceviedByTcp");
                    InputStreamReader reader = new InputStreamReader(
                            socket.getInputStream());
                    // For example, a 6000-character reply that arrives in one read returns only
                    // its first 5120 characters.
                    char[] chars = new char[5120];

                    Log.d(TAG, "reader.read(chars)");
                    StringBuffer sBuffer = new StringBuffer();
                    // A read that returns 0 leaves isDone false, so the loop reads again with a
                    // new reader.
                    int len = reader.read(chars);
                    if (len != -1) {
                        sBuffer.append(new String(chars, 0, len));
                        Log.d(TAG, " append: " + len + " " + sBuffer.toString());
                    }
                    if (len > 0) {
                        result = sBuffer.toString();
                        isDone = true;
                    } else if (len == -1) {
                        isDone = true;
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                    isDone = true;
                }

            }

        }
        return result;
    }

    private static String intToIp(int i) {
        return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF)
                + "." + (i >> 24 & 0xFF);
    }

    /**
     * Connects if needed, then waits for one read of up to 1024 characters. It returns true only
     * when the server sent at least one character, and the text itself is discarded. Without a
     * read timeout the read can block indefinitely.
     */
    public boolean createTCP() {
        Log.d(TAG, "createTCP");
        if (!isConnetSocket())
            return false;
        boolean result = false;
        Log.i(TAG, "isGetTCP");
        try {
            Log.d(TAG, "ServerReceviedByTcp");
            InputStreamReader reader = new InputStreamReader(
                    socket.getInputStream());
            char[] chars = new char[1024];

            Log.d(TAG, "reader.read(chars);:");
            StringBuffer sBuffer = new StringBuffer();
            int len = reader.read(chars);
            if (len != -1) {
                sBuffer.append(new String(chars, 0, len));
                Log.d(TAG, " append: " + len + " " + sBuffer.toString());
            }
            if (len > 0) {
                result = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    public boolean createConnect() {
        return createTCP();

    }

    /**
     * Sends the datagram "hello" from local port UDP_PORT to UDP_SERVER_ADDRESS:UDP_SERVER_PORT
     * and waits up to 2000 ms for a single reply.
     */
    public static byte[] imgConnetUDP() {
        Log.d(TAG, "imgConnetUDP");
        DatagramPacket packet;
        manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // The multicast lock is held for the whole exchange and released in the finally block,
        // even when sending or receiving fails.
        lock = manager.createMulticastLock("UDPwifi");
        lock.acquire();
        byte[] reMessage = null;
        try {
            // Binding the fixed local port throws an IOException if the port is taken, and the
            // method then returns null.
            datagramSocket = new DatagramSocket(UDP_PORT);

            datagramSocket.setBroadcast(true);
            udpServerAddress = InetAddress.getByName(UDP_SERVER_ADDRESS);
            // Connecting the datagram socket means it accepts only datagrams from that host and
            // port.
            datagramSocket.connect(udpServerAddress, UDP_SERVER_PORT);
            // When the timeout passes, receive throws SocketTimeoutException, which is an
            // IOException, so the method returns null.
            datagramSocket.setSoTimeout(2000);
            String data = "hello";
            byte[] db = data.getBytes();

            Log.d(TAG, "DatagramPacket");
            packet = new DatagramPacket(db, db.length, udpServerAddress,
                    UDP_SERVER_PORT);
            datagramSocket.send(packet);
            byte[] receiveBuffer = new byte[14400];
            packet = new DatagramPacket(receiveBuffer, receiveBuffer.length);

            Log.d(TAG, "准备接受");
            datagramSocket.receive(packet);
            // getData returns the whole 14400-byte buffer, not just the received length, so the
            // bytes after the reply stay zero.
            reMessage = packet.getData();
            // trim strips trailing zero characters and whitespace from the text that is logged.
            data = new String(reMessage).trim();
            Log.d(TAG, packet.getAddress().getHostAddress() + ":"
                    + data + reMessage.length);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            Log.d(TAG, "lock.release()");
            if (datagramSocket != null)
                datagramSocket.close();
            lock.release();
        }
        return reMessage;
    }
}
