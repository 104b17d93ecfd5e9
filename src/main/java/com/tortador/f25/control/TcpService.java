/*
 * Keeps one static TCP socket to the device and sends it commands. sendTCP connects lazily to the
 * DHCP server address of the current Wi-Fi network on TCP_PORT. It then writes the message as one
 * newline-terminated line, reads one reply chunk and passes it to TachControl's ClientController.
 * Any I/O failure closes the socket and clears isConnect, so the next call reconnects from
 * scratch. imgConnetUDP separately exchanges one datagram with a UDP server. It relies on the
 * static context that onCreate sets, so the service must have been created before it is called.
 */
package com.tortador.f25.control;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.IBinder;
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

public class TcpService extends Service {
    private static final String TAG = "TcpService";
    private static Socket socket;
    private static String socketServerAddress;
    private TachControl tachControl;
    private static SocketAddress address;
    private static Context context;
    private static ReceiveThread receiveThread;
    private static WifiManager manager;
    private static boolean isTest;
    private String testIP = "172.20.11.197";
    /**
     * Shared read buffer for sendTCP and ReceiveThread: a reply longer than 256 chars is split,
     * and a single read passes on only its first chunk.
     */
    char[] chars = new char[256];
    private boolean isConnect = false;
    /**
     * The UDP host can be overridden through the "device.host" system property; otherwise the
     * default shown is used.
     */
    protected static String UDP_SERVER_ADDRESS = System.getProperty("device.host", "192.168.100.1");
    protected static int UDP_PORT = 6565;
    protected static int TCP_PORT = 4646;
    protected static int UDP_SERVER_PORT = 6767;
    private static DatagramSocket datagramSocket;
    private static WifiManager.MulticastLock lock;
    private static InetAddress udpServerAddress;

    @Override
    public void onCreate() {
        super.onCreate();
        tachControl = TachControl.getControl(this);
        // Registering with TachControl is what routes its command methods to this service.
        tachControl.setTcpClient(this);
        context = this;
        Log.d(TAG, "onCreate");
        init();
    }

    public void init() {
        if (socket == null) {
            socket = new Socket();
        }
    }

    /**
     * Nulls the socket after closing it, because a closed Socket cannot be connected again and
     * sendTCP creates a new one when the field is null; if close throws, the field stays set.
     */
    public void close() {
        Log.d(TAG, "\tclose");
        if (socket != null) {
            try {
                socket.close();
                socket = null;
            } catch (IOException e) {
                e.printStackTrace();
                Log.d(TAG, "e" + e.toString());
            }
        }
    }

    /**
     * Returns false if connecting, writing or reading throws; otherwise it returns isConnect,
     * which is true even when the read hits end of stream.
     */
    public boolean sendTCP(String content) {
        if(!isConnect){
           Log.d(TAG, "sendTCP sendTCP  ");
            try {

                if( socket == null) {
                    socket = new Socket();
                }
                manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                // DhcpInfo gives the server address as a packed int, which intToIp turns into
                // dotted form.
                socketServerAddress = isTest ? testIP : intToIp(manager.getDhcpInfo().serverAddress);
                Log.d(TAG, "socketServerAddress:" + socketServerAddress);
                address = new InetSocketAddress(socketServerAddress, TCP_PORT);
                // Connecting fails with an IOException after 3000 ms if the server does not
                // answer.
                socket.connect(address, 3000);
                isConnect = true;
            } catch (IOException e) {
                e.printStackTrace();
                Log.d(TAG, "e:" + e.toString());
                close();
                isConnect = false;
                return false;
            }
            Log.d(TAG,"sendTCP Socket  ");
        }
        try {
            Log.d(TAG, "BufferedWriter ");
            BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));
            // Embedded newlines become spaces, so the payload is exactly one line ended by the
            // newline appended next.
            content = content.replace("\n", " ");
            content += "\n";
            Log.d(TAG, "content:" + content);
            bufferedWriter.write(content);
            bufferedWriter.flush();
        } catch (IOException e) {
            Log.e(TAG, "connet fail:" + e.toString());
            close();
            isConnect = false;
            e.printStackTrace();
            return false;
        }
        try {
            Log.d(TAG, "ServerReceviedByTcp");
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            Log.d(TAG, "reader.read(chars)");
            int len;
            StringBuffer result = new StringBuffer();
            // One read call waits for the first chunk of the reply, up to 256 chars; later chunks
            // stay in the stream.
            if ((len = bufferedReader.read(chars)) != -1) {
                result.append(new String(chars, 0, len));
                Log.d(TAG, " append: " + len + " " + result.toString());
            }
            // When len is -1 (end of stream), nothing is dispatched, but the method still reports
            // success.
            if (len > 0) {
                String jsonResult = result.toString();
                tachControl.getClientController().upData(jsonResult);
            }
        } catch (IOException e) {
            e.printStackTrace();
            close();
            isConnect = false;
            return false;
        }

        return isConnect;
    }


    /**
     * Loops reading chunks from the static socket and passing each to the ClientController, using
     * the same 256-char buffer, until an I/O error sets isStopped.
     */
    class ReceiveThread extends Thread {

        public boolean isStopped() {
            return isStopped;
        }

        public void setStopped(boolean stopped) {
            isStopped = stopped;
        }

        private boolean isStopped = false;

        @Override
        public void run() {
            while (!isStopped) {
                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                if (wifiManager != null) {
                    if (wifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLED) {
                        isStopped = false;
                    }
                } else {
                    isStopped = false;
                }
                try {

                    BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                    StringBuffer result = new StringBuffer();
                    int len;
                    if ((len = reader.read(chars)) != -1) {
                        result.append(new String(chars, 0, len));
                        Log.d(TAG, " append: " + len + " " + result.toString());
                    }
                    if (len > 0) {
                        String jsonResult = result.toString();
                        tachControl.getClientController().upData(jsonResult);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // A read failure ends the loop and closes the shared socket, so the next
                    // sendTCP reconnects.
                    isStopped = true;
                    close();
                }
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; TachControl.entry starts the service with startService.
        return null;
    }


    private static String intToIp(int i) {
        return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "." + (i >> 24 & 0xFF);
    }

    public boolean isConnect() {
        return isConnect;
    }

    public void setConnect(boolean connect) {
        isConnect = connect;
    }


    /**
     * Holds a Wi-Fi multicast lock, binds to UDP_PORT, sends "hello" and waits for one reply
     * packet. Returns that packet's buffer, or null on an I/O error or timeout. The socket is
     * closed and the lock released in finally.
     */
    public static byte[] imgConnetUDP() {
        byte[] bytes = null;
        Log.d(TAG, "imgConnetUDP");
        manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        lock = manager.createMulticastLock("UDPwifi");
        if (lock.isHeld()) {
            lock.release();
        }
        lock.acquire();
        try {
            datagramSocket = new DatagramSocket(UDP_PORT);
            datagramSocket.setBroadcast(true);
            udpServerAddress = InetAddress.getByName(UDP_SERVER_ADDRESS);
            datagramSocket.connect(udpServerAddress, UDP_SERVER_PORT);
            // After 2000 ms without a packet, receive throws SocketTimeoutException, which the
            // catch turns into a null return.
            datagramSocket.setSoTimeout( 2000);
            byte[] buffer = "hello".getBytes();
            Log.d(TAG, "DatagramPacket");
            DatagramPacket dpSend = new DatagramPacket(buffer, buffer.length, udpServerAddress, UDP_SERVER_PORT);
            datagramSocket.send(dpSend);
            buffer = new byte[14400];
            DatagramPacket dpReceive = new DatagramPacket(buffer, 14400);

             Log.d(TAG,"\u05fc\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
             datagramSocket.receive(dpReceive);
             // getData returns the whole 14400-byte buffer, not just the received part, so bytes
             // past dpReceive.getLength() are zero and the returned length is always 14400.
             bytes = dpReceive.getData();

            String result = new String(bytes).trim();
            Log.d(TAG, dpReceive.getAddress().getHostAddress() + ":" + result + bytes.length);

            Log.d(TAG,"data.length:" + bytes.length);

            return bytes;
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            Log.d(TAG, "lock.release()");
            if (datagramSocket != null)
                datagramSocket.close();
            if (lock.isHeld()) {
                lock.release();
            }
        }
        return bytes;
    }

}
