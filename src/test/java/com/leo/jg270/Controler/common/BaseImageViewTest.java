/*
 * Builds BaseImageView as an anonymous subclass with three buttons and a test background. The
 * subclass logs each button move and counts draws instead of painting. Each test then drives the
 * view with real MotionEvents or surface callbacks. The first test checks button rectangles
 * against the 800×480 layout and follows each pointer's button through down, move and up. The
 * second checks that bitmaps are reloaded and that the drawing thread stops.
 */
package com.leo.jg270.Controler.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.chip.imini.R;
import com.leo.jg270.Singleton;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Rules of BaseImageView that the car views rest on, with buttons laid out as the RC view does. */
@RunWith(RobolectricTestRunner.class)
public class BaseImageViewTest {
	/**
	 * One entry per doMoveButton call, in the form "cmd x,y" with the coordinates cut to whole
	 * pixels, so one string comparison shows which button got which move.
	 */
	private List<String> moves = new ArrayList<String>();
	/**
	 * It is volatile because the view's drawing thread increments it while the test thread polls
	 * it.
	 */
	private volatile int draws;
	private BaseImageView view;

	@Before
	public void setUp() {
		view = new BaseImageView(RuntimeEnvironment.getApplication()) {
			protected void doBeforeLoadImage(int w, int h) {
				bmBtns.add(new ImageButton(R.drawable.ctrlrange_l, -1, "range", "range", new PointF(0.05f, 0.5f),
						new ScaleSizeF(0.25f, 0.4f), true, true, true));
				bmBtns.add(new ImageButton(R.drawable.ctrlball_l, R.drawable.ctrlball_l, "ball", "ball", new PointF(0.1f, 0.6f), true));
				bmBtns.add(new ImageButton(R.drawable.btngo2, R.drawable.btngo, "go", "go", new PointF(0.5f, 0.5f), true));
				backImageID = R.drawable.selectbackpage;
			}
			protected void doMoveButton(ImageButton b, PointF p) {
				moves.add(b.cmd + " " + (int) p.x + "," + (int) p.y);
			}
			public void draw() {
				draws++;
			}
		};
		// Laying out at 800×480 sizes the buttons from their fractions. For example, range at
		// (0.05, 0.5) with size (0.25, 0.4) becomes left 40, top 240, and 200×192, giving the
		// rectangle asserted below.
		view.layout(0, 0, 800, 480);
	}

	/**
	 * Placement, two fingers each keeping their button, a -1 button staying shown, and the
	 * half-turned screen.
	 */
	@Test
	public void touchesGoToEachFingersButton() {
		assertEquals(800, Singleton.screenW);
		assertEquals(new RectF(40, 240, 240, 432), view.getButton("range").rect);
		assertEquals(200, view.getButton("range").downBmp.getWidth());
		assertEquals(new RectF(80, 288, 160, 412), view.getButton("ball").rect);
		ImageButton ball = view.getButton("ball"), go = view.getButton("go"), range = view.getButton("range");
		// The point (100,300) lies inside both ball (80–160, 288–412) and range, and ball is the
		// button that gets it. The second finger goes down at (450,280) on go.
		touch(MotionEvent.ACTION_DOWN, 100, 300);
		touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 100, 300, 450, 280);
		assertTrue(ball.isShow && go.isShow);
		// Finger 1 is now at (700,100), outside go, yet the log shows go receiving that move. A
		// finger keeps the button it pressed rather than being hit-tested again.
		touch(MotionEvent.ACTION_MOVE, 110, 350, 700, 100);
		// Lifting pointer index 1 releases only go, while ball stays held by finger 0.
		touch(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 110, 350, 700, 100);
		assertFalse(go.isShow);
		assertTrue(ball.isShow);
		touch(MotionEvent.ACTION_UP, 110, 350);
		assertFalse(ball.isShow);
		touch(MotionEvent.ACTION_DOWN, 50, 420);
		touch(MotionEvent.ACTION_UP, 50, 420);
		assertTrue(range.isShow);
		// With the screen half-turned, (350,200) is mirrored to (800−350, 480−200) = (450,280),
		// the point that pressed go before. The later move to (100,380) is logged as go 700,100
		// for the same reason.
		view.isTurnRound = true;
		touch(MotionEvent.ACTION_DOWN, 350, 200);
		assertTrue(go.isShow);
		touch(MotionEvent.ACTION_MOVE, 100, 380);
		assertEquals("[ball 110,350, go 700,100, go 700,100]", moves.toString());
	}

	/**
	 * Recycled images load again with the next surface, whose thread redraws until the surface is
	 * destroyed.
	 */
	@Test
	public void nextSurfaceReloadsAndRedrawsUntilDestroyed() throws Exception {
		view.recycleBitmap();
		assertTrue(view.getButton("ball").upBmp.isRecycled());
		// The callback the view registered on its holder, called directly to act like the platform
		// creating and destroying the surface.
		SurfaceHolder.Callback cb = shadowOf(view).getFakeSurfaceHolder().getCallbacks().iterator().next();
		cb.surfaceCreated(view.getHolder());
		assertFalse(view.getButton("ball").upBmp.isRecycled() || view.backBmp.isRecycled());
		// Waits up to two seconds for two draws, which shows the thread started by surfaceCreated
		// is redrawing in a loop.
		for (long end = System.currentTimeMillis() + 2000; draws < 2 && System.currentTimeMillis() < end;)
			Thread.sleep(10);
		cb.surfaceDestroyed(view.getHolder());
		// After the destroy call a first pause lets the thread finish a pass it is in. The count
		// must then stay the same across a second pause.
		Thread.sleep(100);
		int n = draws;
		Thread.sleep(100);
		assertEquals(n, draws);
		assertTrue(n >= 2);
	}

	/**
	 * Coordinates come in x,y pairs, one pair per pointer, and each pointer's id equals its index,
	 * so id 1 is always the second pair.
	 */
	private void touch(int action, float... xy) {
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			pp[i] = new MotionEvent.PointerProperties();
			pp[i].id = i;
			pc[i] = new MotionEvent.PointerCoords();
			pc[i].x = xy[2 * i];
			pc[i].y = xy[2 * i + 1];
		}
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, n, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
	}
}
