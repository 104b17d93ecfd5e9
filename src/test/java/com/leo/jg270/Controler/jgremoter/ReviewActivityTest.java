/*
 * Robolectric tests cover the review screen, which lists saved photos and videos and opens, plays
 * or deletes them. In the orders the tests assert, files are listed newest first by modification
 * time. freshHome recomputes SAVE_ROOT_PATH from this test's external storage and takes home from
 * Utilities.getHomePath. review() writes four files with distinct times before starting the
 * activity. cleanHome deletes every file in home afterwards. list() measures and lays out the
 * RecyclerView at 800 by 400 so its item views exist before names() reads them.
 */
package com.leo.jg270.Controler.jgremoter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.buildwin.gosky.application.Utilities;

import com.leo.jg270.Singleton;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReviewActivityTest {
    /**
     * The folder the screen lists, as Utilities.getHomePath gives it once SAVE_ROOT_PATH is reset.
     */
    private File home;

    @Before
    public void freshHome() {
        // As a new process would: the path is computed once, from this test's storage folder.
        Singleton.SAVE_ROOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Happy Caw/";
        // Read after the path is reset, so home points into the current test's storage.
        home = new File(Utilities.getHomePath());
    }

    @After
    public void cleanHome() {
        // Removes the files each test wrote, so the next test starts with an empty folder, as
        // emptyFolderShowsNoFile needs.
        for (File f : home.listFiles()) f.delete();
    }

    private void file(String name, int w, int h, long time) throws Exception {
        File f = new File(home, name);
        FileOutputStream out = new FileOutputStream(f);
        // Writes a real JPEG of w by h pixels, so the decoded size shows its orientation; the .avi
        // and .mp4 files hold the same kind of bytes here.
        Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // Distinct modification times fix the list order.
        f.setLastModified(time);
    }

    private ReviewActivity review() throws Exception {
        // Photos at 1000000 and 2000000 ms, videos at 3000000 and 4000000 ms, so wide.jpeg is the
        // newer photo and clip.mp4 the newer video.
        file("tall.jpg", 20, 40, 1000000);
        file("wide.jpeg", 40, 20, 2000000);
        file("clip.avi", 4, 4, 3000000);
        file("clip.mp4", 4, 4, 4000000);
        return Robolectric.buildActivity(ReviewActivity.class).setup().get();
    }

    private static RecyclerView list(ReviewActivity a) {
        RecyclerView rv = (RecyclerView) a.findViewById(R.id.listview);
        // Exact measure and layout; without layout the RecyclerView has no child views to read.
        rv.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 800, 400);
        return rv;
    }

    private static List<String> names(RecyclerView rv) {
        List<String> names = new ArrayList<>();
        // Only laid-out children are read, so these are the items that fit in 800 by 400.
        for (int i = 0; i < rv.getChildCount(); i++) {
            names.add(((TextView) rv.getChildAt(i).findViewById(R.id.list_item_photo_file_path_textView)).getText().toString());
        }
        return names;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tappedPhotoOpensInTheBrowserAtItsIndex() throws Exception {
        ReviewActivity a = review();
        RecyclerView rv = list(a);
        // The newer photo comes first, and no video appears on the photo tab.
        assertEquals(List.of("wide.jpeg", "tall.jpg"), names(rv));

        // The second item is tall.jpg.
        rv.getChildAt(1).performClick();
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(PhotoBrowserActivity.class.getName(), intent.getComponent().getClassName());
        PhotoBrowserActivity browser = Robolectric.buildActivity(PhotoBrowserActivity.class, intent).setup().get();
        ViewPager pager = (ViewPager) ((ViewGroup) browser.findViewById(android.R.id.content)).getChildAt(0);
        // The browser opens at index 1, the same position the item had in the list.
        assertEquals(1, pager.getCurrentItem());
        pager.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 800, 480);
        ImageView shown = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The page on screen is the child whose left edge equals the pager's scroll offset.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) shown = (ImageView) pager.getChildAt(i);
        }
        // Dispatches pre-draw, then runs main-thread work for up to 5 seconds until the shown page
        // has a drawable.
        pager.getViewTreeObserver().dispatchOnPreDraw();
        long deadline = System.currentTimeMillis() + 5000;
        while (shown.getDrawable() == null && System.currentTimeMillis() < deadline) {
            idle();
            Thread.sleep(10);
        }
        Drawable d = shown.getDrawable();
        // tall.jpg is 20 by 40, so its height exceeds its width.
        assertTrue(d.getIntrinsicHeight() > d.getIntrinsicWidth()); // tall.jpg
    }

    @Test
    public void videoTabPlaysAviAndMjpgInAppAndSendsMp4ToAViewer() throws Exception {
        // Newer than every file review() writes, so it heads the video list.
        file("drive.mjpg", 4, 4, 5000000);
        ReviewActivity a = review();
        // Switches the list to the video tab.
        a.findViewById(R.id.review_video_button).performClick();
        RecyclerView rv = list(a);
        assertEquals(List.of("drive.mjpg", "clip.mp4", "clip.avi"), names(rv));

        rv.getChildAt(0).performClick();
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), intent.getComponent().getClassName());
        // The file path travels in the videoPath extra.
        assertEquals(new File(home, "drive.mjpg"), new File(intent.getStringExtra("videoPath")));

        rv.getChildAt(2).performClick();
        intent = shadowOf(a).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), intent.getComponent().getClassName());
        // Opens the .avi in VideoActivity and checks that its title shows the file name and its
        // progress bar is gone.
        VideoActivity video = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        idle();
        ViewGroup root = (ViewGroup) ((ViewGroup) video.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("clip.avi", ((TextView) root.getChildAt(1)).getText().toString());
        assertEquals(View.GONE, ((ProgressBar) root.getChildAt(2)).getVisibility());

        rv.getChildAt(1).performClick();
        intent = shadowOf(a).getNextStartedActivity();
        // The .mp4 goes to an outside viewer as a content URI under the given provider authority.
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("content", intent.getData().getScheme());
        assertEquals("com.chip.imini.provider", intent.getData().getAuthority());
    }

    @Test
    public void deleteModeDeletesOnlyTheCheckedFileOnOk() throws Exception {
        ReviewActivity a = review();
        View delete = a.findViewById(R.id.delete);
        // A long press enters delete mode, and lifting the finger checks nothing.
        RecyclerView rv = list(a);
        View item = rv.getChildAt(0);
        // One second of main-looper time passes while the finger is held, long enough to count as
        // a long press.
        item.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        item.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 5, 5, 0));
        idle();
        rv = list(a);
        CheckBox first = (CheckBox) rv.getChildAt(0).findViewById(R.id.checkbox);
        assertEquals(View.VISIBLE, first.getVisibility());
        assertFalse(first.isChecked());
        // In delete mode a tap toggles the checkbox and starts no activity.
        rv.getChildAt(0).performClick();
        assertNull(shadowOf(a).getNextStartedActivity());
        rv = list(a);
        assertTrue(((CheckBox) rv.getChildAt(0).findViewById(R.id.checkbox)).isChecked());

        delete.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(new File(home, "wide.jpeg").exists());

        delete.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(new File(home, "wide.jpeg").exists());
        assertEquals(List.of("tall.jpg"), names(list(a)));
        // The other three files remain: tall.jpg, clip.avi and clip.mp4.
        assertEquals(3, home.list().length);
    }

    @Test
    public void emptyFolderShowsNoFile() {
        // Nothing is in home, so the list is empty and the no_file toast is shown.
        ReviewActivity a = Robolectric.buildActivity(ReviewActivity.class).setup().get();
        assertEquals(0, list(a).getChildCount());
        assertEquals(a.getString(R.string.no_file), ShadowToast.getTextOfLatestToast());
    }
}
