/*
 * Tests the camera control path over loopback. listen() stands in for the TCP command peer and
 * camera() for the UDP camera, each served by a daemon thread. The first test calls
 * TcpService.imgConnetUDP first with port 6565 taken, then with a camera on 6767. The second
 * resets the TachControl singleton and sets the DHCP server address to 127.0.0.1. It then checks
 * each JSON command line sent to port 4646 and how each reply changes the shared CameraInfo,
 * including after close().
 */
package com.tortador.f25.control;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import com.tortador.f25.model.CameraInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TachControlTest {
    /**
     * A listener on 127.0.0.1:port, one connection at a time, that records each line it reads
     * and answers it with reply[0] and a newline, or closes the connection when reply[0] is null.
     */
    public static ServerSocket listen(int port, BlockingQueue<String> lines, String[] reply) throws IOException {
        ServerSocket server = new ServerSocket();
        // Address reuse lets the fixed port be bound again soon after an earlier test closed it.
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress("127.0.0.1", port));
        Thread t = new Thread(() -> {
            while (true) {
                try (Socket s = server.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
                    // reply[0] is read afresh for each line, so a test can change it between
                    // commands; when it is null, the line is recorded and the connection is
                    // closed.
                    for (String line; (line = in.readLine()) != null; ) {
                        lines.add(line);
                        if (reply[0] == null) break;
                        s.getOutputStream().write((reply[0] + "\n").getBytes());
                    }
                } catch (IOException e) {
                    // Closing the server socket makes accept throw, and the thread ends; any other
                    // I/O error goes back to accept.
                    if (server.isClosed()) return;
                }
            }
        });
        t.setDaemon(true);
        t.start();
        return server;
    }

    /** A camera on 127.0.0.1:6767 that answers each datagram it gets with reply. */
    public static DatagramSocket camera(String reply) throws IOException {
        DatagramSocket camera = new DatagramSocket(new InetSocketAddress("127.0.0.1", 6767));
        Thread t = new Thread(() -> {
            // A 64-byte buffer: longer datagrams are cut to 64 bytes.
            byte[] buf = new byte[64];
            try {
                while (true) {
                    DatagramPacket p = new DatagramPacket(buf, buf.length);
                    camera.receive(p);
                    // Replies to the sender's address; reply.length() counts chars, which equals
                    // the byte count only for ASCII text such as "frame".
                    camera.send(new DatagramPacket(reply.getBytes(), reply.length(), p.getSocketAddress()));
                }
            } catch (IOException e) {
            }
        });
        t.setDaemon(true);
        t.start();
        return camera;
    }

    @Test(timeout = 20000)
    public void imgConnetUDPAsksTheCameraForItsReply() throws Exception {
        Robolectric.setupService(TcpService.class);
        // Binding fails while the port is taken: the call gives null and releases what it holds.
        try (DatagramSocket taken = new DatagramSocket(6565)) {
            assertNull(TcpService.imgConnetUDP());
        }
        try (DatagramSocket camera = camera("frame")) {
            assertEquals("frame", new String(TcpService.imgConnetUDP()).trim());
        }
    }

    @Test(timeout = 20000)
    public void commandsGoOutAsJsonLinesAndRepliesUpdateTheCameraInfo() throws Exception {
        Field singleton = TachControl.class.getDeclaredField("controlSingleton");
        singleton.setAccessible(true);
        // Clears the cached controller so that getControl builds one for this service.
        singleton.set(null, null);
        TcpService service = Robolectric.setupService(TcpService.class);
        service.close(); // drops a socket an earlier test may have left
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.serverAddress = 0x0100007F; // 127.0.0.1, first octet in the low byte
        shadowOf((WifiManager) service.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
        TachControl control = TachControl.getControl(service);
        CameraInfo info = control.getClientController().getCameraInfo();
        BlockingQueue<String> lines = new LinkedBlockingQueue<String>();
        String[] reply = { "{\"Type\":\"Brightness\",\"Result\":2}" };
        ServerSocket server = listen(4646, lines, reply);
        try {
            assertTrue(control.brightness(6));
            // The line sent for brightness 6 carries Cmd 2; after the reply with Result 2, the
            // info reads 6.
            assertEquals("{\"Type\":\"Brightness\",\"Cmd\":2}", lines.poll(5, TimeUnit.SECONDS));
            assertEquals(6, info.getBrighrness());

            reply[0] = "{\"Type\":\"Rotate\",\"Result\":1}";
            assertTrue(control.rotate(true));
            assertEquals("{\"Type\":\"Rotate\",\"Cmd\":1}", lines.poll(5, TimeUnit.SECONDS));
            assertTrue(info.isRotate());

            // A reply that is not JSON still lets the call return true, but the brightness stays
            // at 6.
            reply[0] = "not json";
            assertTrue(control.brightness(8));
            // Waits only for the command line to arrive.
            lines.poll(5, TimeUnit.SECONDS);
            assertEquals(6, info.getBrighrness());

            // After close, the next command still goes out and its reply still updates the info.
            control.close();
            reply[0] = "{\"Type\":\"Contrast\",\"Result\":1}";
            assertTrue(control.contrast(5));
            assertEquals("{\"Type\":\"Contrast\",\"Cmd\":1}", lines.poll(5, TimeUnit.SECONDS));
            assertEquals(5, info.getContrast());
        } finally {
            server.close();
            control.close();
        }
        // With the server closed, the command fails and returns false.
        assertFalse(control.brightness(6));
    }
}
