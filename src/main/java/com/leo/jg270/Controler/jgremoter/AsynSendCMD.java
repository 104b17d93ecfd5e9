package com.leo.jg270.Controler.jgremoter;

import com.leo.jg270.communicate.IToolkit;


//继承Thread类，线程类
public class AsynSendCMD extends Thread{
	/**
	 * isRun is checked only after each sleep, so destroy takes effect up to spaceTime ms later.
	 */
	private volatile boolean isRun = false;//是否运行标示，用于停止线程
	private IToolkit toolkit = null;//通讯工具类
	private int spaceTime = 1000;//间隔时间
	private int batteryCountdown = 0;//获取电池电量
	/**
	 * 构造函数
	 * @param toolkit 通讯工具类
	 * @param spaceTime 间隔时间
	 */
	public AsynSendCMD(IToolkit toolkit,int spaceTime)
	{
		this.toolkit = toolkit;
		this.spaceTime = spaceTime;
		// Set here, not in run, so a destroy before the thread gets going still stops it.
		isRun = true;
	}
	
	/**
	 * 停止发送线程
	 */
	public void destroy() {
		isRun = false;
	}
	
	/**
	 * 是否正在发送状态
	 */
	public boolean isRun()
	{
		return isRun;
	}
	
	/**
	 * 发送指令
	 */
    public void run() {
        while(isRun){
            try {
                // Sleeping first means the first KK goes out spaceTime ms after the thread starts.
                sleep(spaceTime);
                synchronized (toolkit)
                {
                	if(toolkit != null && toolkit.isConnect()){
                        toolkit.send("KK");
                        // The counter starts at 0, so GB is sent on the first connected round and
                        // then every 10th round. At 1000 ms spacing, that is about every 10 s.
                        batteryCountdown-=1;
                        if(batteryCountdown<=0)
                        {
                        	toolkit.send("GB");//获得电量
                        	batteryCountdown = 10;
                        }
                    }
                }
                
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
