package com.leo.jg270.Controler.common;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;

/**
 * A button drawn on a BaseImageView. cmd is sent on press and cancelCmd on release, unless
 * isNotNeedSend says the view handles the button itself. BaseImageView loads the images and places
 * the rect once it knows its size.
 */
public class ImageButton {
	public String cmd = "";
	public String cancelCmd = "";
	public boolean isNotNeedSend;
	public boolean isShow;
	public boolean isPress;
	public int style;
	public boolean isSlide;
	public boolean isOnlyShow;
	public RectF rect = new RectF();
	public RectF orgRect = new RectF();
	public Bitmap downBmp;
	public Bitmap upBmp;

	// Drawn while isShow (downBmp) and while not (upBmp); -1 means no image.
	int mainResId;
	int clickedResId;
	// When set, downBmp comes from this file in the app's assets instead of mainResId.
	String asserPath;
	// Top-left corner as fractions of the view's width and height.
	PointF pos;
	// With useScreenSize the images are scaled to these fractions of the view's size.
	ScaleSizeF size;
	boolean useScreenSize;

	public ImageButton(int mainResId, int clickedResId, String mainPicName, String clickedPicName, PointF pos, boolean state) {
		this(mainResId, clickedResId, mainPicName, clickedPicName, pos, null, state, false, false);
	}

	public ImageButton(int mainResId, int clickedResId, String mainPicName, String clickedPicName, PointF pos, boolean state, int style) {
		this(mainResId, clickedResId, mainPicName, clickedPicName, pos, state);
		this.style = style;
	}

	/**
	 * drawOrder is not kept: the list order is the draw order. Without useScreenSize the button
	 * keeps the natural size of its image.
	 */
	public ImageButton(int mResId, int cResId, String mPicName, String cPicName, PointF pos, ScaleSizeF iSize, boolean state, boolean initState, int drawOrder) {
		this(mResId, cResId, mPicName, cPicName, pos, iSize, state, initState, false);
	}

	public ImageButton(int mResId, int cResId, String mPicName, String cPicName, PointF pos, ScaleSizeF iSize, boolean state, boolean initState, boolean useScreenSize) {
		this.mainResId = mResId;
		this.clickedResId = cResId;
		this.cmd = mPicName;
		this.cancelCmd = cPicName;
		this.pos = pos;
		this.size = iSize;
		this.isNotNeedSend = state;
		this.isShow = initState;
		this.useScreenSize = useScreenSize;
	}

	/**
	 * A one-image button: drawn only while isShow.
	 */
	public ImageButton(int cResId, String cPicName, PointF pos, boolean state) {
		this(cResId, cPicName, pos, state, false);
	}

	public ImageButton(int resId, String picName, String asserPath, PointF pos, boolean initState) {
		this(resId, -1, picName, picName, pos, null, false, initState, false);
		this.asserPath = asserPath;
	}

	public ImageButton(int resId, String picName, String asserPath, PointF pos) {
		this(resId, picName, asserPath, pos, false);
	}

	public ImageButton(int cResId, String cPicName, PointF pos, boolean state, boolean initState) {
		this(cResId, -1, cPicName, cPicName, pos, null, state, initState, false);
	}

	public ImageButton(int cResId, String cPicName, PointF pos, boolean state, boolean initState, boolean pressState) {
		this(cResId, cPicName, pos, state, initState);
		this.isPress = pressState;
	}

	public RectF getRect() {
		return rect;
	}

	/**
	 * Moves the button back to where the images were loaded.
	 */
	public void resetRect() {
		rect.set(orgRect);
	}
}
