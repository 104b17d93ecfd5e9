package cn.com.buildwin.gosky.application;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.leo.jg270.Singleton;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The media folder and its photo and video files.
 */
public class Utilities {
	/**
	 * The folder where the app keeps its media (Singleton.SAVE_ROOT_PATH, where RCCarView saves
	 * too), made when missing.
	 */
	public static String getHomePath() {
		File folder = new File(Singleton.SAVE_ROOT_PATH);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		return Singleton.SAVE_ROOT_PATH;
	}

	/**
	 * A name for a new photo or video, from the time to the millisecond, without a suffix.
	 */
	public static String getMediaFileName() {
		return new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss_SSS", Locale.US).format(new Date());
	}

	private static final String[] PHOTO_SUFFIXES = {".jpg", ".jpeg", ".png"};
	// .mjpg is what RCCarView records; the drive screen records .avi.
	private static final String[] VIDEO_SUFFIXES = {".avi", ".mp4", ".mjpg"};

	/**
	 * The photos in the home folder, newest first, or null when there are none.
	 */
	public static List<String> loadPhotoList() {
		return loadFileList(PHOTO_SUFFIXES);
	}

	/**
	 * The videos in the home folder, newest first, or null when there are none.
	 */
	public static List<String> loadVideoList() {
		return loadFileList(VIDEO_SUFFIXES);
	}

	public static boolean isVedioFile(String path) {
		return hasSuffix(path, VIDEO_SUFFIXES);
	}

	/**
	 * A frame of the video, or null when none can be read. The context is not needed.
	 */
	public static Bitmap createVideoThumbnail(Context context, String path) {
		return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
	}

	private static boolean hasSuffix(String path, String[] suffixes) {
		for (String suffix : suffixes) {
			if (path.endsWith(suffix)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Full paths of the home folder's files with one of the suffixes, sorted by last-modified
	 * time, newest first; null when there are none.
	 */
	private static List<String> loadFileList(String[] suffixes) {
		File[] files = new File(getHomePath()).listFiles();
		if (files == null) {
			return null;
		}
		List<File> found = new ArrayList<>();
		for (File file : files) {
			if (file.isFile() && hasSuffix(file.getName(), suffixes)) {
				found.add(file);
			}
		}
		if (found.isEmpty()) {
			return null;
		}
		Collections.sort(found, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				return Long.compare(b.lastModified(), a.lastModified());
			}
		});
		// ReviewActivity casts the result to ArrayList.
		ArrayList<String> paths = new ArrayList<>();
		for (File file : found) {
			paths.add(file.getAbsolutePath());
		}
		return paths;
	}
}
