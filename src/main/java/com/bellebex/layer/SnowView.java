/*
 * Draws snowflake bitmaps that fall and drift sideways, driven by the same handler messages as the
 * rain layer: message 1 moves every flake and reposts itself every delay ms, message 2 schedules
 * message 3, which after life minutes clears islive and ends the loop. The constructor loads one
 * bitmap set and builds the flakes through init; each Drop shares the view's Random and respawns
 * near the top once it leaves the bounds.
 */
package com.bellebex.layer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.util.ArrayList;
import java.util.Random;

public class SnowView extends View
{
	private int smoothL,heavyL,screenW,screenH,delay,life;
	private ArrayList<Drop> droplist;
	private boolean islive = true;
	private Random random;
	private double density;
	private final Bitmap dropLarge,dropSmall,dropMed;
	private Handler mHandler=new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if(msg.what==1 && islive)
			{
				updateDisplay();
				Message m=obtainMessage(1);
				this.sendMessageDelayed(m, delay);
				
			}
			else if(msg.what==2)
			{
				//stop the animation after "life" minutes (foolproof)
				Message me=obtainMessage(3);
				// 60000L keeps the multiplication in long arithmetic, e.g. life 20 gives 1200000
				// ms.
				this.sendMessageDelayed(me, 60000L*life);
			}
			else if(msg.what==3)
			{
				islive=false;
				
			}
		}
		
	};
	
	
	
	public SnowView(Context context,int width,int height,double Density,int smoothlevel,int heavylevel,int inlife)
	{
		super(context);
		screenW = width;
		density=Density;
		life = inlife;
		// Height is reduced by 25 density units, e.g. density 2 takes 50 px off.
		screenH = (int) (height - Math.round(density*25));
		smoothL = smoothlevel;
		//about 8 frames per sec, about 6 in low cpu mode
		delay = smoothL == 0 ? 125 : 166;
		heavyL = heavylevel;
		this.setFocusable(false);
		this.random = new Random();
		//get 3 kinds of snow view
        dropLarge = BitmapFactory.decodeResource(context.getResources(), R.drawable.snow_lage);
        dropMed = BitmapFactory.decodeResource(context.getResources(), R.drawable.snow);
        dropSmall = BitmapFactory.decodeResource(context.getResources(), R.drawable.snow_mini);
		
		init();
        
	}
	
    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        mHandler.sendEmptyMessage(1);
        mHandler.sendEmptyMessage(2);
    }
    
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A queued stop message still fires after detaching and ends animation for any reattach.
        mHandler.removeMessages(1);
    }
    
    @Override
    protected void onMeasure(int widthSpec,int heightSpec)
    {
    	setMeasuredDimension(screenW,screenH);
    }
    
    @Override
    protected void onDraw(Canvas canvas)
    {
    	for(Drop d:droplist)
    	{
    		canvas.drawBitmap(d.getBitmap(), d.getX(), d.getY(), null);
    	}
    }
	
	private void updateDisplay()
	{
		for(Drop d:droplist)
			d.update();
		
		invalidate();
	}
	
	private void init()
	{
		droplist=new ArrayList<Drop>();
		// Heavy level 0 gives 15 flakes, any other level gives 13; positions come straight from
		// each flake's reset.
		if(heavyL==0)
		{	
			for(int i=0;i<15;i++)
				droplist.add(new Drop(random.nextInt(3), screenW, screenH,smoothL,random,density));
		}
		else
		{
			for(int i=0;i<13;i++)
				droplist.add(new Drop(random.nextInt(3), screenW, screenH,smoothL,random,density));		
		}
	}
	
	private class Drop
	{
		private int smooth,type,speedx,speedy,screenW,screenH,x,y,size;
		private double dropDensity;
		private Random random;
		
		public Drop(int inputtype,int screenw,int screenh,int smoothlevel,Random inputrandom,double inputdensity)
		{
			type=inputtype;
			random = inputrandom;
			smooth = smoothlevel;
			// Types 0, 1 and 2 are 35, 30 and 15 density units, matching getBitmap's large, medium
			// and small.
			size = (int) Math.round((type==0?35:(type==1?30:15))*inputdensity);
			screenW = screenw-size;
			screenH = screenh-size;
			dropDensity=inputdensity;
			reset();
			
		}
		
		public void reset()
		{
			x = random.nextInt(screenW);
			// Respawns within the top eighth, e.g. screenH 800 gives y from 0 to 99.
			y = random.nextInt(screenH/8);
			if(smooth == 0)//smooth
			{
				// Size 30 gives step round(6.67) = 7, so 7–13 px down per frame, with sideways
				// drift of 0 to 3 px in a random direction.
				int step = (int) Math.round(size/4.5);
				speedy = random.nextInt(step) + step;
				speedx = random.nextInt(4);
				speedx=(random.nextBoolean()?speedx:0-speedx);
			}
			else if(smooth == 1)//cpu
			{
				// Low cpu mode moves farther per frame: size 30 gives step 10, so 10–19 px down,
				// and drift of -1 to 1 px.
				int step = size/3;
				speedy = random.nextInt(step) + step;
				speedx = random.nextInt(2);
				speedx=(random.nextBoolean()?speedx:0-speedx);
			}
		}
		
		public Bitmap getBitmap()
		{
			return type == 2 ? dropSmall : (type == 1 ? dropMed : dropLarge);
		}
		
		public int getX()
		{
			return x;
		}
		
		public int getY()
		{
			return y;
		}
		
		public int getType()
		{
			return type;
		}
		
		public void update()
		{
			x+=speedx;
			y += speedy;
			// A flake restarts when it passes the bottom or drifts out either side; the bounds
			// already subtract its size, so the bitmap stays inside the view.
			if(y > screenH || x<0 || x>screenW)
				reset();
		}
	}
}
