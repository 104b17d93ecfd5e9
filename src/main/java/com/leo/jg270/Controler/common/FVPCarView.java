/*
 * Draws a car remote-control screen of image buttons onto a SurfaceHolder canvas and turns touches
 * and tilt readings into short command strings passed to sendCMD. Buttons are added to bmBtns in
 * doBeforeLoadImage and then looked up by name in doAfterLoadImage and the handlers. Two sliding
 * balls, car_fb and car_lr, are held inside their range images, and their offset within the range
 * picks the drive command. fbCmdTemp and lrCmdTemp hold the command active on each axis, so that
 * when one axis returns to center and "1020" is sent, the other axis's command is sent again.
 * Toggle flags and the trim and power fields are also read back by draw().
 */
package com.leo.jg270.Controler.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.Toast;

import com.chip.imini.R;
import com.leo.jg270.Controler.jgremoter.CMDAction;

import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.libsdl.app.SDLActivity;

public class FVPCarView extends FVPBaseImageView {



	public SDLActivity parent;



	private boolean isU;
	private boolean isD;
	private boolean isF;
	private boolean isB;
	private boolean isL;
	private boolean isR;

	/**
	 * Offset subtracted from the touch y to get the car_fb ball's top; doPressButton sets it to
	 * half the ball height so the ball centers on the finger, and the tilt path sets it to 0 so
	 * its points are used as the top itself.
	 */
	private float devition = 0;
	private float devition_speed = 0;
	private float devition_lr = 0;
	private float fbPrePos = 0; 	// Previous position of pressing location
	private float lrPrePos = 0; 	// Previous position of pressing location


	private boolean isZPath = false;
	private boolean isPauseCar = false;

	/**
	 * Last command sent by the car_fb ball, or empty when that ball is in its middle zone; the
	 * car_lr handlers send it again after their "1020".
	 */
	private String fbCmdTemp = "";
	private String lrCmdTemp = "";

	/**
	 * Trim angle in degrees, moved in steps of 5 and clamped to -60..60; draw() rotates the
	 * trimsign image by it.
	 */
	private float angle = 0;
	private float tempValue = 0;
	
	/**
	 * Horizontal scale for the value_pw bar, from 0 up to 0.999, set by setPower and applied in
	 * draw().
	 */
	private float pwV = 0;

	private int preGear = 5;

	/**
	 * Created lazily by showTextToast and then reused.
	 */
	Toast toast = null;
	
	
	public FVPCarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FVPCarView(Context context) {
		super(context);
	}

	
	/**
	 * Camera buttons go first in the list, so they are drawn under everything added later. They
	 * take different first strings ("31", "32") but share "30" as their second.
	 */
	@Override
	protected void doBeforeLoadImage(int bmWidth, int bmHeight) {
		super.doBeforeLoadImage(bmWidth, bmHeight);

		// Cam up and down rotate
		bmBtns.add(new ImageButton(R.drawable.cam_up2, R.drawable.cam_up1, "31", "30", 
				new PointF(0.384f, 0.600f), false));
		bmBtns.add(new ImageButton(R.drawable.cam_down2, R.drawable.cam_down1, "32", "30", 
				new PointF(0.521f, 0.600f), false));
		addDriveButtons(bmBtns);

		// Background image
		backImageID = R.drawable.defaultctrlback;
	}

	/**
	 * The buttons from photo to trim, in draw order. The JR drive screen shows the same ones.
	 */
	static void addDriveButtons(List<ImageButton> bmBtns) {
		// Set take photo
		bmBtns.add(new ImageButton(R.drawable.photo_down, R.drawable.photo_up, "photo", "photo", 
				new PointF(0.105f, 0.041f), true));
		// The extra trailing 1 here, and on gsensor and ctrl, goes with the buttons draw() treats
		// as style 1 toggles, showing downBmp while isPress is set.
		bmBtns.add(new ImageButton(R.drawable.video_down, R.drawable.video_up, "video",
				"video", new PointF(0.205f, 0.041f), true, 1));
		bmBtns.add(new ImageButton(R.drawable.review_down, R.drawable.review_up, "review", "review",
				new PointF(0.305f, 0.041f),  true));
		
		bmBtns.add(new ImageButton(R.drawable.gsensor_down, R.drawable.gsensor_up, "gsensor", "gsensor", 
				new PointF(0.405f, 0.041f), true, 1));
		bmBtns.add(new ImageButton(R.drawable.turn_round_down, R.drawable.turn_round_up, "trun_round", "trun_round", 
				new PointF(0.505f, 0.041f), true));
		bmBtns.add(new ImageButton(R.drawable.ctrl_on, R.drawable.ctrl_off, "ctrl", "ctrl", 
				new PointF(0.605f, 0.041f), true, 1));
		
		
		// Wifi indicator
		bmBtns.add(new ImageButton(R.drawable.wifi_on, R.drawable.wifi_off, "wifi", "",
				new PointF(0.705f, 0.041f), true));
		
		// Power
		bmBtns.add(new ImageButton(R.drawable.bg_pw, R.drawable.bg_pw, "power", "",
				new PointF(0.805f, 0.041f), true));
		
		// Power value
		bmBtns.add(new ImageButton(R.drawable.value_pw, R.drawable.value_pw, "value_pw", "",
				new PointF(0.821f, 0.098f), true));

		// Front and back
		bmBtns.add(new ImageButton(R.drawable.ctrlrange_l, -1, "car_range_fb",
				"car_range_fb", new PointF(0.048f, 0.529f), new ScaleSizeF(0.251f, 0.413f), true, true, true));
		// Each ball is added after its range image, so it is drawn over the range, and
		// getButton(x, y) reaches it before the range because that search runs from the end of the
		// list.
		bmBtns.add(new ImageButton(R.drawable.ctrlball_l, R.drawable.ctrlball_l, "car_fb",
				"car_fb", new PointF(0.123f, 0.605f), true));

		
		// Left right
		bmBtns.add(new ImageButton(R.drawable.ctrlrange_r, -1, "car_range_lr",
				"car_range_lr", new PointF(0.684f, 0.527f), new ScaleSizeF(0.251f, 0.413f),
				true, true, true));
		bmBtns.add(new ImageButton(R.drawable.ctrlball_r, R.drawable.ctrlball_r,
				"car_lr", "car_lr", new PointF(0.733f, 0.651f), true));
		
		// Trim
		bmBtns.add(new ImageButton(R.drawable.trimtable, R.drawable.trimtable, 
				"trimtable", "trimtable", new PointF(0.399f, 0.788f), true));
		bmBtns.add(new ImageButton(R.drawable.trimsign, R.drawable.trimsign, 
				"trimsign", "trimsign", new PointF(0.49f, 0.831f), true));
		bmBtns.add(new ImageButton(R.drawable.btntrimleft, R.drawable.btntrimleft, 
				"btntrimleft", "btntrimleft", new PointF(0.345f, 0.888f), true));
		bmBtns.add(new ImageButton(R.drawable.btntrimright, R.drawable.btntrimright, 
				"btntrimright", "btntrimright", new PointF(0.556f, 0.888f), true));
	}

	/**
	 * Runs after doBeforeLoadImage has filled bmBtns, so the lookups by name find their buttons.
	 * isSlide lets doMoveButton move the two balls; isOnlyShow makes getButton(x, y) ignore
	 * touches on the wifi indicator. The toggle images are matched to the current flags, and the
	 * indicator is lit if the link is already up.
	 */
	@Override
	protected void doAfterLoadImage(int bmWidth, int bmHeight) {
		super.doAfterLoadImage(bmWidth, bmHeight);
		
		getButton("car_fb").isSlide = true; // Front and back
		getButton("car_lr").isSlide = true; // Left and right
		getButton("wifi").isOnlyShow = true;
		getButton("ctrl").isPress = isEnableControl;
		getButton("gsensor").isPress = isEnabelGsensor;
		if (rc.isConnect()) {
			connectLEDON();
		}

	}

	
	/**
	 * Scans from the last added button to the first, so the one drawn on top wins where images
	 * overlap. A child button is only hit while its parent is shown. Returns null when no button
	 * contains the point.
	 */
	public ImageButton getButton(float x, float y) {
		for (int i = bmBtns.size() - 1; i >= 0; i--) {
			ImageButton btn = bmBtns.get(i);
			if (btn.isOnlyShow) {
				continue;
			}
			if (btn instanceof ChildImageButton) {
				if (((ChildImageButton)btn).parent.isShow && btn.getRect().contains(x, y)) {
					return btn;
				}
			} else {
				if (btn.getRect().contains(x, y)) {
					return btn;
				}				
			}
		}
		return null;
	}

	/**
	 * Locks the canvas, clears it fully with a CLEAR paint, then draws each button in list order,
	 * flipping the whole frame 180 degrees first when isTurnRound is set. Any exception while
	 * drawing is swallowed, and the finally block posts the canvas only if lockCanvas returned
	 * one.
	 */
	public void draw() {
		try {
			// Get canvas
			canvas = sfh.lockCanvas();
			if (isTurnRound) {
				canvas.rotate(180, canvas.getWidth()/2, canvas.getHeight()/2);
			}

			Paint paint = new Paint(); // 创建画笔
			paint.setAntiAlias(true); // Smooth drawing
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
			canvas.drawPaint(paint);
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
			canvas.drawColor(Color.TRANSPARENT);
			
			// Draw the buttons on the canvas
			for (int i = 0; i < bmBtns.size(); i++) {
				if (bmBtns.get(i).cmd.startsWith("trimsign")) {
					
					// The trim sign is rotated about its own bitmap center by angle, after being
					// moved to its rect's top-left corner.
					Matrix matrix = new Matrix();
				    // Put x and y into the value of matrix
			        matrix.setTranslate(bmBtns.get(i).rect.left, bmBtns.get(i).rect.top);
			        // Set the rotating angle
			        matrix.preRotate(angle, bmBtns.get(i).downBmp.getWidth()/2.0f, bmBtns.get(i).downBmp.getHeight()/2.0f);

			        // Set the paint colour
			        this.paint.setColor(Color.BLACK);
			        // Draw the bitmap on the canvas
			        canvas.drawBitmap(bmBtns.get(i).downBmp, matrix, this.paint);
					
				} else if (bmBtns.get(i).cmd.startsWith("value_pw")) {
					// preScale by pwV with the origin at the rect's left edge, so the power bar
					// shrinks toward its left end; pwV 0.5 draws half its width.
					Matrix matrix = new Matrix();
				    // Put x and y into the value of matrix
			        matrix.setTranslate(bmBtns.get(i).rect.left, bmBtns.get(i).rect.top);
			        // Set sacle
			        matrix.preScale(pwV, 1);

			        // Set the paint colour
			        this.paint.setColor(Color.BLACK);
			        // Draw the bitmap on the canvas
			        canvas.drawBitmap(bmBtns.get(i).downBmp, matrix, this.paint);
				} else {
					if (bmBtns.get(i).style == 1) {
						// Toggle button: pressed or released image
						if (bmBtns.get(i).isPress) {
							canvas.drawBitmap(bmBtns.get(i).downBmp, bmBtns.get(i).rect.left, bmBtns.get(i).rect.top, this.paint);
						} else {
							canvas.drawBitmap(bmBtns.get(i).upBmp, bmBtns.get(i).rect.left, bmBtns.get(i).rect.top, this.paint);
						}
					} else {
						// Shown state
						if (bmBtns.get(i).isShow) {
							if (bmBtns.get(i) instanceof ChildImageButton) {
								if (((ChildImageButton)bmBtns.get(i)).parent.isShow) {
									// Show only when the parent is shown
									canvas.drawBitmap(bmBtns.get(i).downBmp, bmBtns.get(i).rect.left, bmBtns.get(i).rect.top, this.paint);
								}
							} else {
								// Normally show
								canvas.drawBitmap(bmBtns.get(i).downBmp, bmBtns.get(i).rect.left, bmBtns.get(i).rect.top, this.paint);
							}
						} else {
							// Buttons that are not shown draw upBmp, and nothing at all when upBmp
							// is null.
							if (bmBtns.get(i).upBmp != null) {
								if (bmBtns.get(i) instanceof ChildImageButton) {
									if (((ChildImageButton)bmBtns.get(i)).parent.isShow) {
										// Show only when the parent is shown
										canvas.drawBitmap(bmBtns.get(i).upBmp, bmBtns.get(i).rect.left, bmBtns.get(i).rect.top, this.paint);
									}
								} else {
									// Normally show
									canvas.drawBitmap(bmBtns.get(i).upBmp, bmBtns.get(i).rect.left, bmBtns.get(i).rect.top, this.paint);
								}
							}
						}
					}					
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

	
	
	/**
	 * Buttons flagged isNotNeedSend are handled here by command name. Any other button sends its
	 * cancelCmd on release, unless that string is empty.
	 */
	@Override
	protected void doReleaseButton(ImageButton button, PointF pt) {
		super.doReleaseButton(button, pt);
		if (button.isNotNeedSend) {
			// 減
			if (button.cmd.equals("btntrimleft")) {
				angle -= 5;
				if (angle <= -60) {
					angle = -60;
				}
				
				// The trim byte has char code 25 - angle / 5, so it runs from 37 at -60 through 25
				// at 0 to 13 at 60; e.g. angle -15 gives code 28.
				String cmdT = String.format("t%c", (char)(angle * - 1.0f / 5.0f + 25.0f));
				sendCMD(cmdT);
				Log.i("Release", "Trim Command:" + cmdT);
			}

			if (button.cmd.equals("btntrimright")) {
				angle += 5;
				if (angle >= 60) {
					angle = 60;
				}
				String cmdT = String.format("t%c", (char)(angle * - 1.0f / 5.0f + 25.0f));
				sendCMD(cmdT);
				Log.i("Release", "Trim Command:" + cmdT);
				
			}

			// The ball goes back to its place, "1020" is sent and the forward/back memory is
			// cleared; a held left/right command is then sent again so turning carries on.
			if (button.cmd.equals("car_fb")) {
				Log.i("Release", "Front Back");
				button.resetRect();
				sendCMD("1020");
				fbCmdTemp = "";
				if (!lrCmdTemp.equals("")) {
					sendCMD(lrCmdTemp);
				}
			}

			if (button.cmd.equals("car_lr")) {
				Log.i("Release", "Left right");
				button.resetRect();
				lrCmdTemp = "";
				sendCMD("1020");
				if (!fbCmdTemp.equals("")) {
					sendCMD(fbCmdTemp);
				}
			}
			
			if (button.cmd.equals("photo")) {
				// Take photo
				parent.takePic();
			}
			if (button.cmd.equals("video")) {
				button.isPress = !button.isPress;
				parent.video();
			}
			// Toggling control puts both balls back and sends "1020". While it is off,
			// doMoveButton ignores every move, and that includes moves made from tilt.
			if (button.cmd.equals("ctrl")) {
				button.isPress = !button.isPress;
				isEnableControl = button.isPress;
				getButton("car_fb").resetRect();
				getButton("car_lr").resetRect();
				sendCMD("1020");
				
			}
			// Both axis memories are cleared so neither handler sends a stale command again after
			// the mode changes.
			if (button.cmd.equals("gsensor")) {
				button.isPress = !button.isPress;
				lrCmdTemp = "";
				fbCmdTemp = "";
				isEnabelGsensor = button.isPress;
				getButton("car_fb").resetRect();
				getButton("car_lr").resetRect();
				sendCMD("1020");
			}
			// Also flips the tilt axes in controlByGSensor as well as the drawing.
			if (button.cmd.equals("trun_round")) {
				isTurnRound = !isTurnRound;
			}
			if (button.cmd.equals("review")) {
				isPlay = false;
				parent.openFile();
			}
			
		} else {
			if ("".equals(button.cancelCmd)) {
				return;
			}
			sendCMD(button.cancelCmd);
		}
	}

	/**
	 * Ball presses record a grab offset of half the ball size and move the ball at once to the
	 * touch point. Other buttons send their cmd unless it is empty. Every press, sent or not,
	 * vibrates with a pattern of 10 ms wait, 30 ms on, 10 ms off and 30 ms on, with no repeat
	 * (-1).
	 */
	protected void doPressButton(ImageButton button, PointF pt) {
		super.doPressButton(button, pt);
		if (button.isNotNeedSend) {
			// Press the buttons
			if (button.cmd.equals("car_fb")) {
				isF = false;
				isB = false;
				devition = button.rect.height() / 2;
				doMoveButton(button, pt);
			}
			if (button.cmd.equals("car.speed.ball")) {
				devition_speed = pt.x - button.rect.left;
			}
			if (button.cmd.equals("car_lr")) {
				isR = false;
				isL = false;
				devition_lr = button.rect.width() / 2;
				doMoveButton(button, pt);
			}

			if (button.cmd.equals("video")) {

			}

		} else {
			if ("".equals(button.cmd)) {
				return;
			}
			sendCMD(button.cmd);
		}
		
		// 实现按键震动功能
		Vibrator vibrator = (Vibrator)getContext().getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator != null) {
			long[] pattern = {10, 30, 10, 30};
			vibrator.vibrate(pattern, -1);
		}

	}

	/**
	 * A ball only follows a touch within 10 px of its range along its axis, and is clamped so it
	 * stays wholly inside. Example: range top 100, bottom 300, ball height 80, devition 40 and y
	 * 290 give top 250, clamped to 220, with bottom 300. The new position is then turned into
	 * commands.
	 */
	@Override
	protected void doMoveButton(ImageButton button, PointF pt) {
		if (!isEnableControl) {
			return;
		}
		if (!button.isSlide) {
			return;
		}
		// Move the buttons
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
		}

		
		doMoveControl(button);

	}


	/**
	 * pos is the ball's distance from the range's bottom (or right) edge, out of a travel of range
	 * size minus ball size. Work is done only once pos has changed by more than 3 px. Above 60% of
	 * travel, or below 40%, one command is sent, and the isF/isB or isL/isR flags stop it
	 * repeating. Between 40% and 60%, "1020" is sent and the other axis is resent. Example: with
	 * travel 200, pos 130 sends "1222", pos 70 sends "1121" and pos 100 sends "1020".
	 */
	private void doMoveControl(ImageButton button) {
		// Send the steer controll command according to the motion of the button
		
		if (button.cmd.equals("car_fb")) { // Front/back
			RectF r = getButton("car_range_fb").getRect();
			float range = r.height() - button.getRect().height();
			float pos = Math.abs(button.getRect().bottom - r.bottom);
			if (Math.abs(pos - fbPrePos) > 3) {
				fbPrePos = pos;
				float posMiddle = Math.abs(pos - range / 2);
				
				float upperBound = 6 * range / 10;
				if (pos > upperBound && !isF) {
					fbCmdTemp = "1222";
					sendCMD("1222");
					isF = true;
				} else if (pos < 4 * range / 10 && !isB) {
					fbCmdTemp = "1121";
					sendCMD("1121");
					isB = true;
				}
				if (pos <= upperBound && pos >= 4 * range / 10) {
					isF = false;
					isB = false;
					sendCMD("1020");
					fbCmdTemp = "";
					if (!lrCmdTemp.equals("")) {
						sendCMD(lrCmdTemp);
					}
				}
			}
		}

		// Measured from the right edge, so a ball pushed left has a large pos and sends "1221"
		// with the "Turn Left" toast.
		if (button.cmd.equals("car_lr")) { // Left/right
			RectF r = getButton("car_range_lr").getRect();
			float range = r.width() - button.getRect().width();
			float pos = Math.abs(button.getRect().right - r.right);
			if (Math.abs(pos - lrPrePos) > 3) {
				lrPrePos = pos;
				float posMiddle = Math.abs(pos - range / 2);
				
				float upperBound = 6 * range / 10;
				if (pos > upperBound && !isL) {
					isL = true;
					lrCmdTemp = "1221";
					sendCMD("1221");
					showTextToast("Turn Left");
				} else if (pos < 4 * range / 10 && !isR) {
					isR = true;
					lrCmdTemp = "1122";
					sendCMD("1122");
					showTextToast("Turn Right");
				}
				if (pos <= upperBound && pos >= 4 * range / 10) {
					isR = false;
					isL = false;
					lrCmdTemp = "";
					sendCMD("1020");
					if (!fbCmdTemp.equals("")) {
						sendCMD(fbCmdTemp);
					}
				}
			}			
		}
	}


	/**
	 * The "1020" goes out before the base release runs.
	 */
	@Override
	public void releaseRc() {
		sendCMD("1020");
		super.releaseRc();
	}

	/**
	 * The null check covers calls made before the buttons are loaded.
	 */
	@Override
	public void connectLEDON() {
		super.connectLEDON();
		ImageButton btn = getButton("wifi");
		if (btn != null) {
			btn.isShow = true;
		}
	}

	@Override
	public void connectLEDOFF() {
		super.connectLEDOFF();
		ImageButton btn = getButton("wifi");
		if (btn != null) {
			btn.isShow = false;
		}
	}
	
	
	/**
	 * With tilt off, only the reading is logged. Otherwise each axis is split into three zones,
	 * and the matching ball is moved half its travel from its original rect, or back to it,
	 * through doMoveButton. For example, a range of height 200 and a ball of 80 give fbY 60, and x
	 * = 5.5 puts the ball's top at orgRect.top + 60.
	 */
	@Override
	public void controlByGSensor(float x, float y, float z) {
		super.controlByGSensor(x, y, z);

		if (!isEnabelGsensor) {
			Log.i("gsensor", String.format("gsensor:x=%.02f,y=%.02f,z=%.02f", x, y, z));
			return;			
		}
		
		// Tilt baselines: x from 5 up (x - 3 >= 2) pushes the ball down by fbY, x at 1 or below
		// pushes it up; y at 2 or more moves right, -2 or less moves left.
		ix = 3;
		iy = 0;
		devition = 0;
		devition_lr = 0;
		
		// Controls
		int fbY = (int) (getButton("car_range_fb").rect.height() - getButton("car_fb").rect.height()) / 2;
		if(isTurnRound){
			x=-1*x;
			y=-1*y;
		}

		if (x - ix >= 2) {
			doMoveButton(getButton("car_fb"), new PointF(getButton("car_fb").orgRect.left,
					getButton("car_fb").orgRect.top + fbY));
		} else if (x - ix <= -2) {
			doMoveButton(getButton("car_fb"), new PointF(getButton("car_fb").orgRect.left,
					getButton("car_fb").orgRect.top - fbY));
		} else {
			doMoveButton(getButton("car_fb"), new PointF(getButton("car_fb").orgRect.left,
					getButton("car_fb").orgRect.top));
		}

		int lrX = (int) (getButton("car_range_lr").rect.width() - getButton("car_lr").rect.width()) / 2;

		if (y - iy >= 2) {
			doMoveButton(getButton("car_lr"), new PointF(getButton("car_lr").orgRect.left + lrX,
					getButton("car_lr").orgRect.top));
			showTextToast("Move Right");
		} else if (y - iy <= -2) {
			doMoveButton(getButton("car_lr"), new PointF(getButton("car_lr").orgRect.left - lrX,
					getButton("car_lr").orgRect.top));
			showTextToast("Move Left");
		} else {
			doMoveButton(getButton("car_lr"), new PointF(getButton("car_lr").orgRect.left,
					getButton("car_lr").orgRect.top));
		}
	}

	
	/**
	 * Static command lists shared by every instance and filled once when the class loads, each
	 * entry pairing a command string with a number.
	 */
	static List<CMDAction> path8 = new ArrayList<CMDAction>();
	static {
		path8.add(new CMDAction("11211122", 1800));
		path8.add(new CMDAction("11211221", 1800));
	}
	static List<CMDAction> pauseCar = new ArrayList<CMDAction>();
	static {
		pauseCar.add(new CMDAction("1121", 700));
		pauseCar.add(new CMDAction("1222", 700));
	}
	
	void showTextToast(String txt) {
		// One toast is reused, so a new text replaces the one still showing.
		if (toast == null) {
			toast = Toast.makeText(getContext(), txt, Toast.LENGTH_SHORT);
		} else {
			toast.setText(txt);
		}
		toast.show();
	}


	/**
	 * Ignores null, empty text and text containing "s"; anything that fails to parse is dropped by
	 * the catch. The raw reading maps as (v - 512) * 100 / 208 percent, so 616 gives 50 and pwV
	 * 0.5, values of 720 and up give 99.9, and values of 512 and below give 0.
	 */
	public void setPower(String value) {
		try {
			if (value == null)
				return;
			if (value.length() > 0 && !value.contains("s")) {
				int v = Integer.parseInt(value);
				float  pw = (v - 512.0f) * 100.0f / (255.0f - 47.0f);
				
				if (pw >= 100) {
					pw = 99.9f;
				}
				if (pw <= 0) {
					pw = 0;
				}
				
				if (pw >= 0 && pw <= 100) {
					pwV = pw / 100;
				}
			}
		} catch (Exception e) {
			// Ignore values that cannot be parsed
		}
	}


	/**
	 * Appends the content with a CRLF line ending, creating the file if needed. IO errors are
	 * printed, and the writer is flushed and closed in finally whenever it was opened.
	 */
	private void saveAsFileWriter(String path, String content) {
		FileWriter fwriter = null;
		try {
			fwriter = new FileWriter(path, true);
			fwriter.write(content + "\r\n");
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (fwriter != null) {
					fwriter.flush();
					fwriter.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Must be called before the photo, video or review buttons are released, since those actions
	 * call methods on parent.
	 */
	public void setContext(SDLActivity activity) {
		parent = activity;
		
	}

	/**
	 * Built while the view is constructed. It disconnects itself each time a scan completes.
	 */
	final MediaScannerConnection msc = new MediaScannerConnection(getContext(), new MediaScannerConnection.MediaScannerConnectionClient() {
		@Override
		public void onScanCompleted(String path, Uri uri) {
			msc.disconnect();
		}

		@Override
		public void onMediaScannerConnected() {
		}

	});

}
