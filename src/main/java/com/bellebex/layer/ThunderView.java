/*
 * Flashes lightning bitmaps over the screen at random, about three frames a second, until the
 * configured lifetime ends. The inner Thunder model only holds a random frame index. The Handler
 * loop invalidates after each update, and onDraw paints the bitmap for that index at the top-left
 * corner. Startup and shutdown follow the same message scheme as SunView.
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

public class ThunderView extends View {
	private Thunder mThunder;
	// 本系统层渲染效果 
    private boolean islive;// 是否直接显示出来
    private int delay;// 刷新频率
    private int life;// 存活时间（分钟）
    private double density;// 高DPI时会变大
    private int screenW;//屏幕横切面长度
    private int screenH;//屏幕纵切面长度
    private int smoothL;
    private int heavyL;//下雨密集程度
    private Bitmap thunder1;
    private Bitmap thunder2;
    private Bitmap thunder3;
    public ThunderView(Context context,int screen_w,int screen_h,double inputdensity,int smoothlevel,int heavylevel,int inlife) {
        super(context);
        life = inlife;
        islive = true;// 直接显示
        
        screenW = screen_w;
        density = inputdensity;
        // Subtracts 25 dp for the status bar from the height used for measuring.
        screenH = (int) (screen_h - Math.round(density*25));
        
        smoothL = smoothlevel;
        // Integer division gives 333 ms per tick.
        delay = 1000/3;
        
        heavyL = heavylevel;
        setFocusable(false); // focus不能给系统层的view, 否则其他控件无法获取focus
       
        thunder1 =  BitmapFactory.decodeResource(context.getResources(), R.drawable.thunder1);
        thunder2 =  BitmapFactory.decodeResource(context.getResources(), R.drawable.thunder2);
        thunder3 =  BitmapFactory.decodeResource(context.getResources(), R.drawable.thunder_black);
        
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
        mHandler.removeMessages(1);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures to the full width and the shortened height, regardless of the parent's specs.
        setMeasuredDimension(screenW, screenH);
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        // Bitmaps are drawn unscaled at the origin. Since three of the six indexes draw, each tick
        // shows a flash with probability one half.
        if(mThunder.getIndex() == 1){
        	canvas.drawBitmap(thunder1,0,0, null);
        }
        else if (mThunder.getIndex()==2){
        	canvas.drawBitmap(thunder2,0,0, null);
        }
        else if(mThunder.getIndex()==3){
        	canvas.drawBitmap(thunder3,0,0,null);
        }
    }
        
    // 1: 刷新一帧; 2: 计划在存活时间后停止; 3: 停止刷新
    private Handler mHandler = new Handler(){
        public void handleMessage(Message msg) {
            // When islive turns false, a message 1 matches no branch and the loop stops. Message 2
            // converts life from minutes to milliseconds for message 3.
            if (msg.what == 1 && islive) {
                updateDisplay();
                Message m = obtainMessage(1);
                sendMessageDelayed(m, delay);
            }
            else if(msg.what ==2){
            	Message me = obtainMessage(3);
            	sendMessageDelayed(me, 60 * 1000L * life);
            }
            else if(msg.what == 3)
            	islive=false;
        };
    };
    
    private void updateDisplay(){
    	mThunder.update();
    	invalidate();
    }
   
    private void init(){
    	mThunder = new Thunder(0,screenW,screenH,smoothL,density);
 
    }
    
    /**
     * Keeps only the frame index; the size and density arguments are accepted but not stored.
     */
    private class Thunder{
    	private int index;
        private int type;
        private Random random;
        private int smooth;
        
        public Thunder(int inputtype,int screenw,int screenh,int smoothlevel,double inputDensity){
        	type = inputtype;
        	random = new Random();
        	smooth = smoothlevel;
        	reset();
        }

        public void reset(){
        	// Index 0 draws nothing, so the view stays blank until the first tick, which comes
        	// right after attaching.
        	index = 0;
        }

	    public int getIndex(){
	    	return index;
	    }
	    
	    // 随机选取下一帧, 0、4、5时不绘制
	    public void update(){
	    	index = random.nextInt(6);
	    }
     }
}
