package cn.com.buildwin.gosky.widget.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TableLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Stand-in for the video player library's RTSP video view: a plain black view that plays
 * nothing. start() with a path set reports prepared (posted to the view); takePicture
 * writes a blank frame as a JPEG; startRecordVideo makes an empty file that stopRecordVideo
 * reports finished; the rotation and VR flags are kept; sendRtcpRrData keeps the last packet
 * (what the car would get), and receiveRtcpSrData stands for the car's RTCP sender report.
 * Render, aspect, parse method and HUD settings have nothing to render and are ignored.
 */
public class IjkVideoView extends FrameLayout {
	private IMediaPlayer.OnPreparedListener mOnPreparedListener;
	private IMediaPlayer.OnReceivedRtcpSrDataListener mOnReceivedRtcpSrDataListener;
	private IMediaPlayer.OnTookPictureListener mOnTookPictureListener;
	private IMediaPlayer.OnRecordVideoListener mOnRecordVideoListener;

	private String mPath;
	private IjkMediaPlayer mMediaPlayer;
	private File mRecordFile;
	private boolean mRotation180;
	private boolean mVrMode;
	// Nothing in this stand-in turns background play on.
	private boolean mEnableBackgroundPlay = false;
	private byte[] mLastRtcpRrData;

	public IjkVideoView(Context context) {
		super(context);
		setBackgroundColor(Color.BLACK);
	}

	public IjkVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.BLACK);
	}

	public void setRtpJpegParsePacketMethod(int method) {}
	public void setRender(int render) {}
	public void setAspectRatio(int aspectRatio) {}
	public void setHudView(TableLayout hudView) {}

	public void setOnPreparedListener(IMediaPlayer.OnPreparedListener l) { mOnPreparedListener = l; }
	// Playing nothing, it never fails or completes.
	public void setOnErrorListener(IMediaPlayer.OnErrorListener l) {}
	public void setOnCompletionListener(IMediaPlayer.OnCompletionListener l) {}
	public void setOnReceivedRtcpSrDataListener(IMediaPlayer.OnReceivedRtcpSrDataListener l) { mOnReceivedRtcpSrDataListener = l; }
	public void setOnTookPictureListener(IMediaPlayer.OnTookPictureListener l) { mOnTookPictureListener = l; }
	public void setOnRecordVideoListener(IMediaPlayer.OnRecordVideoListener l) { mOnRecordVideoListener = l; }

	public void setVideoPath(String path) {
		mPath = path;
	}

	/**
	 * Makes a player for the path set and reports it prepared, unless one is already playing. As
	 * a real player waits for its surface, the report is posted to the view, so it comes once the
	 * view is attached and laid out.
	 */
	public void start() {
		if (mPath == null || mMediaPlayer != null) {
			return;
		}
		final IjkMediaPlayer player = mMediaPlayer = new IjkMediaPlayer();
		post(new Runnable() {
			@Override
			public void run() {
				if (mMediaPlayer == player && mOnPreparedListener != null) {
					mOnPreparedListener.onPrepared(player);
				}
			}
		});
	}

	public void stopPlayback() {
		mMediaPlayer = null;
	}

	public void release(boolean clearTargetState) {
		mMediaPlayer = null;
	}

	public boolean isBackgroundPlayEnabled() {
		return mEnableBackgroundPlay;
	}

	public void enterBackground() {}
	public void stopBackgroundPlay() {}

	/**
	 * Reports 1 (taking), then writes a black frame of the view's size (or width x height when
	 * given) to path/fileName, ".jpg" added to a name without a suffix, and reports 0 with the
	 * file's path, or -1 when it cannot be written. Only one frame is taken whatever num says.
	 */
	public void takePicture(String path, String fileName, int width, int height, int num) {
		reportPicture(1, null);
		File file = new File(path, fileName.contains(".") ? fileName : fileName + ".jpg");
		Bitmap frame = Bitmap.createBitmap(width > 0 ? width : Math.max(getWidth(), 1),
				height > 0 ? height : Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
		frame.eraseColor(Color.BLACK);
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} finally {
				out.close();
			}
			reportPicture(0, file.getPath());
		} catch (IOException e) {
			reportPicture(-1, null);
		}
	}

	private void reportPicture(int what, String path) {
		if (mOnTookPictureListener != null) {
			mOnTookPictureListener.onTookPicture(mMediaPlayer, what, path);
		}
	}

	/**
	 * Makes path/fileName (left empty: there are no frames) and reports 0, or -1 when it cannot
	 * be made.
	 */
	public void startRecordVideo(String path, String fileName, int width, int height) {
		File file = new File(path, fileName);
		try {
			file.createNewFile();
			mRecordFile = file;
			reportRecord(0, file.getPath());
		} catch (IOException e) {
			reportRecord(-1, null);
		}
	}

	/**
	 * Reports the recording's file as finished (1 with its path); nothing while not recording.
	 */
	public void stopRecordVideo() {
		if (mRecordFile != null) {
			String path = mRecordFile.getPath();
			mRecordFile = null;
			reportRecord(1, path);
		}
	}

	private void reportRecord(int what, String path) {
		if (mOnRecordVideoListener != null) {
			mOnRecordVideoListener.onRecordVideo(mMediaPlayer, what, path);
		}
	}

	public void setRotation180(boolean rotation180) { mRotation180 = rotation180; }
	public boolean isRotation180() { return mRotation180; }
	public void setVrMode(boolean vrMode) { mVrMode = vrMode; }
	public boolean isVrMode() { return mVrMode; }

	public void sendRtcpRrData(byte[] data) {
		mLastRtcpRrData = data;
	}

	/**
	 * The last packet given to sendRtcpRrData, or null.
	 */
	public byte[] getLastRtcpRrData() {
		return mLastRtcpRrData;
	}

	/**
	 * Hands the payload of an RTCP sender report to the listener, as the car's would arrive.
	 */
	public void receiveRtcpSrData(byte[] data) {
		if (mOnReceivedRtcpSrDataListener != null) {
			mOnReceivedRtcpSrDataListener.onReceivedRtcpSrData(mMediaPlayer, data);
		}
	}
}
