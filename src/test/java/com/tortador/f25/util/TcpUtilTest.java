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

import java.net.DatagramSocket;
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
        // DhcpInfo holds the address as an int with the first octet in the low byte.
        dhcp.serverAddress = 0x0100007F; // 127.0.0.1
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
        tcpUtil = new TcpUtil(app);
    }

    @Test(timeout = 20000)
    public void sConnetTCPReturnsTheReply() throws Exception {
        String[] reply = { "pong" };
        try (ServerSocket server = TachControlTest.listen(6868, lines, reply)) {
            assertEquals("pong\n", tcpUtil.sConnetTCP("ping"));
            // poll gives null after 5 s if the server never got the line, so the assert fails
            // instead of waiting forever.
            assertEquals("ping", lines.poll(5, TimeUnit.SECONDS));
            // The server hangs up without a word.
            reply[0] = null;
            assertNull(tcpUtil.sConnetTCP("ping"));
        } finally {
            tcpUtil.closeSocket();
        }
    }

    @Test(timeout = 20000)
    public void bConnetTCPTellsWhetherTheLineWasSent() throws Exception {
        // Nothing listens yet; a later call connects afresh.
        assertFalse(tcpUtil.bConnetTCP("ping"));
        try (ServerSocket server = TachControlTest.listen(6868, lines, new String[] { "ok" })) {
            assertTrue(tcpUtil.bConnetTCP("ping"));
            assertEquals("ping", lines.poll(5, TimeUnit.SECONDS));
            // Dropping the connection means the next call must open a new one to send.
            tcpUtil.closeSocket();
            assertTrue(tcpUtil.bConnetTCP("again"));
            assertEquals("again", lines.poll(5, TimeUnit.SECONDS));
        } finally {
            tcpUtil.closeSocket();
        }
    }

    @Test(timeout = 20000)
    public void bConnetTCPEndsWhenTheConnectionIsReset() throws Exception {
        try (ServerSocket server = new ServerSocket()) {
            // This is set before bind, so the port can be bound again while connections from
            // earlier tests still linger in TIME_WAIT.
            server.setReuseAddress(true);
            server.bind(new InetSocketAddress("127.0.0.1", 6868));
            Thread t = new Thread(() -> {
                try (Socket s = server.accept()) {
                    s.getInputStream().read();
                    // Reading one byte first waits for the client's line. A zero linger then makes
                    // the close at the end of the try send a reset instead of a normal FIN.
                    s.setSoLinger(true, 0);
                } catch (Exception e) {
                }
            });
            t.setDaemon(true);
            t.start();
            // The line goes out before the reset, so the call reports true and has to return
            // rather than block; the test timeout catches a hang.
            assertTrue(tcpUtil.bConnetTCP("ping"));
        } finally {
            tcpUtil.closeSocket();
        }
    }

    @Test(timeout = 20000)
    public void imgConnetUDPAsksTheCameraForItsReply() throws Exception {
        // Binding fails while the port is taken: the call gives null and releases what it holds.
        try (DatagramSocket taken = new DatagramSocket(6565)) {
            assertNull(TcpUtil.imgConnetUDP());
        }
        try (DatagramSocket camera = TachControlTest.camera("frame")) {
            // trim drops characters up to U+0020, so zero bytes left after the payload do not
            // spoil the match.
            assertEquals("frame", new String(TcpUtil.imgConnetUDP()).trim());
        }
    }
}
