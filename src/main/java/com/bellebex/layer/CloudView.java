/*
 * Draws one cloud bitmap drifting left to right across a view sized to the screen minus a 25 dp
 * strip. A Handler message loop drives it. Message 1 moves the cloud and redraws every delay ms
 * while islive holds. Message 2 arms a timer, and message 3 ends the loop after life minutes.
 * Attaching the view starts both messages, and detaching cancels pending frame ticks.
 */
package com.bellebex.layer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.util.Random;

public class CloudView extends View{
	private Random random;
	private int screenW, screenH;
	private boolean islive;
	private Cloud mCloud;
	private double density;
	private int smoothL, heavyL, delay, life;
	private final Bitmap cloudlight;

	/**
	 * For example, with life 5 message 3 arrives 300000 ms after attach. From then on message 1 no
	 * longer reposts itself, and the cloud stays where it last was.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1 && islive) {
				updateDisplay();
				Message m = obtainMessage(1);
				sendMessageDelayed(m, delay);
			} else if (msg.what == 2) {
				Message me = obtainMessage(3);
				sendMessageDelayed(me, 60000L * life);
			} else if (msg.what == 3) {
				islive = false;
			}
		}

	};

	public CloudView(Context context, int screenWidth, int screenHeight, double screenDensity, int smoothLevel, int heavyLevel, int inlife) {
		super(context);
		life = inlife;
		islive = true;
		screenW = screenWidth;
		density = screenDensity;
		// Removes a 25 dp strip from the height. At density 1.5 that is 37.5, rounded to 38, so an
		// 800-pixel screen gives 762.
		screenH = (int) (screenHeight - Math.round(density*25));
		smoothL = smoothLevel;
		// Smooth level 0 redraws every 125 ms and any other level every 166 ms.
		if (smoothL == 0) {
			delay = 125;
		} else {
			delay = 166;
		}
		heavyL = heavyLevel;
		setFocusable(false);
		random = new Random();
		cloudlight = BitmapFactory.decodeResource(context.getResources(), R.drawable.cloud);
		init();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		mHandler.sendEmptyMessage(1);
		mHandler.sendEmptyMessage(2);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Only frame ticks are removed. A queued lifetime message 3 stays pending.
		mHandler.removeMessages(1);
	}

	@Override
	protected void onMeasure(int width, int height) {
		// Ignores the parent's measure specs and takes the size given to the constructor.
		setMeasuredDimension(screenW, screenH);
	}

	@Override
	protected void onDraw(Canvas c) {
		c.drawBitmap(mCloud.getBitmap(), mCloud.getX(), mCloud.getY(), null);
	}

	private void updateDisplay() {
		mCloud.update();
		invalidate();
	}

	private void init() {
		mCloud = new Cloud(0, screenW, screenH, smoothL, random, density);
	}

	private class Cloud {
		private int x;
		private int y;
		private int smooth;
		private int cloudLength;
		private int speedx;
		private int speedy;
		private int type;
		private int screenW;
		private int screenH;
		private Random random;
		private double cloudDensity;

		public Cloud(int inputtype, int screenw, int screenh, int smoothlevel, Random inputrandom, double inputDensity) {
			type = inputtype;
			random = inputrandom;
			smooth = smoothlevel;
			screenW = screenw;
			screenH = screenh;
			cloudDensity=inputDensity;
			reset();
		}

		public void reset() {
			cloudLength = getBitmap().getWidth();
			// x starts between -cloudLength and screenW/4 - cloudLength - 1, so the cloud enters
			// from beyond the left edge. y lies between 10 and screenH/10 + 9. nextInt needs a
			// positive bound, so screenW must be at least 4 and screenH at least 10.
			x = random.nextInt(screenW / 4) - cloudLength;
			y = random.nextInt(screenH/10)+10;
			// Level 0 picks 6 to 9 px per tick and level 1 a fixed 6. Other levels keep the
			// previous speedx, which is 0 on the first reset.
			if (smooth == 0) {
				speedx = random.nextInt(4) + 6;
			} else if (smooth == 1) {
				speedx = 6;
			}
		}

		public Bitmap getBitmap() {
			if (type == 0) {
				return cloudlight;
			} else {
				return cloudlight;
			}
		}

		public int getX() {
			return x;
		}

		public int getY() {
			return y;
		}

		public int getType() {
			return type;
		}

		public void update() {
			x += speedx;
			// With screenW 480, the cloud restarts once x passes 384.
			if (x > Math.round(screenW * 0.8)) {
				reset();
			}
		}
	}
}
