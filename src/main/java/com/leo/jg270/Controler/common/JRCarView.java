package com.leo.jg270.Controler.common;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Vibrator;
import android.util.AttributeSet;

import com.chip.imini.R;
import com.leo.jg270.Controler.jgremoter.JRCarControlActivity;

/**
 * The drive screen's transparent overlay above the video, laid out and drawn as FVPCarView is.
 * The media buttons call JRCarControlActivity (the view's context); the sticks, the trim and the
 * control and g-sensor toggles set the drive state that JRBaseImageView sends.
 */
public class JRCarView extends JRBaseImageView {

	private float devition = 0;
	private float devition_lr = 0;

	private float pwV = 0;

	public JRCarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private JRCarControlActivity getActivity() {
		return (JRCarControlActivity) getContext();
	}

	@Override
	protected void doBeforeLoadImage(int bmWidth, int bmHeight) {
		super.doBeforeLoadImage(bmWidth, bmHeight);

		bmBtns.add(new ImageButton(R.drawable.vr_on, R.drawable.vr_off, "vr", "vr",
				new PointF(0.005f, 0.041f), true, 1));
		// The wifi button lights while the video plays; the power value is drawn scaled by pwV.
		FVPCarView.addDriveButtons(bmBtns);
	}

	@Override
	protected void doAfterLoadImage(int bmWidth, int bmHeight) {
		super.doAfterLoadImage(bmWidth, bmHeight);

		getButton("car_fb").isSlide = true; // Front and back
		getButton("car_lr").isSlide = true; // Left and right
		getButton("wifi").isOnlyShow = true;
		// Images load again with each surface, so the toggles are set from the current flags.
		getButton("ctrl").isPress = isEnableControl;
		getButton("gsensor").isPress = isEnabelGsensor;
	}

	public void draw() {
		try {
			canvas = sfh.lockCanvas();

			Paint paint = new Paint();
			paint.setAntiAlias(true);
			// CLEAR wipes the previous frame, so the video shows through between the buttons.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
			canvas.drawPaint(paint);

			for (int i = 0; i < bmBtns.size(); i++) {
				ImageButton btn = bmBtns.get(i);
				if (btn.cmd.startsWith("trimsign")) {
					// The sign turns 5 degrees per trim step.
					Matrix matrix = new Matrix();
					matrix.setTranslate(btn.rect.left, btn.rect.top);
					matrix.preRotate((trim - 0x80) * 5, btn.downBmp.getWidth() / 2.0f, btn.downBmp.getHeight() / 2.0f);
					canvas.drawBitmap(btn.downBmp, matrix, this.paint);
				} else if (btn.cmd.startsWith("value_pw")) {
					// The value bar is drawn from its left edge, pwV of its width.
					Matrix matrix = new Matrix();
					matrix.setTranslate(btn.rect.left, btn.rect.top);
					matrix.preScale(pwV, 1);
					canvas.drawBitmap(btn.downBmp, matrix, this.paint);
				} else if (btn.style == 1) {
					// Toggle button: pressed or released image
					canvas.drawBitmap(btn.isPress ? btn.downBmp : btn.upBmp, btn.rect.left, btn.rect.top, this.paint);
				} else if (btn.isShow) {
					canvas.drawBitmap(btn.downBmp, btn.rect.left, btn.rect.top, this.paint);
				} else if (btn.upBmp != null) {
					canvas.drawBitmap(btn.upBmp, btn.rect.left, btn.rect.top, this.paint);
				}
			}
		} catch (Exception e) {
		} finally {
			try {
				if (canvas != null) {
					sfh.unlockCanvasAndPost(canvas);
				}
			} catch (Exception e) {
			}
		}
	}

	@Override
	protected void doPressButton(ImageButton button, PointF pt) {
		super.doPressButton(button, pt);
		// Half the ball's size keeps it centred under the finger.
		if (button.cmd.equals("car_fb")) {
			devition = button.rect.height() / 2;
			doMoveButton(button, pt);
		}
		if (button.cmd.equals("car_lr")) {
			devition_lr = button.rect.width() / 2;
			doMoveButton(button, pt);
		}

		Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator != null) {
			vibrator.vibrate(new long[] { 10, 30, 10, 30 }, -1);
		}
	}

	@Override
	protected void doReleaseButton(ImageButton button, PointF pt) {
		super.doReleaseButton(button, pt);
		if (button.cmd.equals("btntrimleft") && trim > 0x80 - TRIM_MAX) {
			trim--;
		}
		if (button.cmd.equals("btntrimright") && trim < 0x80 + TRIM_MAX) {
			trim++;
		}
		// A released stick goes back to rest.
		if (button.cmd.equals("car_fb")) {
			button.resetRect();
			throttle = 0x80;
		}
		if (button.cmd.equals("car_lr")) {
			button.resetRect();
			steering = 0x80;
		}
		if (button.cmd.equals("photo")) {
			getActivity().photo();
		}
		if (button.cmd.equals("video")) {
			button.isPress = !button.isPress;
			getActivity().record();
		}
		if (button.cmd.equals("review")) {
			getActivity().openReview();
		}
		if (button.cmd.equals("trun_round")) {
			getActivity().flip();
		}
		if (button.cmd.equals("vr")) {
			button.isPress = !button.isPress;
			getActivity().setVR(button.isPress);
		}
		if (button.cmd.equals("ctrl") || button.cmd.equals("gsensor")) {
			button.isPress = !button.isPress;
			if (button.cmd.equals("ctrl")) {
				isEnableControl = button.isPress;
			} else {
				isEnabelGsensor = button.isPress;
			}
			// Switching a mode puts both sticks back to rest.
			getButton("car_fb").resetRect();
			getButton("car_lr").resetRect();
			throttle = 0x80;
			steering = 0x80;
		}
	}

	@Override
	protected void doMoveButton(ImageButton button, PointF pt) {
		if (!isEnableControl) {
			return;
		}
		if (!button.isSlide) {
			return;
		}
		// Touches more than 10 px outside the track leave the ball where it is; the ball is
		// clamped inside its track.
		if (button.cmd.equals("car_fb")) {
			float y = pt.y;
			RectF r = getButton("car_range_fb").getRect();
			float hButton = button.rect.height();
			if (y >= r.top - 10 && y <= r.bottom + 10) {
				button.rect.top = y - devition;
				if (button.rect.top < r.top) {
					button.rect.top = r.top;
				}
				if (button.rect.top > r.bottom - hButton) {
					button.rect.top = r.bottom - hButton;
				}
				button.rect.bottom = button.rect.top + hButton;
			}
			// Up from rest is forward.
			throttle = toByte(button.orgRect.top - button.rect.top, button.orgRect.top - r.top,
					r.bottom - button.orgRect.bottom);
		}

		if (button.cmd.equals("car_lr")) {
			float x = pt.x;
			RectF r = getButton("car_range_lr").getRect();
			float wButton = button.rect.width();
			if (x >= r.left - 10 && x <= r.right + 10) {
				button.rect.left = x - devition_lr;
				if (button.rect.left < r.left) {
					button.rect.left = r.left;
				}
				if (button.rect.left > r.right - wButton) {
					button.rect.left = r.right - wButton;
				}
				button.rect.right = button.rect.left + wButton;
			}
			steering = toByte(button.rect.left - button.orgRect.left, r.right - button.orgRect.right,
					button.orgRect.left - r.left);
		}
	}

	/**
	 * Maps a stick's offset from rest to a packet byte: 0x80 at rest, 0xFF at the full travel
	 * ahead (forward or right), 0x00 at the full travel back (back or left).
	 */
	private int toByte(float offset, float ahead, float back) {
		if (offset > 0) {
			return 0x80 + Math.round(0x7F * offset / ahead);
		}
		if (offset < 0) {
			return 0x80 - Math.round(0x80 * -offset / back);
		}
		return 0x80;
	}

	@Override
	public void controlByGSensor(float x, float y, float z) {
		super.controlByGSensor(x, y, z);
		if (!isEnabelGsensor) {
			return;
		}

		// Tilt baselines: x from 5 up pushes the ball down by fbY, x at 1 or below pushes it
		// up; y at 2 or more moves right, -2 or less moves left.
		ix = 3;
		iy = 0;
		// With devition zeroed, the point given to doMoveButton becomes the ball's new top or left.
		devition = 0;
		devition_lr = 0;

		ImageButton fb = getButton("car_fb");
		int fbY = (int) (getButton("car_range_fb").rect.height() - fb.rect.height()) / 2;
		if (x - ix >= 2) {
			doMoveButton(fb, new PointF(fb.orgRect.left, fb.orgRect.top + fbY));
		} else if (x - ix <= -2) {
			doMoveButton(fb, new PointF(fb.orgRect.left, fb.orgRect.top - fbY));
		} else {
			doMoveButton(fb, new PointF(fb.orgRect.left, fb.orgRect.top));
		}

		ImageButton lr = getButton("car_lr");
		int lrX = (int) (getButton("car_range_lr").rect.width() - lr.rect.width()) / 2;
		if (y - iy >= 2) {
			doMoveButton(lr, new PointF(lr.orgRect.left + lrX, lr.orgRect.top));
		} else if (y - iy <= -2) {
			doMoveButton(lr, new PointF(lr.orgRect.left - lrX, lr.orgRect.top));
		} else {
			doMoveButton(lr, new PointF(lr.orgRect.left, lr.orgRect.top));
		}
	}

	/**
	 * Sets the power bar from the battery percentage (0 to 100) the car reports as text; text
	 * that is not a number changes nothing.
	 */
	public void setPower(String value) {
		try {
			int pw = Integer.parseInt(value.trim());
			pwV = Math.max(0, Math.min(100, pw)) / 100f;
		} catch (Exception e) {
			// Ignore values that cannot be parsed
		}
	}
}
