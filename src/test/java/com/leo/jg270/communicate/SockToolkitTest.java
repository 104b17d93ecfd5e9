/*
 * Tests SockToolkit against a loopback server. An int array goes out as one byte per value. Once
 * the peer closes or stops listening, send and connect fail without throwing and isConnect reports
 * false.
 */
package com.leo.jg270.communicate;

import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SockToolkitTest {
    @Test
    public void sendsFourValuesAsFourBytesAndFailuresLeaveItDisconnected() throws Exception {
        SockToolkit rc = new SockToolkit(RuntimeEnvironment.getApplication());
        DeviceInfo dev;
        // Port 0 lets the system pick a free port.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            dev = new DeviceInfo("127.0.0.1", "" + server.getLocalPort(), "0", "0");
            assertTrue(rc.connect(dev));
            try (Socket car = server.accept()) {
                rc.send(new int[] { 1, 0, 0x10, 200 });
                byte[] got = new byte[4];
                new DataInputStream(car.getInputStream()).readFully(got);
                // 200 arrives as the byte 0xC8, which Java reads as -56, hence the cast.
                assertArrayEquals(new byte[] { 1, 0, 0x10, (byte) 200 }, got);
            }
            // The car has hung up: a write soon fails, quietly.
            long deadline = System.currentTimeMillis() + 3000;
            // Writes can still succeed locally just after the peer closes, so the test keeps
            // sending until isConnect turns false, within 3 seconds.
            while (rc.isConnect()) {
                assertTrue(System.currentTimeMillis() < deadline);
                rc.send("KK");
                Thread.sleep(10);
            }
        }
        // Nobody listens any more: the connect fails, quietly.
        assertFalse(rc.connect(dev));
        rc.send("KK");
        assertFalse(rc.isConnect());
    }
}
