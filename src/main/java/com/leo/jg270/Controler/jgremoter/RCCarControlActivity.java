package com.leo.jg270.Controler.jgremoter;

import android.app.Activity;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;

import com.leo.jg270.Controler.common.RCCarView;
import com.leo.jg270.Controler.common.ToastUtil;
import com.leo.jg270.communicate.IToolkit;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The RC car's full-screen drive screen: an RCCarView that sends commands over TCP and shows the
 * car's MJPEG video. Connecting, pausing and releasing run in order on one worker thread, off the
 * main thread. The view is added once the first connect attempt has returned, because it reads
 * the link's state when it lays out its buttons. The car's replies to "GB" set its power bar.
 */
public class RCCarControlActivity extends Activity implements IToolkit.OnReplyListener {
    private RCCarView rcCarView = null;
    private SensorManager sensorMgr = null;
    private SensorEventListener lsn = null;
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);  //无标题栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);//全屏

        rcCarView = new RCCarView(this);
        // Message 1 carries a text to show, e.g. the video's connect failure.
        rcCarView.contextHandler = new Handler(getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    ToastUtil.showShortToastByString(RCCarControlActivity.this, (String) msg.obj);
                }
            }
        };

        sensorMgr = (SensorManager) getSystemService(SENSOR_SERVICE);
        lsn = new SensorEventListener() {
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }

            public void onSensorChanged(SensorEvent e) {
                rcCarView.controlByGSensor(e.values[0], e.values[1], e.values[2]);
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();
        sensorMgr.registerListener(lsn, sensorMgr.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_NORMAL);
        worker.execute(new Runnable() {
            public void run() {
                final boolean connected = rcCarView.resumeRemoteControl();
                rcCarView.resumeChecing();
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (rcCarView.getParent() == null) {
                            setContentView(rcCarView);
                        }
                        if (connected) {
                            rcCarView.connectLEDON();
                        } else {
                            rcCarView.connectLEDOFF();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        sensorMgr.unregisterListener(lsn);
        worker.execute(new Runnable() {
            public void run() {
                rcCarView.pauseChecking();
                rcCarView.pauseRemoteControl();
            }
        });
    }

    public void onReply(String line) {
        rcCarView.setPower(line);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        worker.execute(new Runnable() {
            public void run() {
                rcCarView.releaseRc();
            }
        });
        worker.shutdown();
    }
}
