package cn.com.buildwin.gosky.widget.freespacemonitor;

import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;

import cn.com.buildwin.gosky.application.Utilities;

/**
 * Watches the free space in the home folder while a video is recorded. checkFreeSpace() tells
 * whether at least getThreshold() bytes are free there; between start() and stop() that check runs
 * every CHECK_INTERVAL ms on the main looper, and the first time it fails the listener's onExceed()
 * is called and the checking ends.
 */
public class FreeSpaceMonitor {
	private static final long THRESHOLD = 100L * 1024 * 1024;
	private static final int CHECK_INTERVAL = 1000;

	public interface FreeSpaceCheckerListener {
		void onExceed();
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private FreeSpaceCheckerListener listener;
	private final Runnable check = new Runnable() {
		@Override
		public void run() {
			if (checkFreeSpace()) {
				handler.postDelayed(this, CHECK_INTERVAL);
			} else if (listener != null) {
				listener.onExceed();
			}
		}
	};

	public boolean checkFreeSpace() {
		return new StatFs(Utilities.getHomePath()).getAvailableBytes() >= THRESHOLD;
	}

	public long getThreshold() {
		return THRESHOLD;
	}

	public void setListener(FreeSpaceCheckerListener listener) {
		this.listener = listener;
	}

	public void start() {
		handler.removeCallbacks(check);
		handler.postDelayed(check, CHECK_INTERVAL);
	}

	public void stop() {
		handler.removeCallbacks(check);
	}
}
