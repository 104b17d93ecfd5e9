package com.leo.jg270.Controler.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import com.leo.jg270.Controler.jgremoter.JRCarControlActivity;

/**
 * The drive screen's control view. It keeps the drive state and, between startCMD() and
 * cancelCMD(), sends it every CMD_INTERVAL ms to the activity's sendToCar as a six-byte packet:
 * 0x66, steering, throttle, trim, the XOR of bytes 1 to 3, 0x99. Steering and throttle are 0x80
 * at rest and follow the stick's place in its range: 0x00 full left or full back, 0xFF full right
 * or full forward. Trim is 0x80 plus one step per trim tap (left -1, right +1), within +-12
 * (TRIM_MAX).
 */
public class JRBaseImageView extends BaseImageView {
	protected static final int CMD_INTERVAL = 50;
	protected static final int TRIM_MAX = 12;

	protected boolean isEnabelGsensor = false;
	protected boolean isEnableControl = false;
	protected float ix, iy, iz;

	protected int steering = 0x80;
	protected int throttle = 0x80;
	protected int trim = 0x80;

	private final Handler cmdHandler = new Handler(Looper.getMainLooper());
	private final Runnable cmdTask = new Runnable() {
		@Override
		public void run() {
			((JRCarControlActivity) getContext()).sendToCar(getPacket());
			cmdHandler.postDelayed(this, CMD_INTERVAL);
		}
	};

	public JRBaseImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	protected byte[] getPacket() {
		return new byte[] { 0x66, (byte) steering, (byte) throttle, (byte) trim,
				(byte) (steering ^ throttle ^ trim), (byte) 0x99 };
	}

	/**
	 * Sends the current packet now and then every CMD_INTERVAL ms; a second call does not start
	 * a second sender.
	 */
	public void startCMD() {
		cmdHandler.removeCallbacks(cmdTask);
		cmdHandler.post(cmdTask);
	}

	public void cancelCMD() {
		cmdHandler.removeCallbacks(cmdTask);
	}

	public void controlByGSensor(float x, float y, float z) {
	}
}
