/*
 * Robolectric tests drive the car control screen against a fake car on loopback. car() starts the
 * fake car's command and video servers. The test then opens the activity and uses await to wait
 * for lines the command server stored in the shared lines list, or for private fields read by
 * reflection; await runs the main looper between polls. Every socket goes into open so that
 * tearDown can close them, which ends the server threads. tearDown also deletes saved photos and
 * videos and clears the property set in onCarWifi. awaitLine returns the index just past the line
 * it finds, so each later wait starts after it, and this checks the order of commands.
 */
package com.leo.jg270.Controler.jgremoter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.RectF;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.leo.jg270.Controler.common.RCBaseImageView;
import com.leo.jg270.Controler.common.RCCarView;
import com.leo.jg270.Singleton;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class RCCarControlActivityTest {
    /**
     * Every line the fake command listener reads, in arrival order; the listener thread appends
     * while the test thread reads, so both sides lock on this list.
     */
    private final List<String> lines = new ArrayList<>();
    /**
     * Server sockets and accepted sockets to close in tearDown; server threads add accepted
     * sockets, so access is synchronized.
     */
    private final List<Closeable> open = new ArrayList<>();
    /**
     * Set by openScreen; stays null in a test that never opens the screen, and tearDown checks for
     * that.
     */
    private ActivityController<RCCarControlActivity> controller;

    @Before
    public void onCarWifi() throws Exception {
        // Loopback, where car() binds its listeners; the property is cleared again in tearDown.
        System.setProperty("device.host", "127.0.0.1");
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName("10.10.1.5"));
        WifiManager wm = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wm).setConnectionInfo(info);
    }

    @After
    public void tearDown() throws Exception {
        // Runs the activity through the rest of its lifecycle before its peers' sockets are
        // closed.
        if (controller != null) controller.pause().stop().destroy();
        // Closing a server socket makes its pending accept throw, which ends the thread waiting
        // there; closing an accepted socket ends reads blocked on it.
        synchronized (open) { for (Closeable c : open) c.close(); }
        // Without this, photos and videos from one test would be found by saved() in the next.
        File[] saved = new File(Singleton.SAVE_ROOT_PATH).listFiles();
        if (saved != null) for (File f : saved) f.delete();
        System.clearProperty("device.host");
    }

    /** Kept to be closed after the test, which ends the server threads. */
    private <T extends Closeable> T open(T c) {
        synchronized (open) { open.add(c); }
        return c;
    }

    /**
     * Backlog of 1, bound to loopback only; a port still held by an earlier test makes the
     * constructor throw.
     */
    private ServerSocket listen(int port) throws Exception {
        return open(new ServerSocket(port, 1, InetAddress.getByName("127.0.0.1")));
    }

    /**
     * With endless frames, the video never stops during the test.
     */
    private byte[] car() throws Exception {
        return car(Integer.MAX_VALUE);
    }

    /**
     * The car: its command listener on 8150 and its MJPEG server on 8196, which sends each
     * connection in turn the given number of frames; then it holds the first until the app lets
     * go, and hangs up on the others.
     */
    private byte[] car(int frames) throws Exception {
        // Fixed ports, so only one fake car can run at a time.
        ServerSocket cmd = listen(8150), video = listen(8196);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // One 16 by 16 black JPEG serves as every frame; its length therefore divides the size of
        // any recording made of whole frames.
        ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        // Command listener: it takes one connection, records each line, and answers "GB" with
        // "400" and a newline; it ends when the stream ends or the socket is closed.
        new Thread(() -> {
            try (Socket s = open(cmd.accept())) {
                BufferedReader r = new BufferedReader(new InputStreamReader(s.getInputStream()));
                for (String l; (l = r.readLine()) != null; ) {
                    synchronized (lines) { lines.add(l); }
                    if (l.equals("GB")) s.getOutputStream().write("400\n".getBytes());
                }
            } catch (Exception e) { }
        }).start();
        // Video server: it serves connections one after another, with k counting them from 1.
        new Thread(() -> {
            for (int k = 1; ; k++) {
                try (Socket s = open(video.accept())) {
                    BufferedReader r = new BufferedReader(new InputStreamReader(s.getInputStream()));
                    // Skips the HTTP request headers up to the blank line; a request cut short
                    // makes readLine return null, and the exception ends the thread through the
                    // catch.
                    while (!r.readLine().isEmpty()) { }
                    OutputStream out = s.getOutputStream();
                    // A multipart stream whose parts are separated by the boundary f.
                    out.write("HTTP/1.0 200 OK\r\nContent-Type: multipart/x-mixed-replace;boundary=f\r\n\r\n".getBytes());
                    for (int i = 0; i < frames; i++) {
                        // Each part is the boundary, the type, the exact length, a blank line, the
                        // JPEG bytes and a CRLF.
                        out.write(("--f\r\nContent-Type: image/jpeg\r\nContent-Length: " + jpeg.size() + "\r\n\r\n").getBytes());
                        jpeg.writeTo(out);
                        out.write("\r\n".getBytes());
                        // About 20 ms between frames, so the reader sees a steady stream and not
                        // one burst.
                        Thread.sleep(20);
                    }
                    // Only the first connection is held in a read until the app closes its end or
                    // tearDown closes the socket; later connections close right after their
                    // frames, so their reader meets end of stream.
                    if (k == 1) s.getInputStream().read();
                } catch (Exception e) {
                    // Any failure ends the thread, including accept on a server socket that
                    // tearDown has closed.
                    return;
                }
            }
        }).start();
        // A copy of the frame's bytes, for comparing with saved files.
        return jpeg.toByteArray();
    }

    /**
     * Calls c until it gives something other than null or FALSE, running posted main-thread work
     * between tries; it fails after about 4 seconds. For example, a callable that returns a Thread
     * returns that Thread at once.
     */
    private static <T> T await(Callable<T> c) throws Exception {
        long deadline = System.currentTimeMillis() + 4000;
        T t;
        while ((t = c.call()) == null || Boolean.FALSE.equals(t)) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return t;
    }

    /** Waits for the line among those from index from on; returns the index after it. */
    private int awaitLine(int from, String line) throws Exception {
        return await(() -> {
            synchronized (lines) {
                // The search starts at from, capped at size so that subList stays valid while
                // fewer lines have arrived; index i in the sublist is index from + i in the list.
                // For example, from = 2 with a match at sublist index 0 returns 3.
                int i = lines.subList(Math.min(from, lines.size()), lines.size()).indexOf(line);
                return i < 0 ? null : from + i + 1;
            }
        });
    }

    private RCCarView openScreen() throws Exception {
        // setup() takes the activity through create, start, resume and visible.
        controller = Robolectric.buildActivity(RCCarControlActivity.class).setup();
        ViewGroup content = controller.get().findViewById(android.R.id.content);
        // Waits until the first content child has been laid out with a width, because button
        // rectangles depend on the view size.
        return await(() -> content.getChildCount() > 0 && content.getChildAt(0).getWidth() > 0
                ? (RCCarView) content.getChildAt(0) : null);
    }

    private static void touch(RCCarView v, int action, float x, float y) {
        // A single-pointer event at (x, y); it is recycled once dispatched.
        MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    private static void tap(RCCarView v, String cmd) {
        // A press and release at the centre of the named button's rectangle.
        RectF r = v.getButton(cmd).getRect();
        touch(v, MotionEvent.ACTION_DOWN, r.centerX(), r.centerY());
        touch(v, MotionEvent.ACTION_UP, r.centerX(), r.centerY());
    }

    private static File saved(String ext) {
        // The first saved file whose name ends with ext, or null, which keeps await polling; it is
        // also null while the folder does not exist.
        File[] f = new File(Singleton.SAVE_ROOT_PATH).listFiles((d, n) -> n.endsWith(ext));
        return f != null && f.length > 0 ? f[0] : null;
    }

    @Test
    public void drivesTheCarShowsAndRecordsItsVideo() throws Exception {
        byte[] jpeg = car();
        SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // Registers an accelerometer so the g-sensor mode has a sensor to listen to.
        Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sm).addSensor(acc);
        RCCarView view = openScreen();
        assertTrue(view.getButton("wifi").isShow);

        // The expected opening sequence is KK, GB, KK. The first wait finds GB, and the second
        // finds a KK at index 2 or later. The check after them then pins the first three lines
        // exactly.
        awaitLine(0, "GB");
        awaitLine(2, "KK");
        synchronized (lines) { assertEquals(Arrays.asList("KK", "GB", "KK"), lines.subList(0, 3)); }
        Field pwV = RCCarView.class.getDeclaredField("pwV");
        pwV.setAccessible(true);
        // After the "400" answer to GB, the test waits until the private pwV field is within 0.001
        // of 0.326.
        await(() -> Math.abs(pwV.getFloat(view) - 0.326f) < 0.001f);

        Field curBm2 = RCBaseImageView.class.getDeclaredField("curBm2");
        curBm2.setAccessible(true);
        // curBm2 stops being null once a frame has been shown; await treats null as not ready.
        await(() -> curBm2.get(view));

        // n marks where the next wait starts, so only commands sent after this point count.
        int n = lines.size();
        Field rc = RCBaseImageView.class.getDeclaredField("rc");
        rc.setAccessible(true);
        // The toolkit's writes take its lock: held here, the touch still returns, and its
        // command goes out only once the lock is let go, so it is written on another thread.
        synchronized (rc.get(view)) {
            tap(view, "ctrl");
            Thread.sleep(200);
            synchronized (lines) { assertFalse(lines.contains("1020")); }
        }
        // Once the lock is released, the command written on the other thread arrives.
        n = awaitLine(n, "1020");
        RectF range = view.getButton("car_range_fb").getRect();
        RectF ball = view.getButton("car_fb").getRect();
        // Dragging this ball to the top of its range sends 1121; back at the centre it sends 1020.
        touch(view, MotionEvent.ACTION_DOWN, ball.centerX(), ball.centerY());
        touch(view, MotionEvent.ACTION_MOVE, ball.centerX(), range.top);
        n = awaitLine(n, "1121");
        touch(view, MotionEvent.ACTION_MOVE, ball.centerX(), range.centerY());
        n = awaitLine(n, "1020");
        touch(view, MotionEvent.ACTION_UP, ball.centerX(), range.centerY());
        tap(view, "btntrimleft");
        // The trim-left button sends "t" followed by the char with code 24.
        n = awaitLine(n, "t" + (char) 24);
        tap(view, "gsensor");
        // An acceleration of 9 on x, with the g-sensor on, must produce 1222.
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc, new float[] { 9, 0, 0 }).build());
        n = awaitLine(n, "1222");
        // With the g-sensor off, the other stick no longer sends the tilt's direction.
        tap(view, "gsensor");
        range = view.getButton("car_range_lr").getRect();
        ball = view.getButton("car_lr").getRect();
        touch(view, MotionEvent.ACTION_DOWN, ball.centerX(), ball.centerY());
        // Drags the other ball to the left edge of its range, then back to the centre.
        touch(view, MotionEvent.ACTION_MOVE, range.left, ball.centerY());
        touch(view, MotionEvent.ACTION_MOVE, range.centerX(), ball.centerY());
        touch(view, MotionEvent.ACTION_UP, range.centerX(), ball.centerY());
        // from points past 1221, and the two 1020 lines after it close the window that must not
        // contain 1222.
        int from = awaitLine(n, "1221");
        n = awaitLine(awaitLine(from, "1020"), "1020");
        synchronized (lines) { assertFalse(lines.subList(from, n).contains("1222")); }

        tap(view, "photo");
        // The saved photo must begin with FF D8, the JPEG start-of-image marker.
        byte[] photo = Files.readAllBytes(await(() -> saved(".jpeg")).toPath());
        assertEquals((byte) 0xFF, photo[0]);
        assertEquals((byte) 0xD8, photo[1]);

        tap(view, "video");
        File mjpg = await(() -> saved(".mjpg"));
        // Waits until at least two frames have been recorded.
        await(() -> mjpg.length() >= 2 * jpeg.length);
        tap(view, "video");
        // After the second tap, the file must not grow during the next 100 ms.
        long size = mjpg.length();
        Thread.sleep(100);
        assertEquals(size, mjpg.length());
        // The recording is whole frames laid back to back: its size is a multiple of the frame
        // length, and its start is the frame itself. For example, 3 frames of L bytes give 3L.
        assertEquals(0, size % jpeg.length);
        assertArrayEquals(jpeg, Arrays.copyOf(Files.readAllBytes(mjpg.toPath()), jpeg.length));

        tap(view, "review");
        assertEquals(ReviewActivity.class.getName(),
                shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pauseLetsGoOfTheVideoAndResumeReadsItAfresh() throws Exception {
        // Two frames per connection; after them, the first connection stays open but silent.
        car(2);
        RCCarView view = openScreen();
        Field curBm2 = RCBaseImageView.class.getDeclaredField("curBm2");
        curBm2.setAccessible(true);
        await(() -> curBm2.get(view));
        Field readThread = RCBaseImageView.class.getDeclaredField("readThread");
        readThread.setAccessible(true);
        // Keeps the first reader thread, to tell it apart from the one started on resume.
        Thread first = (Thread) readThread.get(view);
        // The car has stopped sending: its reader waits in a read until the pause lets go.
        controller.pause();
        controller.resume();
        await(() -> !first.isAlive());
        // Waits for readThread to hold a thread other than the first.
        Thread second = await(() -> readThread.get(view) != first ? (Thread) readThread.get(view) : null);
        // The car hangs up, and the new reader ends.
        await(() -> !second.isAlive());
    }

    @Test
    public void withoutTheCarTheScreenStaysAndTellsSo() throws Exception {
        // car() is not called, so nothing listens on 8150 or 8196.
        RCCarView view = openScreen();
        // The toast text is compared exactly, spelling included.
        await(() -> "Can't connect camara!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(view.getButton("wifi").isShow);
        assertFalse(controller.get().isFinishing());
    }
}
