/*
 * Draws a set of falling drop bitmaps and moves them on a handler-driven timer. The constructor
 * picks one of two bitmap sets and builds the drops through init. Attaching to a window starts two
 * handler messages: message 1 advances every drop, redraws, and reposts itself every delay ms,
 * while message 2 schedules message 3, which after life minutes clears islive and so ends the
 * frame loop. Each Drop keeps its own position and speed, shares the view's Random, and respawns
 * near the top once it passes the bottom edge; onDraw only paints current positions.
 */
package com.bellebex.layer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.Random;

public class RainView extends View
{
	private int smoothL,heavyL,screenW,screenH,delay,life;
	private ArrayList<Drop> droplist;
	private boolean islive = true;
	private Random random;
	private double density;
	private final Bitmap dropLarge;
	private final Bitmap dropMed;
	private final Bitmap dropSmall;
	private Handler mHandler=new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if(msg.what==1 && islive)
			{
				updateDisplay();
				Message m=obtainMessage(1);
				// Reposting from inside the handler forms the frame loop; it lasts while islive
				// holds and until detaching removes the pending message 1.
				this.sendMessageDelayed(m, delay);
				
			}
			else if(msg.what==2)
			{
				//stop the animation after "life" minutes (foolproof)
				Message me=obtainMessage(3);
				// 60000L keeps the multiplication in long arithmetic, so life 10 gives a stop
				// after 600000 ms.
				this.sendMessageDelayed(me, 60000L*life);
			}
			else if(msg.what==3)
			{
				islive=false;
			}
		}
		
	};
	
	
	
	public RainView(Context context,int width,int height,double Density,int smoothlevel,int heavylevel,int inlife,boolean isblack)
	{
		super(context);
		life = inlife;
		screenW = width;
		density=Density;
		// The view is shorter than the screen by 25 density units, e.g. density 1.5 rounds 37.5 to
		// 38, so an 800 px height yields 762.
		screenH = (int) (height - Math.round(density*25));
		smoothL = smoothlevel;
		//about 8 frames per sec, about 6 in low cpu mode
		delay = smoothL == 0 ? 125 : 166;
		heavyL = heavylevel;
		this.setFocusable(false);
		random = new Random();
		
		//get drop
        if(!isblack){
			dropLarge = BitmapFactory.decodeResource(context.getResources(), R.drawable.drop_lage);
			dropMed = BitmapFactory.decodeResource(context.getResources(), R.drawable.drop);
			dropSmall = BitmapFactory.decodeResource(context.getResources(), R.drawable.drop_mini);
        }
        else{
			dropLarge = BitmapFactory.decodeResource(context.getResources(), R.drawable.drop_lage_black);
			dropMed = BitmapFactory.decodeResource(context.getResources(), R.drawable.drop_black);
			dropSmall = BitmapFactory.decodeResource(context.getResources(), R.drawable.drop_mini_black);	
        }
		init();
        
	}
	
    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        mHandler.sendEmptyMessage(1);
        // Message 2 arms the one-shot life timer; each attach queues another stop message.
        mHandler.sendEmptyMessage(2);
        Log.i("layer","RainView attached");
    }
    
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Only the frame loop is removed; an already queued message 3 still fires and clears
        // islive, after which a reattach no longer animates.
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
		// Heavy level 0 gives 13 drops, any other level gives 10.
		if(heavyL==0)
		{
			for(int i=0;i<13;i++)
				droplist.add(new Drop(random.nextInt(3), screenW, screenH,smoothL,random,density));
		}
		else
		{
			for(int i=0;i<10;i++)
				droplist.add(new Drop(random.nextInt(3), screenW, screenH,smoothL,random,density));
			
		}
		// Advances every drop once before the first draw.
		updateDisplay();
		
	}
	
	private class Drop
	{
		private int smooth,type,speedy,screenW,screenH,x,y,size;
		private double density;
		private Random random;
		
		public Drop(int inputtype,int screenw,int screenh,int smoothlevel,Random inputrandom,double inputdensity)
		{
			type=inputtype;
			random = inputrandom;
			smooth = smoothlevel;
			// Types 0, 1 and 2 are 20, 30 and 45 density units, e.g. type 2 at density 2 is 90 px.
			size = (int) Math.round((type==0?20:(type==1?30:45))*inputdensity);
			// Shrinking the bounds by the bitmap size keeps a drop's x range inside the view
			// width.
			screenW = screenw-size;
			screenH = screenh-size;
			density=inputdensity;
			reset();
			
		}
		
		public void reset()
		{
			x = random.nextInt(screenW);
			// Respawns within the top sixth, e.g. screenH 700 gives y from 0 to 115.
			y = random.nextInt(screenH/6);
			if(smooth == 0)
			{
				// Speed falls in [step, 2*step), e.g. size 45 gives step 10 and 10–19 px per
				// frame; low cpu mode uses size/3, so 15–29 px with fewer frames; other smooth
				// values leave speedy unchanged.
				int step = (int) Math.round(size/4.5);
				speedy = random.nextInt(step) + step;
			}
			else if(smooth == 1)
			{
				int step = size/3;
				speedy = random.nextInt(step) + step;
			}
		}
		
		public Bitmap getBitmap()
		{
			// Type picks the bitmap in the same small-to-large order as the sizes.
			return type == 0 ? dropSmall : (type == 1 ? dropMed : dropLarge);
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
			y += speedy;
			// Once past the bottom bound the drop starts over near the top with a fresh speed.
			if(y > screenH)
				reset();
		}
	}
}
