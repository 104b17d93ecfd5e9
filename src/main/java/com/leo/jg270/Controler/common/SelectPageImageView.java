/*
 * Draws the vehicle-selection screen on a surface: a background bitmap plus buttons, two of which
 * spin in opposite directions. A Timer thread started in the constructor steps two angles every 30
 * ms, and draw reads them to rotate buttons whose command starts with "light1" or "light2".
 * Pressing a button stores its command for getResultCode. Releasing it asks the hosting
 * SelectTonPage to open the module.
 */
package com.leo.jg270.Controler.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;

import com.chip.imini.R;
import com.leo.jg270.Controler.jgremoter.SelectTonPage;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 选择车型控制
 */
public class SelectPageImageView extends BaseImageView {
	// /////////////////////////////////////////////////
	// 选择车型按钮
	// /////////////////////////////////////////////////
	public static final String PRESS_INFO = "info";// 校正
	public static final String SELECTED_TANK = "tank";// 履带
	public static final String SELECTED_UFO = "boat";// 不明飞行物
	public static final String SELECTED_HELICOPTER = "helicopter";// 直升飞机
	public static final String PRESS_SETTING_QVGA = "320x240";// QVGA分辨率按钮
	public static final String PRESS_SETTING_VGA = "640x480";// VGA分辨率按钮

	private String selectResult = "";// 选中的车型
	/**
	 * Stepped up one degree per tick and reset to 0 once it passes 360, so it runs 0..360 and one
	 * turn takes 361 ticks, about 10.8 s.
	 */
	private float angle1 = 0.0f;
	/**
	 * Stepped down one degree per tick and reset to 360 once it reaches 0, so it stays in 1..360.
	 */
	private float angle2 = 360.0f;
	private Timer timer = null;
	// One timer run each redraw: 30 ms.
	private static final long TIMER_PERIOD = 30;

	public SelectPageImageView(Context context) {
		super(context);
		timer = new Timer();
		TimerTask tt = new TimerTask() {
			@Override
			public void run() {
				angle1+=1;
				if(angle1>360)
					angle1=0;
				angle2-=1;
				if(angle2<=0)
					angle2=360;
			}
		};
		// The task only changes the angles; the spin shows only when draw is called again.
		timer.schedule(tt, 0, TIMER_PERIOD);
	}

	/** The timer's thread ends with the view. */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		timer.cancel();
	}

	/**
	 * 获得选车界面返回值 tank：坦克 boat：不明飞行物，helicopter：直升机
	 */
	public String getResultCode() {
		return selectResult;
	}

	/**
	 * 绘图
	 */
	public void draw() {
		try {
			// lockCanvas can return null; the finally block posts only a locked canvas, and
			// drawing errors are swallowed, so that frame is skipped.
			canvas = sfh.lockCanvas();
			canvas.drawColor(Color.BLACK);
			paint.setColor(Color.BLACK);
			// 重新绘制背景图片
			canvas.drawBitmap(backBmp, 0, 0, paint);
			// 重新绘制所有按钮
			for (int i = 0; i < bmBtns.size(); i++) {
				if (bmBtns.get(i).isShow) {
					if (bmBtns.get(i).cmd.startsWith("light1")) {
						Matrix m = new Matrix();
						m.setTranslate(bmBtns.get(i).rect.left,
								bmBtns.get(i).rect.top);
						// preRotate turns the bitmap about its own centre before the translation,
						// so it spins in place at the rect's top-left corner.
						m.preRotate(angle1, bmBtns.get(i).downBmp.getWidth()/ 2f, bmBtns.get(i).downBmp.getHeight()/2f);
						paint.setColor(Color.BLACK);
						canvas.drawBitmap(bmBtns.get(i).downBmp, m, paint);
					} else if (bmBtns.get(i).cmd.startsWith("light2")) {
						Matrix m = new Matrix();
						m.setTranslate(bmBtns.get(i).rect.left,bmBtns.get(i).rect.top);
						m.preRotate(angle2, bmBtns.get(i).downBmp.getWidth()/ 2f, bmBtns.get(i).downBmp.getHeight()/2f);
						paint.setColor(Color.BLACK);
						canvas.drawBitmap(bmBtns.get(i).downBmp, m, paint);
					} else
						canvas.drawBitmap(bmBtns.get(i).downBmp,bmBtns.get(i).rect.left, bmBtns.get(i).rect.top, paint);
				} else if (bmBtns.get(i).upBmp != null) {
					// A hidden button draws its up bitmap, or nothing when that is null.
					canvas.drawBitmap(bmBtns.get(i).upBmp, bmBtns.get(i).rect.left, bmBtns.get(i).rect.top, paint);
				}
			}
		} catch (Exception e) {
		} finally {
			try {
				if (canvas != null)
					sfh.unlockCanvasAndPost(canvas);
			} catch (Exception e) {
			}
		}
	}

	@Override
	protected void doPressButton(ImageButton button, PointF pos) {
		super.doPressButton(button, pos);
		MyLog.i(getClass().getSimpleName(), "\u0461\ufffd\u0435\ufffd\u04b3\ufffd\ufffd\ufffd\ufffd\ub8fa" + selectResult);
		// Each button's cmd equals its constant, so the centre button stores "tank" and the other
		// stores "info".
		selectResult = button.cmd;
	}

	protected void doReleaseButton(ImageButton button, PointF pos) {
		// The context must be a SelectTonPage, or this cast throws.
		super.doReleaseButton(button, pos);

		((SelectTonPage) getContext()).openModule();
	}

	/**
	 * 重写此函数，创建控制按钮
	 */
	protected void doBeforeLoadImage(int w, int h) {
		super.doBeforeLoadImage(w, h);
		// 遥控器的中心按钮
		ImageButton btncenter = new ImageButton(R.drawable.btngo2,
				R.drawable.btngo, SELECTED_TANK, SELECTED_TANK, new PointF(
						0.409f, 0.8f), true);
		bmBtns.add(btncenter);
		// ///////////////////////////////////////////////////////////////////////////////////////
		// 校正按钮
		// ////////////////////////////////////////////////////////////////////////////////////
		ImageButton rcinfo = new ImageButton(R.drawable.info_down,
				R.drawable.info_up, PRESS_INFO, PRESS_INFO, new PointF(0.833f,
						0.752f), true);
		bmBtns.add(rcinfo);
		backImageID = R.drawable.selectbackpage;
	}
}
