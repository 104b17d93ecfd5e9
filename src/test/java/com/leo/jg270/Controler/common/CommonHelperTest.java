/*
 * Runs CommonHelper against a local HTTP server standing in for the device's system-command form,
 * and checks the names it makes for photos and videos.
 */
package com.leo.jg270.Controler.common;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CommonHelperTest {
	@Test
	public void setVGAPostsResolutionThenRestartsStream() throws Exception {
		List<String> bodies = new ArrayList<String>();
		// A one-element array, so the lambda can read the status after the test changes it.
		int[] status = { 200 };
		// Port 0 lets the system choose a free port, which is then given to CommonHelper through
		// the device.host property.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/boafrm/formSysCmd", ex -> {
			bodies.add(new String(ex.getRequestBody().readAllBytes()));
			ex.sendResponseHeaders(status[0], -1);
			ex.close();
		});
		server.start();
		System.setProperty("device.host", "127.0.0.1:" + server.getAddress().getPort());
		try {
			// On success the result is the empty string and three posts arrive in order: set the
			// resolution, kill the stream, start it again.
			assertEquals("", CommonHelper.setVGA());
			assertEquals(3, bodies.size());
			assertTrue(bodies.get(0).startsWith("sysCmd=flash+set+UVC_RESOLUTION+640x480&"));
			assertTrue(bodies.get(1).startsWith("sysCmd=killall+uvc_stream&"));
			assertTrue(bodies.get(2).startsWith("sysCmd=uvc_stream+-r+"));
			// With status 500 only one more post arrives (four in all), so the first failed post
			// ends setVGA with "Failed".
			status[0] = 500;
			assertEquals("Failed", CommonHelper.setVGA());
			assertEquals(4, bodies.size());
		} finally {
			server.stop(0);
			System.setProperty("device.host", "127.0.0.1");
		}
	}

	@Test
	public void photoAndVideoNamesCarrySeconds() {
		// The formatted time is taken before and after the calls, and either is accepted, because
		// the second may change between them.
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH_mm_ss");
		String before = f.format(new Date());
		String photo = CommonHelper.getPhotoName(), video = CommonHelper.getVideoName();
		String after = f.format(new Date());
		assertTrue(photo, photo.equals(before + ".jpeg") || photo.equals(after + ".jpeg"));
		assertTrue(video, video.equals(before + ".mjpg") || video.equals(after + ".mjpg"));
	}
}
