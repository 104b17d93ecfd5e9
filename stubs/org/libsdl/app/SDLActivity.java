package org.libsdl.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import cn.com.buildwin.gosky.application.Utilities;

import com.chip.imini.R;
import com.leo.jg270.Controler.common.FVPCarView;
import com.leo.jg270.Controler.common.ToastUtil;
import com.leo.jg270.Controler.jgremoter.ReviewActivity;
import com.leo.jg270.communicate.IToolkit;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for SDL's video activity, whose native renderer shows the FPV car's stream: it renders
 * nothing. It hosts FVPCarView full screen over a black video area; its snapshot saves a blank
 * frame as a photo and its recording writes an empty file, both in the home folder. The car's
 * reply lines reach the view's power bar.
 */
public class SDLActivity extends Activity implements SensorEventListener, IToolkit.OnReplyListener {
	private FrameLayout layout;
	FVPCarView rcCarView;
	private SensorManager sensorMgr;
	private boolean resumed;
	private File videoFile;
	private FileOutputStream recording;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		layout = new FrameLayout(this);
		View video = new View(this);
		video.setBackgroundColor(Color.BLACK);
		layout.addView(video);
		setContentView(layout);

		rcCarView = new FVPCarView(this);
		rcCarView.setContext(this);
		// Keeps the buttons' surface above the video area.
		rcCarView.setZOrderOnTop(true);
		sensorMgr = (SensorManager) getSystemService(SENSOR_SERVICE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumed = true;
		sensorMgr.registerListener(this, sensorMgr.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_NORMAL);
		// The view is added only once connected, because loading its images reads rc.
		new Thread(new Runnable() {
			public void run() {
				rcCarView.doConnectRc(null);
				runOnUiThread(new Runnable() {
					public void run() {
						if (!resumed) {
							return;
						}
						if (rcCarView.getParent() == null) {
							layout.addView(rcCarView);
						}
						rcCarView.resumeChecing();
					}
				});
			}
		}).start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		resumed = false;
		sensorMgr.unregisterListener(this);
		rcCarView.pauseChecking();
		// Stops the car ("1020") before the link closes; onResume connects again.
		rcCarView.releaseRc();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		rcCarView.releaseRc();
	}

	public void onReply(String line) {
		rcCarView.setPower(line);
	}

	public void onSensorChanged(SensorEvent e) {
		rcCarView.controlByGSensor(e.values[0], e.values[1], e.values[2]);
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	public void takePic() {
		File file = new File(Utilities.getHomePath(), Utilities.getMediaFileName() + ".jpg");
		Bitmap frame = Bitmap.createBitmap(layout.getWidth(), layout.getHeight(), Bitmap.Config.RGB_565);
		try {
			FileOutputStream out = new FileOutputStream(file);
			frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			ToastUtil.showShortToastByString(this, getString(R.string.control_panel_alert_save_photo_success) + file);
		} catch (IOException e) {
			ToastUtil.showShortToast(this, R.string.control_panel_alert_save_photo_fail);
		}
	}

	/**
	 * Starts a recording on one call and finishes it on the next.
	 */
	public void video() {
		try {
			if (recording == null) {
				videoFile = new File(Utilities.getHomePath(), Utilities.getMediaFileName() + ".avi");
				recording = new FileOutputStream(videoFile);
				return;
			}
			recording.close();
			ToastUtil.showShortToastByString(this, getString(R.string.control_panel_alert_record_video_success) + videoFile);
		} catch (IOException e) {
			ToastUtil.showShortToast(this, R.string.control_panel_alert_write_video_file_error);
		}
		recording = null;
	}

	public void openFile() {
		startActivity(new Intent(this, ReviewActivity.class));
	}
}
