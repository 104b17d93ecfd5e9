/*
 * Drives the remote-control screen. It keeps a command channel (rc) and a liveness checker that
 * wraps that channel, and reads MJPEG frames from the device's HTTP video port. doConnectRc builds
 * and connects the channel, and sendCMD then sends over it. Pausing clears isPlay and closes the
 * stream, which stops the reader thread. Resuming reconnects the channel and starts a new reader.
 * The isPlay flag, mIn and rc are shared between the caller's thread and the background threads.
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
import com.leo.jg270.communicate.IToolkit;
import com.leo.jg270.communicate.MjpegInputStream;
import com.leo.jg270.communicate.SockToolkit;

import java.io.IOException;

/**
 * 控制View，对应的映射界面
 */
public class RCBaseImageView extends BaseImageView {	
	protected IToolkit rc = null;					//控制命令对
	private AsynSendCMD checkLiveThread = null;
	/**
	 * The host comes from the system property "device.host" when it is set. Only devRc.ip and
	 * devRc.videoPort are read in this class, to build the stream URL.
	 */
	protected DeviceInfo devRc = new DeviceInfo(System.getProperty("device.host", "10.10.1.1"), "8150", "8196", "7070");	
	
	protected static final float SensitivityValue = 3;
	protected boolean isEnabelGsensor= false;
	protected boolean isEnableControl = false;	
	/**
	 * Volatile because the reader thread polls it while pause and release clear it from another
	 * thread.
	 */
	protected volatile boolean isPlay = true;

	public Handler contextHandler = null;
	
	protected MjpegInputStream mIn = null;
	Bitmap curBm = null;
	Bitmap curBm2 = null;
	
	protected float ix, iy, iz;
	protected ReadDataThread readThread;
	
	public RCBaseImageView(Context context) {
		super(context);
	}
	
	public RCBaseImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	protected class ReadDataThread extends Thread{		
		// The stream this reader was started for; a later initVideo's stream is never read here.
		private final MjpegInputStream in = mIn;
		public void run(){
			// The loop ends once pauseRemoteControl or releaseRc clears isPlay, or once the stream
			// fails or ends, which closing it on pause or release also brings about.
			while(isPlay){
		    	try {
		    		curBm = in.readMjpegFrame();
		    		if(curBm!= null)
		    		{
		    			// Each decoded frame is copied into curBm2. A null frame leaves the
		    			// previous copy in place.
		    			curBm2 = Bitmap.createBitmap(curBm);
		    		}
				} catch (IOException e) {
					e.printStackTrace();
					break;
				}
			}
		}
	}
	
	/**
	 * 视频初始化
	 */
	protected void initVideo(){		
		// Without a device connection, no stream is opened and no reader is started.
		if(!CommonHelper.isConnectDevice(getContext()))
			return;
 
		Runnable r = new Runnable()
		{
			public void run()
			{		
				// Opened on a worker thread, so the network connect does not block the caller.
				mIn = MjpegInputStream.read("http://" + devRc.ip + ":" + devRc.videoPort);
				if (mIn == null) {
					// contextHandler must be set before video starts, or this line throws. The
					// message carries what=1 and the error text.
					contextHandler.sendMessage(contextHandler.obtainMessage(
							1, "Can't connect camara!")); 
					return;
				}
				
				// Created only after mIn is assigned, because the reader copies mIn when it is
				// constructed.
				readThread = new ReadDataThread();
				readThread.start();
			}		
		};
		new Thread(r).start();
	}
	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder){		
		super.surfaceDestroyed(holder);
	}
	
	private boolean doCreateRc()
	{
		// Only a connected old channel is closed. An unconnected one is simply replaced.
		if (rc != null && rc.isConnect())
		{
			rc.close();
			rc = null;
		}
		
		rc = new SockToolkit(getContext());
		// Always true, since the new channel was just constructed.
		return (rc != null);
	}
	
	/*启动检测模块*/
	private boolean runCheck()
	{
		if (checkLiveThread != null && checkLiveThread.isRun())
		{
			checkLiveThread.destroy();	
			checkLiveThread = null;
		}
		
		// The checker is built around the current rc, so it must run after doCreateRc.
		checkLiveThread = new AsynSendCMD(rc, 1000);
		checkLiveThread.setPriority(Thread.NORM_PRIORITY+2);                //注意这里Thread的优先级函数！
		checkLiveThread.start();

		return checkLiveThread.isRun();
	}
	
	public boolean doConnectRc(DeviceInfo info)
	{
		doCreateRc();
		
		// 连接	
		if (info == null)
			info = devRc;
		// A null info reuses the stored devRc. A non-null info becomes the target for later
		// resumeRemoteControl calls.
		devRc = info;
		
		if (rc != null && info != null)
			rc.connect(info);
		
		return rc.isConnect();
	}
	
	/*暂停检查*/
	public boolean pauseChecking()
	{
		if(checkLiveThread == null)
			return true;
		
		if(checkLiveThread.isRun())
			checkLiveThread.destroy();
		
		return true;
	}
	
	/*恢复检查*/
	public boolean resumeChecing()
	{
		return runCheck();
	}
	
	public boolean pauseRemoteControl()
	{
		// Cleared before the stream is closed, so the reader leaves its loop instead of retrying.
		this.isPlay = false;
		if (mIn != null)
			mIn.close();
		if(rc == null)
			return true;
		
		if(rc.isConnect())
			rc.close();
		
		rc=null;
		return true;
	}
	
	/*恢复遥控*/
	public boolean resumeRemoteControl()
	{
		if (rc == null){
			doCreateRc();
		}
		
		if (!rc.isConnect())
			rc.connect(devRc);
	
		this.isPlay = true;
		
		// Starts a fresh reader, because the old one ended on pause.
		initVideo();
		
		return rc.isConnect();
	}
	
	public void controlByGSensor(float x, float y, float z){
	}
	
	public void connectLEDOFF() {
	}
	
	public void connectLEDON() {
	}

	/*发送命令*/
	public void sendCMD(String cmd)
	{
		if (rc!=null){
			rc.send(cmd);
		}
	}
	
	/**
	 * 释放所有链接线程
	 */
	public void releaseRc()
	{
		if (rc != null)
			rc.close();
		
		if (checkLiveThread != null && checkLiveThread.isRun()){
			checkLiveThread.destroy();	
		}
				
		this.isPlay = false;
		if (mIn != null)
			mIn.close();
		rc = null;
		checkLiveThread = null;
		readThread = null;
		System.gc();
	}

	/*发送16进制命令*/
	public void sendCMD(int[] values){
		if (rc != null){
			if (values != null && values.length == 4){
				Log.i("HCMD", String.format("HCMD:%d %d %x %d",values[0],values[1],values[2],values[3]));
				// A command is logged but not sent unless values[1] >= 0 and values[2] and
				// values[3] are both positive. For example, {1,0,0,5} is logged and then dropped.
				if(values[1] >= 0 && values[2] > 0 && values[3] > 0){
					rc.send(values);
				}
			}	
		}
	}
}
