/*
 * One Robolectric test of the start page checks where the view places the tank and info buttons on
 * an 800 by 480 screen. It then taps the tank button under three Wi-Fi addresses and reads which
 * activity each tap starts.
 */
package com.leo.jg270.Controler.jgremoter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.RectF;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.leo.jg270.Controler.common.SelectPageImageView;

import java.net.InetAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.libsdl.app.SDLActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class SelectTonPageTest {
    /**
     * Field initializers run once per test instance, so each test gets a freshly set-up activity.
     */
    private SelectTonPage page = Robolectric.buildActivity(SelectTonPage.class).setup().get();
    private SelectPageImageView view = (SelectPageImageView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);

    /**
     * The page shows both buttons where their fractions say; GO opens the screen of the car whose
     * Wi-Fi the phone is on.
     */
    @Test
    public void pageShowsButtonsAndGoOpensTheCarOfTheWifi() throws Exception {
        float w = view.getWidth(), h = view.getHeight();
        assertEquals(800f, w, 0);
        assertEquals(480f, h, 0);
        // Left and top are fractions of the view size, while width and height stay fixed: 0.409 ×
        // 800 = 327.2 and 0.8 × 480 = 384 give RectF(327.2, 384, 473.2, 464).
        assertEquals(new RectF(0.409f * w, 0.8f * h, 0.409f * w + 146, 0.8f * h + 80), view.getButton("tank").rect);
        assertEquals(new RectF(0.833f * w, 0.752f * h, 0.833f * w + 80, 0.752f * h + 80), view.getButton("info").rect);
        // With no connection info set, the tap opens JRCarControlActivity.
        assertEquals(JRCarControlActivity.class.getName(), tapGo());
        setIp("10.10.1.5");
        assertEquals(RCCarControlActivity.class.getName(), tapGo());
        setIp("192.168.100.5");
        assertEquals(SDLActivity.class.getName(), tapGo());
    }

    private String tapGo() {
        RectF r = view.getButton("tank").rect;
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, r.centerX(), r.centerY(), 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, r.centerX(), r.centerY(), 0));
        // getNextStartedActivity consumes the intent, so each tap sees only its own.
        return shadowOf(page).getNextStartedActivity().getComponent().getClassName();
    }

    private void setIp(String ip) throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName(ip));
        shadowOf((WifiManager) page.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }
}
