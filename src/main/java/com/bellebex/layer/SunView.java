/*
 * Draws one sun bitmap on a system overlay and cycles it through four frames until the configured
 * lifetime runs out. The constructor loads the frames and places an inner Sun model. Attaching to
 * a window starts a Handler loop that advances the Sun and invalidates the view, and onDraw asks
 * the Sun which frame to paint and where. Frame stepping, the stop timer and the live flag are all
 * driven by messages on that one Handler.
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

public class SunView extends View {
	private Sun mSun;
	// 本系统层渲染效果 
    private boolean islive;// 是否直接显示出来
    private int delay;// 刷新频率
    private int life;// 存活时间（分钟）
    private double density;// 高DPI时会变大
    private int screenW;//屏幕横切面长度
    private int screenH;//屏幕纵切面长度
    private int smoothL;// 动画级别
    private int heavyL;//雨雪密集程度
    private Bitmap sun1;
    private Bitmap sun2;
    private Bitmap sun3;
    private Bitmap sun4;
      
    private Random random;
    
    public SunView(Context context,int screen_w,int screen_h,double inputdensity,int smoothlevel,int heavylevel,int inlife) {
        super(context);
        life = inlife;
        islive = true;// 直接显示
        
        // 屏幕的高宽需要减去前台通知（状态栏）的高度
        screenW = screen_w;
        density = inputdensity;
        // Subtracts 25 dp for the status bar: at density 2.0 a 1920 px screen leaves 1870 px.
        screenH = (int) (screen_h - Math.round(density*25));
        
        smoothL = smoothlevel;
        // Frames are 250 ms apart, four per second, on either level.
        delay = 250;
        
        heavyL = heavylevel;
        setFocusable(false); // focus不能给系统层的view, 否则其他控件无法获取focus
       
        random = new Random();
        sun1 = BitmapFactory.decodeResource(context.getResources(), R.drawable.suna1);
        sun2 = BitmapFactory.decodeResource(context.getResources(), R.drawable.suna2);
        sun3 = BitmapFactory.decodeResource(context.getResources(), R.drawable.suna3);
        sun4 = BitmapFactory.decodeResource(context.getResources(), R.drawable.suna4);
             
        init();
    }
    
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        
        // Message 1 draws a frame at once and re-posts itself, and message 2 then arms the stop
        // timer. So even a life of 0 shows one frame, because message 3 lands before the next 250
        // ms tick.
        mHandler.sendEmptyMessage(1);
        mHandler.sendEmptyMessage(2);
    }
    
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mHandler.removeMessages(1);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's specs and uses the full width and twice the first frame's height.
        setMeasuredDimension(screenW, sun1.getHeight()*2);
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
    	// 大部分渲染都由bitmap本身带的透明度搞定
        canvas.drawBitmap(mSun.getBitmap(), mSun.getX(), mSun.getY(), null);
    }
    
    // 1: 刷新一帧; 2: 计划在存活时间后停止; 3: 停止刷新
    private Handler mHandler = new Handler(){
        public void handleMessage(Message msg) {
            // Once islive is false, a message 1 matches no branch and is dropped without being
            // re-posted, so the animation ends.
            if (msg.what == 1 && islive) {
                updateDisplay();
                Message m = obtainMessage(1);
                sendMessageDelayed(m, delay);
            } 
            else if(msg.what ==2){
            	Message me = obtainMessage(3);
            	// Converts the lifetime from minutes to milliseconds: a life of 5 waits 300000 ms.
            	sendMessageDelayed(me, 60 * 1000L * life);
            }
            else if(msg.what == 3)
            	islive=false;
        };
    };
    
    private void updateDisplay(){
    	mSun.update();
    	invalidate();
    }
   
    private void init(){
    	mSun = new Sun(0,screenW,screenH,smoothL,random,density,sun1.getWidth());  	//根据height,width bitmap分配位置再说
    }

    /**
     * Holds the sun's fixed position and current frame index. SunView calls update once per tick
     * and reads the bitmap and coordinates when drawing.
     */
    private class Sun{
    	private int degree;
        private int degreespeed;
        private int width;
        private int x;
        private int y;
        private int screenW;
        private int screenH;
        private Random random;
        private int smooth;
        private double sunDensity;
        private int type;//楞个么用，我估计预留入口的
        
        public Sun(int inputtype,int screenw,int screenh,int smoothlevel,Random inputrandom,double inputDensity,int inputwidth){
        	type = inputtype;
        	random = inputrandom;
        	smooth = smoothlevel;
        	screenW = screenw;
        	screenH = screenh;
        	sunDensity = inputDensity;
        	        	
        	width = inputwidth;
        	
        	// 位于屏幕右半部, 但不超出右边界
        	int x1 = screenW/2 + random.nextInt(screenW/4);
            int x2 = screenW -width-50;    
            x = Math.min(x1, x2);   
        	// The top offset falls in the first tenth of the shortened height, for example 0..186
        	// for 1870 px.
        	y = random.nextInt(screenH/10);
        	reset();
        }
        
        public int getSize(){
        	return width;
        }
        
        public void reset(){
        	degree = 0;
            degreespeed = 1;
        }
        
	    public Bitmap getBitmap(){
	    	Bitmap bitmap;
	    	// Frame index 0 through 3 selects sun1 through sun4, and any other value falls back to
	    	// sun1.
	    	switch (degree){
	    	case 0:
	    		bitmap = sun1;
	    		break;
	    	case 1:
	    		bitmap = sun2;
	    		break;
	    	case 2:
	    		bitmap = sun3;
	    		break;
	    	case 3:
	    		bitmap = sun4;
	    		break;
	    	default:
	    		bitmap = sun1;
	    		break;
	    	}
	    	return bitmap;
	    }
	    
	    public int getX() {
	        return x;
	    } 
	    
	    public int getY() {
	        return y;
	    } 
	    
	    public int getType(){
	    	return type;
	    }
	    
	    public void update(){
	    	// At speed 1 the index cycles 0,1,2,3,0, which is one full cycle per second at 250 ms
	    	// ticks.
	    	degree += degreespeed;
	    	if(degree>3){
	    		degree =0;
	    	}
	    } 
	    
	    public int getDegree(){
	    	return degree;
	    }
     }
}
