/*
 * Drives SDLActivity under Robolectric against a fake car. A loopback server on port 6666 accepts
 * the activity's connection, reads the lines it sends and writes one reply. Touches on the
 * FVPCarView's buttons and accelerometer events go in, and after each step await waits for the
 * command lines that step should produce, in order. until runs the paused main looper so that UI
 * work posted from the background connect thread takes effect. The test ends by pausing the
 * activity and checking the last line sent before the link closes.
 */
package org.libsdl.app;

import static android.os.Looper.getMainLooper;
import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.RectF;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.MotionEvent;

import cn.com.buildwin.gosky.application.Utilities;

import com.leo.jg270.Controler.common.FVPCarView;
import com.leo.jg270.Controler.jgremoter.ReviewActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SDLActivityTest {
	private BufferedReader car;
	private FVPCarView view;

	/** Reads the car's lines up to cmd, for at most 5 s. */
	private void await(String cmd) throws IOException {
		// readLine blocks for at most the socket's 5 s timeout, and a null at end of stream simply
		// fails to match, so the deadline is checked after each line that is not cmd.
		long end = System.currentTimeMillis() + 5000;
		while (!cmd.equals(car.readLine())) {
			assertTrue(cmd, System.currentTimeMillis() < end);
		}
	}

	/** Runs the main looper until ok holds, for at most 5 s. */
	private static void until(String what, Callable<Boolean> ok) throws Exception {
		long end = System.currentTimeMillis() + 5000;
		while (!ok.call()) {
			assertTrue(what, System.currentTimeMillis() < end);
			// Advancing the looper runs UI work posted while waiting, and the sleep gives the
			// connect thread real time to run.
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(10);
		}
	}

	private void touch(int action, float x, float y) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	private void tap(String cmd) {
		RectF r = view.getButton(cmd).getRect();
		touch(ACTION_DOWN, r.centerX(), r.centerY());
		touch(ACTION_UP, r.centerX(), r.centerY());
	}

	/** Takes the ball to (x1, y1), then (x2, y2), and lets go there. */
	private void drag(String ball, float x1, float y1, float x2, float y2) {
		RectF r = view.getButton(ball).getRect();
		touch(ACTION_DOWN, r.centerX(), r.centerY());
		touch(ACTION_MOVE, x1, y1);
		touch(ACTION_MOVE, x2, y2);
		touch(ACTION_UP, x2, y2);
	}

	@Test
	public void drivesTheFpvCar() throws Exception {
		System.setProperty("device.host", "127.0.0.1");
		SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		// The sensor is registered so that onResume's getDefaultSensor finds an accelerometer and
		// the events sent below reach the activity.
		Sensor accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sm).addSensor(accel);
		try (ServerSocket server = new ServerSocket(6666, 1, InetAddress.getByName("127.0.0.1"))) {
			// With this timeout, accept fails after 5 s instead of hanging if the activity never
			// connects.
			server.setSoTimeout(5000);
			ActivityController<SDLActivity> controller = Robolectric.buildActivity(SDLActivity.class).setup();
			SDLActivity activity = controller.get();
			view = activity.rcCarView;
			Socket s = server.accept();
			s.setSoTimeout(5000);
			car = new BufferedReader(new InputStreamReader(s.getInputStream()));
			// The view is added on the UI thread only after the connect, so this waits for the
			// looper to run that step.
			until("wifi lit", () -> view.getButton("wifi") != null && view.getButton("wifi").isShow);
			await("KK");
			await("GB");
			// The power check further down waits for this reply to reach the view's pwV.
			s.getOutputStream().write("616\n".getBytes());

			tap("ctrl");
			await("1020");
			RectF r = view.getButton("car_range_fb").getRect();
			// Dragging the forward-back ball from the top of its range to the bottom sends 1222,
			// then 1121, then 1020, in that order.
			drag("car_fb", r.centerX(), r.top, r.centerX(), r.bottom);
			await("1222");
			await("1121");
			await("1020");
			r = view.getButton("car_range_lr").getRect();
			drag("car_lr", r.left, r.centerY(), r.right, r.centerY());
			await("1221");
			await("1122");
			await("1020");
			assertEquals("Turn Right", ShadowToast.getTextOfLatestToast());

			tap("btntrimleft");
			await("t" + (char) 26);
			tap("btntrimright");
			await("t" + (char) 25);
			tap("31");
			await("31");
			await("30");
			tap("32");
			await("32");
			await("30");

			// Tilted forward and back with the g-sensor on
			tap("gsensor");
			shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
					.setSensor(accel).setValues(new float[] {3, 0, 9.8f}).build());
			shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
					.setSensor(accel).setValues(new float[] {6, 0, 9.8f}).build());
			await("1121");
			// With the g-sensor off, the other stick no longer sends the tilt's direction.
			tap("gsensor");
			await("1020");
			r = view.getButton("car_range_lr").getRect();
			drag("car_lr", r.left, r.centerY(), r.centerX(), r.centerY());
			await("1221");
			// Reads until two 1020 lines have arrived, failing on any 1121 among them.
			for (int stops = 0; stops < 2; ) {
				String l = car.readLine();
				assertNotEquals("1121", l);
				if (l.equals("1020")) stops++;
			}

			tap("photo");
			tap("video");
			tap("video");
			// The photo tap and the two video taps, which start and then end a recording, should
			// have left a .jpg and an .avi in the home folder.
			String names = Arrays.toString(new File(Utilities.getHomePath()).list());
			assertTrue(names, names.contains(".jpg") && names.contains(".avi"));
			tap("review");
			assertEquals(ReviewActivity.class.getName(),
					shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

			// pwV is private, so it is read by reflection.
			Field pwV = FVPCarView.class.getDeclaredField("pwV");
			pwV.setAccessible(true);
			until("power 0.5", () -> Math.abs(pwV.getFloat(view) - 0.5f) < 0.001f);

			// Left while driving forward, the screen stops the car and lets go of it.
			r = view.getButton("car_range_fb").getRect();
			touch(ACTION_DOWN, r.centerX(), r.centerY());
			// No ACTION_UP follows: the finger stays down while the activity pauses.
			touch(ACTION_MOVE, r.centerX(), r.top);
			await("1222");
			controller.pause();
			String last = null;
			// Pausing closes the link, so readLine reaches null at end of stream; the last line
			// before it must be the stop.
			for (String l; (l = car.readLine()) != null; ) {
				last = l;
			}
			assertEquals("1020", last);
			controller.stop().destroy();
			s.close();
		}
	}
}
