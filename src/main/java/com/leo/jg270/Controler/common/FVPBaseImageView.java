/*
 * A video surface view that reads MJPEG frames from the device over HTTP on background threads and
 * keeps a remote-control link (rc) for sending commands to it. initVideo opens the stream on a
 * worker thread, then starts ReadDataThread, which copies each decoded frame into curBm2 while
 * isPlay holds. doConnectRc and resumeRemoteControl create and connect rc. pauseRemoteControl and
 * releaseRc close rc and clear isPlay, and releaseRc also stops the liveness-check thread and
 * closes the stream.
 */
package com.leo.jg270.Controler.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;

import com.leo.jg270.Controler.jgremoter.AsynSendCMD;
import com.leo.jg270.communicate.DeviceInfo;
import com.leo.jg270.communicate.FVPSockToolkit;
import com.leo.jg270.communicate.IToolkit;
import com.leo.jg270.communicate.MjpegInputStream;

import java.io.IOException;

public class FVPBaseImageView extends BaseImageView
{
	protected IToolkit rc = null;
	private AsynSendCMD checkLiveThread = null;
	/**
	 * Fallback endpoint, used when doConnectRc gets null and whenever resumeRemoteControl
	 * reconnects; its host comes from the device.host property when that is set.
	 */
	protected DeviceInfo devRc = new DeviceInfo(System.getProperty("device.host", "192.168.100.1"), "6666", "8196", "7070");
	protected static final float SensitivityValue = 3;
	protected float ix, iy, iz;
	
	protected boolean isEnabelGsensor = false;
	protected boolean isEnableControl = false;
	/**
	 * Volatile because callers on other threads clear or set it while ReadDataThread polls it.
	 */
	protected volatile boolean isPlay = true;
	protected ReadDataThread readThread;
	public Handler contextHandler = null;
	
	protected MjpegInputStream mIn = null;
	Bitmap curBm = null;
	Bitmap curBm2 = null;
	private Context parent;
	  
	
	public FVPBaseImageView(Context context) {
		super(context);
	}
	public FVPBaseImageView(Context context,  AttributeSet attrs) { 
		super(context, attrs); 
		parent = context;
	}
	
	
	protected void initVideo(){
		if (!CommonHelper.isConnectDevice(getContext()))
			return;
		
		new Thread(new Runnable() {
    		public void run() {
    			mIn = MjpegInputStream.read("http://" + System.getProperty("device.host", "10.10.1.1") + ":" + "8196");
    			
    			// A null stream means the connection failed, so the error goes to contextHandler
    			// as message 1 and no reader starts; contextHandler must be set before this point.
    			if(mIn == null){
    				contextHandler.sendMessage(contextHandler.obtainMessage(1, "Can't connect camara!"));
    				return;
    			}
    			
    			readThread = new ReadDataThread();
    			readThread.start();
    		}
    	}).start();
	}
	
	protected class ReadDataThread extends Thread{
		
		@Override
		public void run(){
			// Keeps reading until pauseRemoteControl or releaseRc clears isPlay, or the stream fails
			// or ends, which closing it on release also brings about.
			while (isPlay) {
				try {
					
					curBm = mIn.readMjpegFrame();
					// curBm2 changes only when a frame was decoded, so a null frame leaves the
					// previous copy in place.
					if(curBm != null)
					{
						curBm2 = Bitmap.createBitmap(curBm);
					}
					
				}  catch (IOException e) {
					e.printStackTrace();
					break;
				}
			}
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder){
		super.surfaceDestroyed(holder);
	}
	
	
	/**
	 * 创建远程通讯的对象
	 */
	private boolean doCreateRc() {
		// A connected toolkit is closed before it is replaced; an unconnected one is simply
		// dropped.
		if (rc != null && rc.isConnect()) {
			Log.i("rc. onResume doCreateRc", "rc.close");
			rc.close();
			rc = null;
		}
		rc = new FVPSockToolkit(getContext());

		return rc != null;
	}
	
	private boolean runCheck() {
		// Any running checker is destroyed first, so at most one checker is left running; the new
		// one uses the current rc, which should already exist.
		if (checkLiveThread != null && checkLiveThread.isRun()) {
			checkLiveThread.destroy();
			checkLiveThread = null;
		}

		checkLiveThread = new AsynSendCMD(rc, 1000);
		checkLiveThread.setPriority(7);
		checkLiveThread.start();

		return checkLiveThread.isRun();
	}
	
	public boolean doConnectRc(DeviceInfo deviceInfo) {
		doCreateRc();
		if (deviceInfo == null) {
			deviceInfo = devRc;
		}

		if (rc != null && deviceInfo != null) {
			Log.i("rc. onResume ", "rc.connect");
			rc.connect(deviceInfo);
		}
		return rc.isConnect();
	}
	/**
	 * 停止检查指令
	 */
	public boolean pauseChecking() {
		// The reference is kept here, and resumeChecing builds a fresh checker through runCheck.
		if (checkLiveThread == null)
			return true;
		if (checkLiveThread.isRun()) {
			checkLiveThread.destroy();
		}

		return true;
	}

	/**
	 * 重启检查指令
	 */
	public boolean resumeChecing() {
		return runCheck();
	}
	
	/**
	 * 停止远程通讯
	 */
	public boolean pauseRemoteControl() {
		isPlay = false;
		if (rc == null)
			return true;

		if (rc.isConnect()) {
			Log.i("rc. onPause ", "rc.close");
			rc.close();
		}
		rc = null;

		return true;
	}

	/**
	 * 重启远程通讯
	 */
	public boolean resumeRemoteControl() {
		boolean isResume = true;
		
		if (rc == null) {
			doCreateRc();
		}
	
		if (rc != null) {
			if (!rc.isConnect()) {
				rc.connect(devRc);
			}
		}
		
		// isPlay is set back to true, but a reader that has ended is not restarted here; only
		// initVideo starts one.
		isResume = rc.isConnect();
		
		isPlay = true;
	
		return isResume;
	}
	
	/**
	 * 释放远程通讯对象
	 */
	public void releaseRc() {
		if (rc != null) {
			Log.i("rc. releaseRc", "rc.close");
			rc.close();
		}
		if (checkLiveThread != null && checkLiveThread.isRun()) {
			checkLiveThread.destroy();
		}
		isPlay = false;
		if (mIn != null)
			mIn.close();
		// Clearing the references makes the next resume or connect build a new toolkit and a new
		// checker.
		rc = null;
		checkLiveThread = null;
		readThread = null;
		
		System.gc();
	}
	
	public void sendCMD(String cmd) {
		
		if (rc != null) {
			rc.send(cmd);
		}
	}
	
	public void sendCMD(int[] real_cmd) {
		if (rc == null)
			return;

		// The command needs exactly four values, with the second non-negative and the third and
		// fourth positive; for example {1, 0, 0x10, 5} is sent, while {1, 0, 0, 5} is silently
		// dropped.
		if (real_cmd != null && real_cmd.length == 4 && real_cmd[1] >= 0 && real_cmd[2] > 0 && real_cmd[3] > 0) {
			Log.i("HCMD",
					String.format("HCMD:%d %d %x %d", real_cmd[0], real_cmd[1], real_cmd[2], real_cmd[3]));
			rc.send(real_cmd);
		}
	}

	public void connectLEDON()
	{
	}
	
	public void connectLEDOFF()
	{
	}
	
	public void controlByGSensor(float x, float y, float z) {
	}
	
	
}
