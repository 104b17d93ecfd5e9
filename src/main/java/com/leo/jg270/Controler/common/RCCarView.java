/*
 * Builds the on-screen remote for a car and turns touches and tilt into command strings.
 * doBeforeLoadImage lays out the buttons at fractional screen positions, and doAfterLoadImage
 * marks the two balls as sliders and restores the toggle states. draw paints the video frame, or a
 * background, with the buttons on top. Buttons with isNotNeedSend run local actions on release,
 * such as photo, video, trim and toggles; the others send their cmd on press and their cancelCmd
 * on release. Dragging or tilting moves a ball through doMoveButton, which clamps it and calls
 * doMoveControl to pick direction commands; fbCmdTemp and lrCmdTemp let one axis resume after the
 * other centres.
 */
package com.leo.jg270.Controler.common;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.chip.imini.R;
import com.leo.jg270.Controler.jgremoter.CMDAction;
import com.leo.jg270.Controler.jgremoter.ReviewActivity;
import com.leo.jg270.Singleton;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 泥式小车的遥控器类
 */
public class RCCarView extends RCBaseImageView {
	static List<CMDAction> path8 = new ArrayList<CMDAction>();
	static List<CMDAction> pauseCar = new ArrayList<CMDAction>();
	private int preGear = 5;
	// The saved photo that the media scanner takes once it is connected.
	private String scanPath = null;
	
	// 扫描完成后断开媒体扫描连接
	final MediaScannerConnection msc = new MediaScannerConnection(getContext(),
			new MediaScannerConnection.MediaScannerConnectionClient() {
		@Override
		public void onScanCompleted(String path, Uri uri) {
			msc.disconnect();
		}

		@Override
		public void onMediaScannerConnected() {
			// scanPath is read only when the connection comes up, so it must be assigned before
			// msc.connect() is called in doReleaseButton.
			msc.scanFile(scanPath, "image/jpeg");
		}
	});
	
	public RCCarView(Context context) {
		super(context);
	}
	
	static {
		path8.add(new CMDAction("11211122" , 1800));
		path8.add(new CMDAction("11211221" , 1800));
		
		pauseCar.add(new CMDAction("1121" , 700));
		pauseCar.add(new CMDAction("1222" , 700));
	}
	

	@Override
	protected void doBeforeLoadImage(int halfWidth, int halfHeight) {
		super.doBeforeLoadImage(halfWidth, halfHeight);
		// Buttons are appended in draw order and placed at fractions of the screen size; camera up
		// and camera down send "31" and "32" on press and share "30" on release through cancelCmd.
		bmBtns.add(new ImageButton(R.drawable.cam_up2, R.drawable.cam_up1 , "31" ,
                "30" , new PointF(0.384F, 0.600F) , false));
		bmBtns.add(new ImageButton(R.drawable.cam_down2, R.drawable.cam_down1, "32" , 
				"30" ,  new PointF(0.521F, 0.600F) , false));
		
        //上面一排图标
		bmBtns.add(new ImageButton(R.drawable.photo_down, R.drawable.photo_up, "photo" , 
				"photo" , new PointF(0.105F , 0.041F), true));
		bmBtns.add(new ImageButton(R.drawable.video_down, R.drawable.video_up, "video" , 
				"video" , new PointF(0.205F , 0.041F) , true , 1));
		bmBtns.add(new ImageButton(R.drawable.review_down, R.drawable.review_up, "review" , 
				"review" , new PointF(0.305F , 0.041F) ,true));
		bmBtns.add(new ImageButton(R.drawable.gsensor_down, R.drawable.gsensor_up , "gsensor", 
				"gsensor" , new PointF(0.405F , 0.041F) , true , 1));
		bmBtns.add(new ImageButton(R.drawable.turn_round_down, R.drawable.turn_round_up, "trun_round" ,
				"trun_round" ,  new PointF(0.505F, 0.041F) , true));
		bmBtns.add(new ImageButton(R.drawable.ctrl_on, R.drawable.ctrl_off , "ctrl", 
				"ctrl" , new PointF(0.605F , 0.041F) , true , 1));
		// wifi and power have an empty release command; wifi is later made display-only, and
		// connectLEDON/OFF switch it between its two bitmaps through isShow.
		bmBtns.add(new ImageButton(R.drawable.wifi_on, R.drawable.wifi_off , "wifi", 
				"" , new PointF(0.705F , 0.041F) , true));
		bmBtns.add(new ImageButton(R.drawable.bg_pw, R.drawable.bg_pw , "power", 
				"" , new PointF(0.805F , 0.041F) , true));
		// draw scales this bitmap horizontally by pwV, so it works as the battery level bar.
		bmBtns.add(new ImageButton(R.drawable.value_pw, R.drawable.value_pw , "value_pw", 
				"" , new PointF(0.821F , 0.098F) , true));
        //下面一些区域图标
		bmBtns.add(new ImageButton(R.drawable.ctrlrange_l , -1 , "car_range_fb", 
				"car_range_fb" , new PointF(0.048F , 0.529F) ,
				new ScaleSizeF(0.251F , 0.413F) , true , true , true));
		// Each range is added before its ball, so the ball is drawn over it and, because
		// getButton(x, y) scans from the end, the ball is hit first.
		bmBtns.add(new ImageButton(R.drawable.ctrlball_l, R.drawable.ctrlball_l, "car_fb", 
				"car_fb" , new PointF(0.123F, 0.605F) ,true));
		bmBtns.add(new ImageButton(R.drawable.ctrlrange_r , -1 , "car_range_lr", 
				"car_range_lr" , new PointF(0.684F , 0.527F) ,
				new ScaleSizeF(0.251F , 0.413F) , true , true , true));
		bmBtns.add(new ImageButton(R.drawable.ctrlball_r, R.drawable.ctrlball_r, "car_lr", 
				"car_lr" , new PointF(0.733F, 0.651F) ,true));
		
        
		// ----------trim init
        bmBtns.add(new ImageButton(R.drawable.trimtable, R.drawable.trimtable , "trimtable" ,
        		"trimtable" , new PointF(0.399F , 0.788F) , true));
        // draw rotates this bitmap by angle, the current trim.
        bmBtns.add(new ImageButton(R.drawable.trimsign, R.drawable.trimsign , "trimsign" ,
        		"trimsign" , new PointF(0.490F , 0.831F) , true));
        
        bmBtns.add(new ImageButton(R.drawable.btntrimleft, R.drawable.btntrimleft, "btntrimleft" , "btntrimleft" 
                , new PointF(0.345F , 0.888F) , true));
        bmBtns.add(new ImageButton(R.drawable.btntrimright, R.drawable.btntrimright, "btntrimright" , "btntrimright"
                , new PointF(0.556F , 0.888F), true));
        
        
        // This background is drawn only while curBm2 holds no video frame.
        backImageID = R.drawable.defaultctrlback;
	}
	
	@Override
	protected void doAfterLoadImage(int halfWidth , int halfHeight){
		super.doAfterLoadImage(halfWidth, halfHeight);
		// Only buttons with isSlide follow the finger in doMoveButton; ctrl and gsensor take their
		// isPress from the saved flags so their icons match the current state.
		getButton("car_fb").isSlide = true;
        getButton("car_lr").isSlide = true;
        getButton("wifi").isOnlyShow = true;
        getButton("ctrl").isPress = isEnableControl;
        getButton("gsensor").isPress = isEnabelGsensor;
        
        // When already connected, the wifi icon is shown at once.
        if(rc.isConnect()){
        	connectLEDON();
        }
	}
	
	/**
     * 获取点击的按钮
     */
    @Override
    public ImageButton getButton(float x , float y){
        // The scan runs from last to first so the button drawn on top wins an overlapping touch;
        // display-only buttons and children of a hidden parent are skipped, and null means nothing
        // was hit.
        for(int i = bmBtns.size() - 1 ; i >= 0 ; i --){
            ImageButton btn = bmBtns.get(i);
            if(btn.isOnlyShow){
            	continue;
            }
            
            if(btn instanceof ChildImageButton){
            	ChildImageButton chilebtn = (ChildImageButton)btn;
            	if(!chilebtn.parent.isShow){
            		continue;
            	}
            }
            
            if(btn.getRect().contains(x , y)){
                return btn;
            }
        }
        return null;
    }
	
	@Override
	public void draw() {
        try {
            canvas = sfh.lockCanvas();
            // Rotating the whole canvas 180 degrees about its centre flips the video and the
            // buttons together.
            if(isTurnRound){
                canvas.rotate(180 , canvas.getWidth()/2 , canvas.getHeight()/2);
            }
            
            canvas.drawColor(Color.BLACK);
            paint.setColor(Color.BLACK);

            // 有视频图像时显示视频图像，否则显示一个默认的背景图
            
            if (curBm2 != null) {
                // 对获取到的图片进行拉伸处理放缩到充满整个屏幕，所以最终的图像会产生形变
                canvas.drawBitmap(curBm2, null, new Rect(0, 0, getWidth(), getHeight()), paint);
            } else {
                // The background is drawn unscaled from the top-left corner.
                canvas.drawBitmap(backBmp, 0, 0, paint);
            }
            for (int i = 0; i < bmBtns.size(); i++) {
                // preRotate is applied before the translation, so the trim sign turns about its
                // own centre by angle degrees (-60 to 60) and is then moved to its rect corner.
                if(bmBtns.get(i).cmd.startsWith("trimsign")){
                	Matrix matrix = new Matrix();
                	//定位
                	matrix.setTranslate(bmBtns.get(i).rect.left , bmBtns.get(i).rect.top);
                	//绕图片中心旋转
                	matrix.preRotate(angle, bmBtns.get(i).downBmp.getWidth()/2F , bmBtns.get(i).downBmp.getHeight()/2F);
                	paint.setColor(Color.BLACK);
                	canvas.drawBitmap(bmBtns.get(i).downBmp, matrix, paint);
                }else if(bmBtns.get(i).cmd.startsWith("value_pw")){
                	Matrix matrix = new Matrix();
                	//定位
                	matrix.setTranslate(bmBtns.get(i).rect.left , bmBtns.get(i).rect.top);
                    // Only the width is scaled; for example, pwV 0.5 draws a bar half as wide,
                    // starting at the rect's left edge.
                    matrix.preScale(pwV , 1);
                	paint.setColor(Color.BLACK);
                	canvas.drawBitmap(bmBtns.get(i).downBmp, matrix, paint);
                	
                }else if(bmBtns.get(i).style == 1){
                    if (bmBtns.get(i).isPress) {
                        canvas.drawBitmap(bmBtns.get(i).downBmp, bmBtns.get(i).rect.left, bmBtns.get(i).rect.top,
                                paint);
                    } else {
                        canvas.drawBitmap(bmBtns.get(i).upBmp, bmBtns.get(i).rect.left, bmBtns.get(i).rect.top,
                                paint);
                    }
                }
                else {
                    // Other buttons show downBmp while isShow is set and upBmp otherwise, skipping
                    // a null upBmp; a child button is drawn only while its parent is shown.
                    if (bmBtns.get(i).isShow ){
                    	if(bmBtns.get(i) instanceof ChildImageButton){
                    		ChildImageButton chb = (ChildImageButton)bmBtns.get(i);
                    		if(chb.parent.isShow){
                    			canvas.drawBitmap(bmBtns.get(i).downBmp, bmBtns.get(i).rect.left, bmBtns.get(i).rect.top,
                                        paint);
                    		}
                    	}else{
                    		canvas.drawBitmap(bmBtns.get(i).downBmp, bmBtns.get(i).rect.left, bmBtns.get(i).rect.top,
                                    paint);
                    	}
                    } else {
                    	if(bmBtns.get(i).upBmp != null){
                    		if(bmBtns.get(i) instanceof ChildImageButton){
                        		ChildImageButton chb = (ChildImageButton)bmBtns.get(i);
                        		if(chb.parent.isShow){
                        			canvas.drawBitmap(bmBtns.get(i).upBmp, bmBtns.get(i).rect.left, bmBtns.get(i).rect.top,
                                            paint);
                        		}
                        	}else{
                        		canvas.drawBitmap(bmBtns.get(i).upBmp, bmBtns.get(i).rect.left, bmBtns.get(i).rect.top,
                                        paint);
                        	}
                    		
                    	}
                    }
                }
            }

        } catch (Exception e) {
        } finally {
            // A drawing error is swallowed, but a locked canvas is still posted here, so the
            // surface is unlocked on every frame.
            try {
                if (canvas != null) {
                    sfh.unlockCanvasAndPost(canvas);
                }
            } catch (Exception e){
                
            }
        }
	}
	

	
    //////////////////////////////////////////////////
    //////////按下的时候就要咋整///////////////////////////
    //////////////////////////////////////////////////
	private float devition = 0;
	private float devition_speed = 0;
	private float devition_lr = 0;
	/**
	 * The last positions that passed the 3-pixel dead band in doMoveControl, one per axis.
	 */
	private float fbPrePos = 0;
	private float lrPrePos = 0;
	private boolean isShowMenu = false;
	private boolean isZPath = false;
	private boolean isPauseCar = false;
	@Override
	protected void doPressButton(ImageButton btn, PointF pt) {
		super.doPressButton(btn, pt);
		
		// Buttons with isNotNeedSend are handled here and in doReleaseButton; all other buttons
		// send their cmd on press.
		if(btn.isNotNeedSend){
			if(btn.cmd.equals("car_fb")){
				isF = false;
				isB = false;
				// The direction latches are cleared so the next zone decision is sent again; a
				// devition of half the ball height centres the ball on the finger, e.g. with
				// height 60 a touch at y 400 puts the top at 370.
				devition = btn.rect.height() / 2F;
				//normal press
				doMoveButton(btn, pt);
			}else if(btn.cmd.equals("car.speed.ball")){
				devition_speed = pt.x - btn.rect.left;
			}else if(btn.cmd.equals("car_lr")){
				isR = false;
				isL = false;
				devition_lr = btn.rect.width() / 2F;
				doMoveButton(btn, pt);
			}else if(btn.cmd.equals("video")){
			}
		}else{
			// An empty cmd returns before the vibration, so such a press gives no feedback.
			if("".equals(btn.cmd)){
				return;
			}
			sendCMD(btn.cmd);
		}
		Vibrator vibrator = (Vibrator) getContext().getSystemService(
				  Context.VIBRATOR_SERVICE);
		if(vibrator != null){
			// The pattern waits 10 ms, vibrates 30 ms, waits 10 ms and vibrates 30 ms; -1 means no
			// repeat.
			vibrator.vibrate(new long[]{10,30,10,30}, -1);  
		}
	}
    //////////////////////////////////////////////////
    //////////按下的时候就要咋整///////////////////////////
    //////////////////////////////////////////////////
	
    
    /////////////////////////////////////////////////////
    ///////////////松开的时候就要咋整////////////////////////
    /////////////////////////////////////////////////////
	private String fbCmdTemp = "";
	/**
	 * fbCmdTemp and lrCmdTemp hold the last direction sent on each axis and are "" when centred,
	 * so after "1020" the other axis's command can be sent again.
	 */
	private String lrCmdTemp = "";
	/**
	 * Trim in degrees, in steps of 5 from -60 to 60; it also rotates the trim sign in draw.
	 */
	private float angle = 0;
	/**
	 * Battery fraction from 0 to 1, set by setPower and read by draw.
	 */
	private float pwV = 0;
	@Override
	protected void doReleaseButton(ImageButton btn, PointF pt) {
		super.doReleaseButton(btn, pt);
		// Local actions run on release rather than on press.
		if(btn.isNotNeedSend){
			if(btn.cmd.equals("btntrimleft")){
				//ImageButton left
				angle -= 5;
				if(angle <= -60){
					angle = -60;
				}
				// The trim character is angle/5 + 25, which covers codes 13 to 37; e.g. angle -10
				// gives -2 + 25 = 23, and angle 0 gives 25.
				String trimCmd = String.format("t%c", (char)((angle/5F) + 25));
				sendCMD(trimCmd);
				Log.i("Release" , "Trim Command:" + trimCmd);
            }
			if(btn.cmd.equals("btntrimright")){
				//ImageButton right
                angle += 5;
                if(angle >= 60){
                	angle = 60;
                }
                String trimCmd = String.format("t%c", (char)((angle/5F) + 25));
                sendCMD(trimCmd);
                Log.i("Release" , "Trim Command:" + trimCmd);
			}
			if(btn.cmd.equals("car_fb")){
				Log.i("Release" , "Front Back");
				// The ball is centred again and "1020" is sent; then the other axis's held command
				// is resent, so if lrCmdTemp is "1221", releasing car_fb sends "1020" and then
				// "1221".
				btn.resetRect();
				sendCMD("1020");
				fbCmdTemp = "";
				if(!lrCmdTemp.equals("")){
					sendCMD(lrCmdTemp);
				}
			}
			if(btn.cmd.equals("car_lr")){
				Log.i("Release" , "Left right");
				btn.resetRect();
				lrCmdTemp = "";
				sendCMD("1020");
				if(!fbCmdTemp.equals("")){
					sendCMD(fbCmdTemp);
				}
			}
			if (btn.cmd.equals("photo")) {
				// With no video frame, nothing is saved.
				if(curBm2 == null){
					return;
				}
				try {
					String path = Singleton.SAVE_ROOT_PATH;
					File folder = new File(path);
					// A folder that cannot be created throws into the catch below, so no file,
					// toast or scan follows.
					if (!folder.exists() && !folder.mkdirs()) {
						throw new Exception("Create Failed");
					}
					
					String file = path + CommonHelper.getPhotoName();
					try (FileOutputStream fout = new FileOutputStream(file)) {
						// JPEG at quality 90; the try-with-resources block closes the stream even
						// if compressing fails.
						curBm2.compress(Bitmap.CompressFormat.JPEG, 90,fout);
						fout.flush();
					}
					
                    Toast.makeText(getContext(), "Saved the photo to [" + path + "]", Toast.LENGTH_SHORT)
                            .show();
                    // The bitmap is also added to the system image store under a fixed title,
                    // apart from the file written above.
                    MediaStore.Images.Media.insertImage(getContext().getContentResolver(), curBm2,
							"HAPPY CaW", "");
					// The saved file is scanned once the connection is up.
					scanPath = file;
					msc.connect();

				}  catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (btn.cmd.equals("video")) {
				// The toggle comes first, so isPress true means a recording has just been
				// requested.
				btn.isPress = !btn.isPress;
				if(mIn == null){
					return;
				}
				if (btn.isPress) {
					try {
						String path = Singleton.SAVE_ROOT_PATH;
						File folder = new File(path);
						if (!folder.exists() && !folder.mkdirs()) {
							throw new Exception("Create Failed");
						}
						mIn.startVideo(path + CommonHelper.getVideoName());
					}  catch (Exception e) {
						e.printStackTrace();
						// Nothing is recording, so the next press starts again.
						btn.isPress = false;
					}
				} else {
					// Stopping always shows the save toast, whether or not a file was written.
					mIn.stopVideo();
                    Toast.makeText(getContext(), "Saved the video to [" + Singleton.SAVE_ROOT_PATH + "]",
                            Toast.LENGTH_SHORT).show();
				}
			}
			if(btn.cmd.equals("ctrl")){
				// doMoveButton checks isEnableControl, so while control is off the balls stay
				// still; both are centred again and "1020" is sent.
				btn.isPress = !btn.isPress;
				isEnableControl = btn.isPress;
				getButton("car_fb").resetRect();
				getButton("car_lr").resetRect();
				sendCMD("1020");
			}
			if(btn.cmd.equals("gsensor")){
				btn.isPress = !btn.isPress;
				isEnabelGsensor = btn.isPress;
				// Forgets the tilt's directions, so the other stick does not send them again.
				fbCmdTemp = "";
				lrCmdTemp = "";
				getButton("car_fb").resetRect();
				getButton("car_lr").resetRect();
				sendCMD("1020");
			}if(btn.cmd.equals("trun_round")){
				// isTurnRound is read by draw and by controlByGSensor.
				isTurnRound = !isTurnRound;
			}
			if(btn.cmd.equals("review")){
				// isPlay is cleared before ReviewActivity is started.
				isPlay = false;
				Intent in = new Intent(getContext() , ReviewActivity.class);
				getContext().startActivity(in);
			}
		}else{
			// For example, releasing camera up sends "30"; an empty cancelCmd sends nothing.
			if("".equals(btn.cancelCmd)){
				return;
			}
			sendCMD(btn.cancelCmd);
		}	
	}
	
    ///////////////////////////////////////////////////////
    ///////////////松开的时候就要咋整//////////////////////////
    ///////////////////////////////////////////////////////
	
	
    @Override
    protected void doMoveButton(ImageButton btn, PointF pt) {
        // Touch and tilt both pass through here, so turning control off also stops the g-sensor
        // from moving the balls.
        if(!isEnableControl){
            return;
        }
        if(!btn.isSlide){
            return;
        }
        
        //触点在滑动区域外10点以内时才移动按钮
        if(btn.cmd.equals("car_fb")){
        	float touchY = pt.y;
        	RectF range = getButton("car_range_fb").getRect();
        	
        	float btnH = btn.rect.height();
        	// The ball follows only while the touch is within 10 px of the range on its axis; e.g.
        	// with range 300 to 500, ball height 60 and devition 30, a touch at 320 gives top 290,
        	// which is clamped to 300, and a touch at 480 gives 450, which is clamped to 440.
        	if(touchY >= range.top - 10 && touchY <= range.bottom + 10){
        		btn.rect.top = touchY - devition;
        		
        		if(btn.rect.top < range.top){
        			btn.rect.top = range.top;
        		}
        		if(btn.rect.top > range.bottom - btnH){
        			btn.rect.top = range.bottom - btnH;
        		}
        		//bottom
        		btn.rect.bottom = btn.rect.top + btnH;
        	}
        }
        
        if(btn.cmd.equals("car_lr")){
            
            float touchX = pt.x;
            RectF range = getButton("car_range_lr").getRect();
            float btnW = btn.rect.width();
            if(touchX >= range.left - 10 && touchX <= range.right + 10){
                btn.rect.left = touchX - devition_lr;
                
                if(btn.rect.left < range.left){
                    btn.rect.left = range.left;
                }
                if(btn.rect.left > range.right - btnW){
                    btn.rect.left = range.right - btnW;
                }
                //right
                btn.rect.right = btn.rect.left + btnW;
            }
        }
        
        ////////modify car direction by cur button pos
        doMoveControl(btn);
    }
    
    /**
     * The latches make each direction command go out once on entering its zone, not on every move.
     */
    private boolean isF = false;
    private boolean isB = false;
    
    private boolean isR = false;
    private boolean isL = false;
    private void doMoveControl(ImageButton btn){
        if(btn.cmd.equals("car_fb")){
            RectF rect = getButton("car_range_fb").getRect();
            // maxH is the ball's travel and curH is the gap between the bottoms; e.g. range 200
            // and ball 50 give maxH 150, so the zones are above 90, below 60 and 60 to 90.
            float maxH = rect.height() - btn.getRect().height();
            float curH = Math.abs( btn.getRect().bottom - rect.bottom );
            // Changes of 3 px or less from the last decision are ignored, which cuts repeated
            // sends from finger jitter.
            if( Math.abs(curH - fbPrePos) <= 3){
            	//一定范围内不变更
            	return;
            }else{
            	fbPrePos = curH;
            }
            
            // A ball in the upper 40% of its travel sends "1121", and one in the lower 40% sends
            // "1222".
            if(curH > maxH * 6 / 10 && !isF){
            	fbCmdTemp = "1121";
                sendCMD("1121");
                isF = true;
            }else if(curH < maxH * 4 / 10 && !isB){
            	fbCmdTemp = "1222";
                sendCMD("1222");
                isB = true;
            }        
            
            // In the middle band the latches are cleared, "1020" is sent, and any held left-right
            // command is sent again.
            if(curH <= maxH * 6 / 10 && curH >= maxH * 4 / 10){
                isF = false;
                isB = false;
                sendCMD("1020");
                fbCmdTemp = "";
                if(!lrCmdTemp.equals("")){
                	sendCMD(lrCmdTemp);
                }
            }
        }
        if(btn.cmd.equals("car_lr")){
                RectF rect = getButton("car_range_lr").getRect();
                float maxW = rect.width() - btn.getRect().width();
                // curW is measured from the right edge, so a larger value means the ball is
                // farther left: above 60% sends "1221", and below 40% sends "1122".
                float curW = Math.abs( btn.getRect().right - rect.right );
                if( Math.abs(curW - lrPrePos) <= 3){
                	//一定范围内不变更
                	return;
                }else{
                	lrPrePos = curW;
                }
                
                if(curW > maxW * 6 / 10 && !isL){
                    isL = true;
                    lrCmdTemp = "1221";
                    sendCMD("1221");
                }else if(curW < maxW * 4 / 10 && !isR){
                    isR = true;
                    lrCmdTemp = "1122";
                    sendCMD("1122");
                }
            
            if(curW <= maxW * 6 / 10 && curW >= maxW * 4 / 10){
                isR = false;
                isL = false;
                lrCmdTemp = "";
                sendCMD("1020");
                if(!fbCmdTemp.equals("")){
                	sendCMD(fbCmdTemp);
                }
            }
        }
    }

    @Override
    public void connectLEDON(){
        super.connectLEDON();
        // The null check covers a call that comes before the buttons are loaded.
        ImageButton btn = getButton("wifi");
        if(btn != null){
            btn.isShow = true;
        }
    }
    @Override
    public void connectLEDOFF(){
        super.connectLEDOFF();
        ImageButton btn = getButton("wifi");
        if(btn != null){
            btn.isShow = false;
        }
    }
    @Override
    public boolean pauseChecking(){
    	// "1020" is sent, then the thread sleeps 50 ms before the base pauseChecking runs.
    	sendCMD("1020");
        try {
			Thread.sleep(50);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
    	return super.pauseChecking();
    }
    
    /**
     * 只支持x , y轴
     */
    @Override
    public void controlByGSensor(float x , float y , float z){
    	// The base class sees every reading, even while the g-sensor control is off.
    	super.controlByGSensor(x, y, z);
    	if(!isEnabelGsensor){
    		return;
    	}
    	
    	// Readings are compared with a baseline of x 3 and y 0; a difference of 2 or more moves a
    	// ball.
    	ix = 3F;
    	iy = 0F;
    	
      //按钮在整个空间的长度
      devition = 0;
      // With devition at 0, the point passed to doMoveButton becomes the ball's top or left
      // directly; fbY and lrX are half the travel, e.g. range 200 and ball 50 give 75.
      devition_lr = 0;

      int fbY = (int) (getButton("car_range_fb").rect.height() - getButton("car_fb").rect.height()) / 2;
      int lrX = (int) (getButton("car_range_lr").rect.width() - getButton("car_lr").rect.width()) / 2;

    	//带翻转效果
        if(isTurnRound){
            // With the screen turned round, the tilt is mirrored so the balls still follow the
            // visible layout.
            x *= -1;
            y *= -1;
        }
    	
    	// For example, x 5.5 gives 2.5, which is at least 2, so the ball top goes to orgRect.top +
    	// fbY; readings between 1 and 5 put it back at orgRect.top.
    	if(x - ix >= 2){
    		ImageButton fb = getButton("car_fb");
      		doMoveButton(fb, new PointF(fb.orgRect.left, fb.orgRect.top + fbY));
    	}else if(x - ix <= -2){
    		ImageButton fb = getButton("car_fb");
       		doMoveButton(fb, new PointF(fb.orgRect.left, fb.orgRect.top - fbY));
    	}else{
      		ImageButton fb = getButton("car_fb");
      		doMoveButton(fb, new PointF(fb.orgRect.left, fb.orgRect.top));
    	}
    	
    	// y 2 or more moves the left-right ball lrX right of its start, y -2 or less moves it lrX
    	// left, and anything between centres it.
    	if(y - iy >= 2){
    		ImageButton lr = getButton("car_lr");
    		doMoveButton(lr , new PointF(lr.orgRect.left + lrX, lr.orgRect.top));
    	}else if(y - iy <= -2){
    		ImageButton lr = getButton("car_lr");
    		doMoveButton(lr , new PointF(lr.orgRect.left - lrX, lr.orgRect.top));
    	}else{
    		ImageButton lr = getButton("car_lr");
    		doMoveButton(lr , new PointF(lr.orgRect.left, lr.orgRect.top));
    	}
    }
    
    
    /**
     * A null or empty value, or one containing "s", is ignored, and a parse error is swallowed; in
     * each case pwV keeps its last value.
     */
    public void setPower(String value){
    	try{
    		if(value == null){
    			return;
    		}
    		if(value.length() <= 0){
    			return;
    		}
    		if(value.contains("s")){
    			return;
    		}
    		int pw = Integer.parseInt(value);
    		// Raw 0-1024 reading. For example, 400 gives 3.594 volts and 32.6 percent, so pwV is 0.326.
    		// Readings up to about 367 show empty and readings from about 468 show full, capped at
    		// 99.9%.
    		float volts = pw * 4.6F / 1024F * 2F;
    		float percent = (volts - 3.3F) * 100F / (4.2F - 3.3F);
    		if(percent >= 100F){
    			percent = 99.9F;
    		}
    		if(percent <= 0F){
    			percent = 0F;
    		}
    		if(percent < 0 || percent > 100){
    			return;
    		}
    		pwV = percent / 100F;
    	}catch(Exception e){
    	}
    }


}
