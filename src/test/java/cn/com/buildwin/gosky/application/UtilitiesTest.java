/*
 * Checks how Utilities sorts the files in the home folder into photo and video lists by suffix,
 * newest first, and how it tells a video path from a photo path.
 */
package cn.com.buildwin.gosky.application;

import static org.junit.Assert.*;

import android.os.Environment;

import com.leo.jg270.Singleton;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {
    @Test
    public void listsSplitMediaBySuffixNewestFirst() throws Exception {
        Singleton.SAVE_ROOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Happy Caw/";
        String home = Utilities.getHomePath();
        String[] names = {"a.png", "b.mjpg", "c.jpg", "d.txt", "e.mp4"};
        for (int i = 0; i < names.length; i++) {
            File f = new File(home, names[i]);
            f.createNewFile();
            // File i gets a modification time of (i+1)·1,000,000 ms, which fixes the order: e.mp4
            // is newest at 5,000,000 and a.png oldest at 1,000,000.
            f.setLastModified(1000000L * (i + 1));
        }
        // A directory named like a photo must be left out of the photo list.
        new File(home, "f.jpg").mkdir();

        // c.jpg, modified at 3,000,000 ms, comes before a.png, modified at 1,000,000 ms. d.txt
        // appears in neither list.
        assertEquals(List.of(home + "c.jpg", home + "a.png"), Utilities.loadPhotoList());
        assertEquals(List.of(home + "e.mp4", home + "b.mjpg"), Utilities.loadVideoList());
        assertTrue(Utilities.isVedioFile(home + "b.mjpg"));
        assertFalse(Utilities.isVedioFile(home + "c.jpg"));
    }
}
