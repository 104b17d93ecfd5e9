/*
 * Passes each constructor overload's arguments unchanged to the matching ImageButton constructor,
 * and adds only a parent reference.
 */
package com.leo.jg270.Controler.common;

import android.graphics.PointF;

public class ChildImageButton extends ImageButton {

	/**
	 * The overloads differ only in which ImageButton constructor receives the call; any defaults
	 * or loading happen there.
	 */
	public ChildImageButton(int mainResId, int clickedResId,
			String mainPicName, String clickedPicName, PointF pos, boolean state) {
		super(mainResId, clickedResId, mainPicName, clickedPicName, pos, state);
	}

	public ChildImageButton(int mResId, int cResId, String mPicName,
			String cPicName, PointF pos, ScaleSizeF iSize, boolean state,
			boolean initState, int drawOrder) {
		super(mResId, cResId, mPicName, cPicName, pos, iSize, state, initState, drawOrder);
	}
	public ChildImageButton(int mResId, int cResId, String mPicName,
			String cPicName, PointF pos, ScaleSizeF iSize, boolean state,
			boolean initState, boolean useScreenSize) {
		super(mResId, cResId, mPicName, cPicName, pos, iSize, state, initState, useScreenSize);
	}
	public ChildImageButton(int cResId, String cPicName, PointF pos, boolean state) {
		super(cResId, cPicName, pos, state);
	}

	public ChildImageButton(int resId, String picName, String asserPath,
			PointF pos, boolean initState) {
		super(resId, picName, asserPath, pos, initState);
	}

	public ChildImageButton(int resId, String picName, String asserPath,
			PointF pos) {
		super(resId, picName, asserPath, pos);
	}

	public ChildImageButton(int cResId, String cPicName, PointF pos, boolean state,
			boolean initState) {
		super(cResId, cPicName, pos, state, initState);
	}

	public ChildImageButton(int cResId, String cPicName, PointF pos, boolean state,
			boolean initState, boolean pressState) {
		super(cResId, cPicName, pos, state, initState, pressState);
	}
	/**
	 * Null until setParent is called or the field is assigned directly; nothing in this class
	 * reads it, so callers must make the link from child to parent.
	 */
	public ImageButton parent;
	/**
	 * Replaces any earlier parent; passing null clears it.
	 */
	public void setParent(ImageButton parent){
		this.parent = parent;
	}
}
