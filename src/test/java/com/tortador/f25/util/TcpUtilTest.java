package com.tortador.f25.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import com.tortador.f25.control.TachControlTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TcpUtilTest {
    static {
        // Read once, when TcpUtil loads.
        System.setProperty("device.host", "127.0.0.1");
    }

    private final BlockingQueue<String> lines = new LinkedBlockingQueue<String>();
    private TcpUtil tcpUtil;

    @Before
    public void setUp() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.serverAddress = 0x0100007F; // 127.0.0.1
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
        tcpUtil = new TcpUtil(app);
        // The shared socket is never made afresh once it has failed or closed.
        Field socket = TcpUtil.class.getDeclaredField("socket");
        socket.setAccessible(true);
        if (socket.get(null) != null) ((Socket) socket.get(null)).close();
        socket.set(null, null);
    }

    @Test(timeout = 20000)
    public void sConnetTCPReturnsTheReply() throws Exception {
        try (ServerSocket server = TachControlTest.listen(6868, lines, new String[] { "pong" })) {
            assertEquals("pong\n", tcpUtil.sConnetTCP("ping"));
            assertEquals("ping", lines.poll(5, TimeUnit.SECONDS));
        } finally {
            tcpUtil.closeSocket();
        }
    }

    @Test(timeout = 20000)
    public void bConnetTCPTellsWhetherTheLineWasSent() throws Exception {
        try (ServerSocket server = TachControlTest.listen(6868, lines, new String[] { "ok" })) {
            assertTrue(tcpUtil.bConnetTCP("ping"));
            assertEquals("ping", lines.poll(5, TimeUnit.SECONDS));
        } finally {
            tcpUtil.closeSocket();
        }
        setUp();
        assertFalse(tcpUtil.bConnetTCP("ping"));
    }

    @Test(timeout = 20000)
    public void imgConnetUDPReturnsTheServersDatagram() throws Exception {
        try (DatagramSocket camera = new DatagramSocket(new InetSocketAddress("127.0.0.1", 6767))) {
            // Sent until the receiver is bound, since it asks for nothing.
            Thread sender = new Thread(() -> {
                byte[] frame = "frame".getBytes();
                try {
                    while (!camera.isClosed()) {
                        camera.send(new DatagramPacket(frame, frame.length, InetAddress.getByName("127.0.0.1"), 6565));
                        Thread.sleep(50);
                    }
                } catch (Exception e) {
                }
            });
            sender.setDaemon(true);
            sender.start();
            assertEquals("frame", new String(TcpUtil.imgConnetUDP()).trim());
        }
    }
}
