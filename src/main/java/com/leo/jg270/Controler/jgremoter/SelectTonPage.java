package com.leo.jg270.Controler.jgremoter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.leo.jg270.Controler.common.CommonHelper;
import com.leo.jg270.Controler.common.SelectPageImageView;

import org.libsdl.app.SDLActivity;

/**
 * The launcher screen. It shows the select page full screen and opens the control screen of the car
 * whose Wi-Fi the phone is on.
 */
public class SelectTonPage extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);  //无标题栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);//全屏
        setContentView(new SelectPageImageView(this));
    }

    /**
     * 10.10.1.x opens the RC screen, 192.168.100.x the FPV screen, and any other network the JR
     * screen.
     */
    public void openModule() {
        Class<?> module = JRCarControlActivity.class;
        if (CommonHelper.isConnectDevice(this)) {
            module = RCCarControlActivity.class;
        } else if (CommonHelper.isHcConnectDevice(this)) {
            module = SDLActivity.class;
        }
        startActivity(new Intent(this, module));
    }
}
