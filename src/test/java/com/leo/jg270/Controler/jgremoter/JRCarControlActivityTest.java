/*
 * Drives JRCarControlActivity under Robolectric through its JRCarView and IjkVideoView. Taps and
 * drags go to the view, and each command is read back as the six-byte packet the video view last
 * took as RTCP receiver-report data. The main looper's clock is advanced by hand so the periodic
 * sends and free-space checks run. Saved files are found through their toasts and must sit in
 * Utilities' home folder. A shadow surface lets a test draw the overlay onto a bitmap and read
 * back what was drawn.
 */
package com.leo.jg270.Controler.jgremoter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import cn.com.buildwin.gosky.application.Utilities;
import cn.com.buildwin.gosky.widget.freespacemonitor.FreeSpaceMonitor;
import cn.com.buildwin.gosky.widget.media.IjkVideoView;

import com.leo.jg270.Controler.common.JRCarView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = JRCarControlActivityTest.FrameSurfaceView.class)
public class JRCarControlActivityTest {
    /** A SurfaceView whose canvas draws on the bitmap frame, so the overlay's drawing can be read. */
    @Implements(SurfaceView.class)
    public static class FrameSurfaceView extends ShadowSurfaceView {
        /**
         * Static, because the shadow is created by Robolectric; a test assigns the bitmap before
         * calling draw.
         */
        static Bitmap frame;
        private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
            @Override
            public Canvas lockCanvas() {
                return new Canvas(frame);
            }
        };

        @Implementation
        protected SurfaceHolder getHolder() {
            return holder;
        }
    }

    private ActivityController<JRCarControlActivity> controller;
    private JRCarControlActivity activity;
    private JRCarView view;
    private IjkVideoView video;

    @Before
    public void open() {
        // Storage permission is granted before setup so the screen's photo and video saving can
        // write to the home folder.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        controller = Robolectric.buildActivity(JRCarControlActivity.class).setup();
        activity = controller.get();
        view = activity.findViewById(R.id.controlSurface);
        video = activity.findViewById(R.id.video_view);
        // Runs the tasks setup posted, such as the player's prepared callback, so each test starts
        // from a ready screen.
        idle(0);
    }

    private void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void touch(int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private void tap(String cmd) {
        RectF r = view.getButton(cmd).getRect();
        touch(MotionEvent.ACTION_DOWN, r.centerX(), r.centerY());
        touch(MotionEvent.ACTION_UP, r.centerX(), r.centerY());
        idle(0);
    }

    /** Presses a stick, drags it to (x, y) and checks the packet sent while it is held there. */
    private void drag(String stick, float x, float y, int steering, int throttle) {
        RectF r = view.getButton(stick).getRect();
        touch(MotionEvent.ACTION_DOWN, r.centerX(), r.centerY());
        touch(MotionEvent.ACTION_MOVE, x, y);
        assertPacket(steering, throttle, 0x80);
        touch(MotionEvent.ACTION_UP, x, y);
        assertPacket(0x80, 0x80, 0x80);
    }

    /**
     * The packet is 0x66, steering, throttle, trim, their XOR, then 0x99. Full throttle gives
     * 0x80^0xFF^0x80 = 0xFF as the check byte. Waiting 60 ms lets at least one periodic send go
     * out first.
     */
    private void assertPacket(int steering, int throttle, int trim) {
        idle(60);
        assertArrayEquals(new byte[] { 0x66, (byte) steering, (byte) throttle, (byte) trim,
                (byte) (steering ^ throttle ^ trim), (byte) 0x99 }, video.getLastRtcpRrData());
    }

    /**
     * The toast text is the string resource followed by the file's path, so cutting off the prefix
     * leaves the path to check.
     */
    private File toastedFile(int prefix) {
        String text = ShadowToast.getTextOfLatestToast();
        assertTrue(text, text.startsWith(activity.getString(prefix)));
        File file = new File(text.substring(activity.getString(prefix).length()));
        assertEquals(new File(Utilities.getHomePath()), file.getParentFile());
        assertTrue(file.exists());
        return file;
    }

    /**
     * Sets the block size to 1 MiB with total and free blocks equal, so 10 blocks means 10 MiB
     * free and 1<<20 blocks means 1 TiB.
     */
    private void freeSpace(int blocks) {
        ShadowStatFs.registerStats(Utilities.getHomePath(), 1 << 20, blocks, blocks);
    }

    @Test
    public void preparedPlaybackHidesTheBackgroundAndLightsWifi() {
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.background).getVisibility());
        assertTrue(view.getButton("wifi").isShow);
    }

    @Test
    public void sticksDriveThePacketOnlyWhileControlIsOnAndSendingStopsOnPause() {
        RectF fb = view.getButton("car_range_fb").getRect();
        RectF lr = view.getButton("car_range_lr").getRect();
        // Before ctrl is tapped, pushing the stick to the top still sends the neutral 0x80.
        // Control is off until then.
        drag("car_fb", fb.centerX(), fb.top, 0x80, 0x80);
        tap("ctrl");
        drag("car_fb", fb.centerX(), fb.top, 0x80, 0xFF);
        drag("car_fb", fb.centerX(), fb.bottom, 0x80, 0x00);
        drag("car_lr", lr.left, lr.centerY(), 0x00, 0x80);
        drag("car_lr", lr.right, lr.centerY(), 0xFF, 0x80);

        // After pause the stored packet must be the very same array 500 ms later, showing no new
        // packet was sent.
        controller.pause();
        byte[] last = video.getLastRtcpRrData();
        idle(500);
        assertSame(last, video.getLastRtcpRrData());
    }

    @Test
    public void trimStepsOnePerTapWithinTwelve() {
        // Thirteen right taps stop at +12 (0x8C), and thirty left taps from +11 stop at −12
        // (0x74).
        for (int i = 0; i < 13; i++) tap("btntrimright");
        assertPacket(0x80, 0x80, 0x80 + 12);
        tap("btntrimleft");
        assertPacket(0x80, 0x80, 0x80 + 11);
        for (int i = 0; i < 30; i++) tap("btntrimleft");
        assertPacket(0x80, 0x80, 0x80 - 12);
    }

    @Test
    public void photoTapSavesAJpegInTheHomeFolderAndToastsIt() throws Exception {
        tap("photo");
        File photo = toastedFile(R.string.control_panel_alert_save_photo_success);
        assertEquals("Photo saved: " + photo, ShadowToast.getTextOfLatestToast());
        assertTrue(photo.getName().endsWith(".jpg"));
        byte[] jpeg = Files.readAllBytes(photo.toPath());
        // The first two bytes must be the JPEG start marker FF D8.
        assertEquals(0xFFD8, (jpeg[0] & 0xFF) << 8 | jpeg[1] & 0xFF);
    }

    @Test
    public void twoVideoTapsLeaveAFileAndToastIt() {
        // 1<<20 one-MiB blocks is far above any threshold, so the first tap starts recording and
        // the second stops it.
        freeSpace(1 << 20);
        tap("video");
        tap("video");
        assertTrue(toastedFile(R.string.control_panel_alert_record_video_success).getName().endsWith(".avi"));
    }

    @Test
    public void recordingNeedsFreeSpaceAndStopsWhenItRunsLow() {
        freeSpace(10);
        tap("video");
        // The expected toast gives the monitor's threshold in MiB, reached by dividing its byte
        // value by 1024·1024.
        float mb = new FreeSpaceMonitor().getThreshold() / (1024 * 1024);
        assertEquals(activity.getString(R.string.control_panel_insufficient_storage_alert, mb),
                ShadowToast.getTextOfLatestToast());

        freeSpace(1 << 20);
        tap("video");
        // Five seconds pass with enough space and the only toast is still the earlier warning, so
        // recording is still running.
        idle(5000);
        assertEquals(1, ShadowToast.shownToastCount());
        freeSpace(10);
        // After space drops to 10 MiB, the next check stops recording and toasts the saved file.
        idle(5000);
        toastedFile(R.string.control_panel_alert_record_video_success);
    }

    @Test
    public void senderReportSetsThePowerBar() {
        FrameSurfaceView.frame = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        video.receiveRtcpSrData("50".getBytes());
        // The unreadable "low" report must not move the bar, which keeps the 50 from before and is
        // drawn at half width, the 0.5 x-scale checked below.
        video.receiveRtcpSrData("low".getBytes());
        view.draw();
        // Robolectric's canvas describes each bitmap it draws.
        assertTrue(shadowOf(FrameSurfaceView.frame).getDescription()
                .contains("value_pw transformed by Matrix[pre=[scale 0.5 1.0]"));
    }

    @Test
    public void backClosesTheScreen() {
        // The back key alone must finish the activity.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }
}
