package com.leo.jg270.Controler.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.leo.jg270.Singleton;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The base of the button screens. Subclasses add their buttons in doBeforeLoadImage; this class
 * loads and places them once the view has its size, redraws them while the surface lives and hands
 * each finger's touches to the button under it.
 */
public class BaseImageView extends SurfaceView implements SurfaceHolder.Callback {
	protected List<ImageButton> bmBtns = new ArrayList<ImageButton>();
	protected Canvas canvas;
	protected SurfaceHolder sfh;
	protected Paint paint = new Paint();
	protected Bitmap backBmp;
	protected int backImageID = -1;
	protected boolean isTurnRound = false;

	// The button each finger went down on, by pointer id, so both sticks can be held at once.
	private Map<Integer, ImageButton> touchBtns = new HashMap<Integer, ImageButton>();
	private boolean isRecycled = false;
	// The redraw loop runs while it is the current drawThread; surfaceDestroyed clears it.
	private volatile Thread drawThread = null;

	public BaseImageView(Context context) {
		super(context);
		sfh = getHolder();
		sfh.addCallback(this);
	}

	public BaseImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		sfh = getHolder();
		sfh.addCallback(this);
	}

	protected void doBeforeLoadImage(int w, int h) {}
	protected void doAfterLoadImage(int w, int h) {}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		loadImage(w, h);
	}

	/**
	 * Rebuilds the buttons: each is placed at its pos and takes the natural size of its image, or
	 * with useScreenSize its fraction of the view's size.
	 */
	private void loadImage(int w, int h) {
		Singleton.screenW = w;
		Singleton.screenH = h;
		bmBtns.clear();
		doBeforeLoadImage(w, h);
		backBmp = scale(decode(null, backImageID), w, h);
		for (ImageButton btn : bmBtns) {
			btn.downBmp = decode(btn.asserPath, btn.mainResId);
			btn.upBmp = decode(null, btn.clickedResId);
			if (btn.useScreenSize) {
				btn.downBmp = scale(btn.downBmp, w * btn.size.width, h * btn.size.height);
				btn.upBmp = scale(btn.upBmp, w * btn.size.width, h * btn.size.height);
			}
			btn.rect.set(w * btn.pos.x, h * btn.pos.y, w * btn.pos.x + btn.downBmp.getWidth(),
					h * btn.pos.y + btn.downBmp.getHeight());
			btn.orgRect.set(btn.rect);
		}
		isRecycled = false;
		doAfterLoadImage(w, h);
	}

	private Bitmap decode(String asserPath, int resId) {
		if (asserPath != null) {
			try {
				return BitmapFactory.decodeStream(getContext().getAssets().open(asserPath));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return resId == -1 ? null : BitmapFactory.decodeResource(getResources(), resId);
	}

	private Bitmap scale(Bitmap bm, float w, float h) {
		return bm == null ? null : Bitmap.createScaledBitmap(bm, (int) w, (int) h, true);
	}

	/**
	 * 绘图: the background and every button. A style 1 button shows its first image while isPress,
	 * any other while isShow; otherwise its second image, if it has one.
	 */
	public void draw() {
		try {
			canvas = sfh.lockCanvas();
			if (isTurnRound) {
				canvas.rotate(180, canvas.getWidth() / 2, canvas.getHeight() / 2);
			}
			canvas.drawColor(Color.BLACK);
			if (backBmp != null) {
				canvas.drawBitmap(backBmp, 0, 0, paint);
			}
			for (int i = 0; i < bmBtns.size(); i++) {
				ImageButton btn = bmBtns.get(i);
				Bitmap bm = (btn.style == 1 ? btn.isPress : btn.isShow) ? btn.downBmp : btn.upBmp;
				if (bm != null) {
					canvas.drawBitmap(bm, btn.rect.left, btn.rect.top, paint);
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

	/**
	 * A pressed button shows its first image; one made without a second image stays as it is.
	 */
	protected void doPressButton(ImageButton button, PointF pos) {
		if (button.clickedResId != -1) {
			button.isShow = true;
		}
	}

	protected void doMoveButton(ImageButton button, PointF pos) {}

	/**
	 * A released button shows its second image; one made without it stays as it is.
	 */
	protected void doReleaseButton(ImageButton button, PointF pos) {
		if (button.clickedResId != -1) {
			button.isShow = false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int index = event.getActionIndex();
		int id = event.getPointerId(index);
		ImageButton btn;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			PointF pt = getPoint(event, index);
			btn = getButton(pt.x, pt.y);
			if (btn != null) {
				touchBtns.put(id, btn);
				doPressButton(btn, pt);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			for (int i = 0; i < event.getPointerCount(); i++) {
				btn = touchBtns.get(event.getPointerId(i));
				if (btn != null) {
					doMoveButton(btn, getPoint(event, i));
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			btn = touchBtns.remove(id);
			if (btn != null) {
				doReleaseButton(btn, getPoint(event, index));
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			// Every finger still down lets go of its button.
			for (int i = 0; i < event.getPointerCount(); i++) {
				btn = touchBtns.remove(event.getPointerId(i));
				if (btn != null) {
					doReleaseButton(btn, getPoint(event, i));
				}
			}
			break;
		}
		return true;
	}

	/**
	 * The touch point in button coordinates: on a half-turned screen it is turned about the centre.
	 */
	private PointF getPoint(MotionEvent event, int index) {
		float x = event.getX(index);
		float y = event.getY(index);
		if (isTurnRound) {
			return new PointF(getWidth() - x, getHeight() - y);
		}
		return new PointF(x, y);
	}

	/**
	 * 获取点击的按钮: the last one in the list (drawn on top) under the point; display-only
	 * buttons never take a touch.
	 */
	public ImageButton getButton(float x, float y) {
		for (int i = bmBtns.size() - 1; i >= 0; i--) {
			ImageButton btn = bmBtns.get(i);
			if (!btn.isOnlyShow && btn.getRect().contains(x, y)) {
				return btn;
			}
		}
		return null;
	}

	public ImageButton getButton(String cmd) {
		for (ImageButton btn : bmBtns) {
			if (btn.cmd.equals(cmd)) {
				return btn;
			}
		}
		return null;
	}

	/**
	 * 释放图片: the buttons stay; their images load again with the next surface.
	 */
	public void recycleBitmap() {
		recycle(backBmp);
		for (ImageButton btn : bmBtns) {
			recycle(btn.downBmp);
			recycle(btn.upBmp);
		}
		isRecycled = true;
	}

	private void recycle(Bitmap bm) {
		if (bm != null) {
			bm.recycle();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (isRecycled) {
			loadImage(getWidth(), getHeight());
		}
		drawThread = new Thread() {
			@Override
			public void run() {
				while (drawThread == this) {
					draw();
					try {
						Thread.sleep(30);
					} catch (InterruptedException e) {
					}
				}
			}
		};
		drawThread.start();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (isRecycled) {
			loadImage(getWidth(), getHeight());
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		drawThread = null;
	}
}
