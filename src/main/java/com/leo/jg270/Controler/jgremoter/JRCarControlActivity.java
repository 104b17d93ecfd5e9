/*
 * Full-screen driving screen that plays the car's video stream in an IjkVideoView under a
 * JRCarView control surface. Car commands go out through the player as RTCP receiver-report data,
 * and RTCP sender-report payloads come back as the power text shown by the control view. Tilt
 * readings from the accelerometer are passed to the control view, which also triggers photo,
 * recording, flip and review actions here. onResume starts commands and playback, onPause stops
 * commands and any recording, and onStop releases the player. On a player error it tears playback
 * down and restarts it 500 ms later.
 */
package com.leo.jg270.Controler.jgremoter;

import android.Manifest.permission;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaScannerConnection;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TableLayout;

import cn.com.buildwin.gosky.application.Utilities;
import cn.com.buildwin.gosky.widget.freespacemonitor.FreeSpaceMonitor;
import cn.com.buildwin.gosky.widget.media.IjkVideoView;

import com.leo.jg270.Controler.common.JRBaseImageView;
import com.leo.jg270.Controler.common.JRCarView;
import com.leo.jg270.Controler.common.ToastUtil;

import java.io.File;
import java.util.Locale;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class JRCarControlActivity extends Activity {
    /**
     * Delay in ms before the restart in stopAndRestartPlayback. Both the teardown and the restart
     * are posted to the video view's queue, so the teardown runs first.
     */
    private static final int RECONNECT_INTERVAL = 500;
    /**
     * These three settings are reapplied before every start, in onResume and in the delayed
     * restart.
     */
    private static final int VIDEO_VIEW_ASPECT = 3;
    private static final int VIDEO_VIEW_RENDER = 2;
    private static final int RTP_JPEG_PARSE_PACKET_METHOD = 2;

    private JRCarView rcCarView = null;
    /**
     * Latest accelerometer axes, written by the listener from enableGSensor.
     */
    private float x;
    private float y;
    private float z;
    private String message;
    private SensorManager sensorMgr = null;
    /**
     * Created anew on each enableGSensor call and unregistered in onPause.
     */
    private SensorEventListener lsn = null;
    private Sensor sensor = null;
    public static final int MSG_QUIT = 1;// 退出
    public static final int MSG_SHOW_DIALOG = 2;
    private static final boolean D = true;
    private static final String TAG = "WIFI RC";

    public static final int MSG_SETPOWER_VALUE = 3;		//设置电量

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);  //无标题栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);//全屏
        setContentView(R.layout.activity_jrcar);

        background = (ImageView) findViewById(R.id.background);
        rcCarView = (JRCarView) findViewById(R.id.controlSurface);
        // Keeps the control surface drawn above the video surface, so the buttons stay visible
        // over the stream.
        rcCarView.setZOrderOnTop(true);

        mHudView = (TableLayout) findViewById(R.id.hud_view);
        mHudView.setVisibility(View.GONE);
        mVideoPath = "rtsp://192.168.1.1:7070/webcam";

        // playAlertSound plays sound ID 1, which relies on this load being the first one into the
        // pool.
        soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
        soundPool.load(this, R.raw.shutter, 1);

        // init player
        mVideoView = (IjkVideoView) findViewById(R.id.video_view);
        mVideoView.setRtpJpegParsePacketMethod(RTP_JPEG_PARSE_PACKET_METHOD);
        mVideoView.setRender(VIDEO_VIEW_RENDER);
        mVideoView.setAspectRatio(VIDEO_VIEW_ASPECT);
        mVideoView.setHudView(mHudView);

        // Once the stream is ready, the placeholder background is hidden and the "wifi" button is
        // shown.
        mVideoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                onStartPlayback();
            }
        });

        // Returning true marks the error as handled; each error hides the video and starts a
        // delayed reconnect.
        mVideoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                stopAndRestartPlayback();
                return true;
            }
        });

        mVideoView.setOnReceivedRtcpSrDataListener(new IMediaPlayer.OnReceivedRtcpSrDataListener() {
            @Override
            public void onReceivedRtcpSrData(IMediaPlayer mp, byte[] data) {
                // The payload bytes are decoded with the platform default charset and passed on as
                // power text.
                String power = new String(data);
                rcCarView.setPower(power);
            }
        });

        // what == 1 only plays the shutter sound. what == 0 with a path scans the file and toasts
        // success if it exists, or failure if not. A negative what toasts failure. Any other value
        // does nothing.
        mVideoView.setOnTookPictureListener(new IMediaPlayer.OnTookPictureListener() {
            @Override
            public void onTookPicture(IMediaPlayer mp, int what, String path) {
                String msg = getResources().getString(R.string.control_panel_alert_save_photo_fail);
                if (what == 1) {
                    playAlertSound();
                } else if (what == 0 && path != null) {
                    File file = new File(path);
                    if (file.exists()) {
                        mediaScan(file);
                        msg = getResources().getString(R.string.control_panel_alert_save_photo_success) + path;
                    }
                    ToastUtil.showShortToastByString(JRCarControlActivity.this, msg);
                } else if(what < 0){
                    ToastUtil.showShortToastByString(JRCarControlActivity.this, msg);
                }
            }
        });

        mVideoView.setOnRecordVideoListener(new IMediaPlayer.OnRecordVideoListener() {
            @Override
            public void onRecordVideo(IMediaPlayer mp, int what, final String path) {
                // Handled on the main looper, so the recording flag, the monitor and the toasts
                // are touched on the UI thread.
                Handler handler = new Handler(getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A negative code ends recording with an error toast. Zero means recording
                        // began. Any other code means a finished file at path.
                        if(what < 0) {
                            if(mFreeSpaceMonitor != null) mFreeSpaceMonitor.stop();
                            recording = false;
                            String msg = getResources().getString(R.string.control_panel_alert_write_video_file_error);
                            ToastUtil.showShortToastByString(JRCarControlActivity.this, msg);
                        } else if(what == 0) {
                            recording = true;
                            // Uses the monitor created in record() just before recording started,
                            // and stops recording once the monitor reports the space limit.
                            mFreeSpaceMonitor.setListener(new FreeSpaceMonitor.FreeSpaceCheckerListener() {
                                @Override
                                public void onExceed() {
                                    if (recording) mVideoView.stopRecordVideo();
                                }
                            });
                            mFreeSpaceMonitor.start();
                        } else {
                            if(mFreeSpaceMonitor != null) mFreeSpaceMonitor.stop();
                            File file = new File(path);
                            mediaScan(file);

                            String msg = getResources().getString(R.string.control_panel_alert_record_video_success);
                            ToastUtil.showShortToastByString(JRCarControlActivity.this, msg + path);
                            recording = false;
                        }
                    }
                });
            }
        });

        // At the end of the stream the player is fully released; the next onResume sets the path
        // and starts it again.
        mVideoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                mVideoView.stopPlayback();
                mVideoView.release(true);
                mVideoView.stopBackgroundPlay();
            }
        });

        if (mVideoPath != null) {
            mVideoView.setVideoPath(mVideoPath);
            // Unregistered in onDestroy.
            IjkMediaPlayer.getMessageBus().register(this);
        } else {
            Log.e("TAG", "Null Data Source\n");
            finish();
            return;
        }

    }

    /**
     * Runs from onPrepared.
     */
    private void onStartPlayback() {
        background.setVisibility(View.INVISIBLE);
        rcCarView.getButton("wifi").isShow = true;
    }

    /**
     * Shows the background and hides the "wifi" button at once, then releases the player. After
     * RECONNECT_INTERVAL it reapplies the render settings and reopens the same path.
     */
    private void stopAndRestartPlayback() {
        background.setVisibility(View.VISIBLE);
        rcCarView.getButton("wifi").isShow = false;
        mVideoView.post(new Runnable() {
            @Override
            public void run() {
                mVideoView.stopPlayback();
                mVideoView.release(true);
                mVideoView.stopBackgroundPlay();
            }
        });

        mVideoView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mVideoView.setRender(VIDEO_VIEW_RENDER);
                mVideoView.setAspectRatio(VIDEO_VIEW_ASPECT);
                mVideoView.setVideoPath(mVideoPath);
                mVideoView.start();
            }
        }, RECONNECT_INTERVAL);
    }

    /**
     * Every caller null-checks this, but it returns the view found in onCreate.
     */
    private JRBaseImageView getCurRCView() {
        return rcCarView;
    }

    public void playAlertSound() {
        soundPool.play(1, 1, 1, 0, 0, 1);
    }

    private void mediaScan(File file) {
        MediaScannerConnection.scanFile(getApplicationContext(),
                new String[]{file.getAbsolutePath()}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {
                        Log.v("MediaScanWork",
                                "file " + path + " was scanned seccessfully: " + uri);
                    }
                });
    }

    /**
     * Without storage permission on API 23 and up, it only requests it and returns; a later call
     * takes the picture once it is granted.
     */
    public void photo() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{permission.WRITE_EXTERNAL_STORAGE}, 101);
                return;
            }
        }
        String path = Utilities.getHomePath();
        String fileName = Utilities.getMediaFileName();
        try {
            // The outcome arrives through the onTookPicture listener set in onCreate.
            mVideoView.takePicture(path, fileName, -1, -1, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True between the start and end callbacks of onRecordVideo; record() uses it to choose
     * between stopping and starting.
     */
    private boolean recording;
    private FreeSpaceMonitor mFreeSpaceMonitor;

    /**
     * Toggles recording with the same permission gate as photo(). Starting needs enough free space
     * as judged by a fresh FreeSpaceMonitor; otherwise it shows the threshold in MB.
     */
    public void record() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{permission.WRITE_EXTERNAL_STORAGE}, 101);
                return;
            }
        }
        if (recording) {
            mVideoView.stopRecordVideo();
        } else {
            mFreeSpaceMonitor = new FreeSpaceMonitor();
            if (mFreeSpaceMonitor.checkFreeSpace()) {
                String path = Utilities.getHomePath();
                String fileName = Utilities.getMediaFileName() + ".avi";
                try {
                    mVideoView.startRecordVideo(path, fileName, -1, -1);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                // 以整 MB 计算剩余空间阈值
                float threshold = mFreeSpaceMonitor.getThreshold() / (1024 * 1024);
                String msg = getResources().getString(R.string.control_panel_insufficient_storage_alert, threshold);
                ToastUtil.showShortToastByString(JRCarControlActivity.this, msg);
            }
        }
    }

    /**
     * Flips the current 180-degree rotation state of the video.
     */
    public void flip() {
        mVideoView.setRotation180(!mVideoView.isRotation180());
    }

    public void openReview() {
        Intent intent = new Intent(this, ReviewActivity.class);
        startActivity(intent);
    }

    public void setVR(boolean vrOn) {
        mVideoView.setVrMode(!mVideoView.isVrMode());
    }

    /**
     * Restarts playback with the saved path because onStop may have released the player. Command
     * sending begins before the video is up.
     */
    public synchronized void onResume() {
        super.onResume();
        if (getCurRCView() != null) {
            enableGSensor();
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        rcCarView.startCMD();

        mVideoView.setRender(VIDEO_VIEW_RENDER);
        mVideoView.setAspectRatio(VIDEO_VIEW_ASPECT);
        mVideoView.setVideoPath(mVideoPath);
        mVideoView.start();
    }

    /**
     * Besides stopping the sensor and commands, a running recording is stopped and the "video"
     * button is shown unpressed.
     */
    public synchronized void onPause() {
        super.onPause();
        if (sensorMgr != null) {
            sensorMgr.unregisterListener(lsn);
        }

        if (getCurRCView() != null) {
            getCurRCView().recycleBitmap();
        }
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        rcCarView.cancelCMD();

        if (recording) {
            mVideoView.stopRecordVideo();
            rcCarView.getButton("video").isPress = false;
        }
    }

    /**
     * If background play is off the player is released, and the background is shown until
     * onPrepared hides it again.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (!mVideoView.isBackgroundPlayEnabled()) {
            mVideoView.stopPlayback();
            mVideoView.release(true);
            mVideoView.stopBackgroundPlay();
        } else {
            mVideoView.enterBackground();
        }
        background.setVisibility(View.VISIBLE);
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        if (getCurRCView() != null) {
            getCurRCView().recycleBitmap();
        }
        sensorMgr.unregisterListener(lsn);
        soundPool.release();
        IjkMediaPlayer.getMessageBus().unregister(this);
        IjkMediaPlayer.native_profileEnd();
    }

    private ImageView background;
    private IjkVideoView mVideoView;

    private TableLayout mHudView;

    private SoundPool soundPool;

    private String mVideoPath;

    private static final int REQUEST_CONNECT_DEVICE = 1;
    private static final int REQUEST_PREFERENCE = 2;

    /**
     * p needs at least six bytes for the log line. %x prints a byte without sign, so a byte of -1
     * logs as "ff".
     */
    public void sendToCar(byte[] p) {
        Log.i("TAG",
                "carCMD: " + String.format(Locale.getDefault(), "%x %x %x %x %x %x", p[0], p[1], p[2], p[3], p[4], p[5]));

        mVideoView.sendRtcpRrData(p);
    }

    /**
     * 启用重力感应
     */
    private void enableGSensor() {
        // Each call registers a new listener at normal delay; onPause removes the last one.
        sensorMgr = (SensorManager) getSystemService(SENSOR_SERVICE);
        sensor = sensorMgr.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // 创建事件监听器
        lsn = new SensorEventListener() {
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }

            public void onSensorChanged(SensorEvent e) {
                // DATA_X, DATA_Y and DATA_Z index 0, 1 and 2 of the event's values array.
                x = e.values[SensorManager.DATA_X];
                y = e.values[SensorManager.DATA_Y];
                z = e.values[SensorManager.DATA_Z];
                if (getCurRCView() != null) {
                    getCurRCView().controlByGSensor(x, y, z);
                }
            }
        };
        sensorMgr.registerListener(lsn, sensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    /**
     * The back key finishes this activity directly; other keys get the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {// 判断键盘的Key
            finish();
            return true;
        } else
            return super.onKeyDown(keyCode, event);// 保证其他Key事件继续执行
    }
}
