/*
 * Keeps one weather overlay window on screen as a long-running service, built from the stored
 * settings. Start intents pass through onStart: the first one brings the overlay up, and later
 * ones with the update, show or hide extras rebuild it or toggle it. A screen on/off receiver
 * hides the overlay while the screen is off and restores it afterwards. setRefresh keeps a
 * repeating broadcast alarm in line with the auto-weather setting. showImage and hideImage are the
 * only methods that add or remove the window, and isShown and mView track whether it is attached.
 */
package com.bellebex.layer;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

public class TaskbarService extends Service{
	private WindowManager wm;
	private View mView;
	/**
	 * isRunning becomes true after the first doOnStart, which keeps the receiver from being
	 * registered twice. isShown mirrors whether mView is attached.
	 */
	private boolean isRunning, isShown;//保证只运行一次
	private double alpha;//透明度
	private Setting setter;
	private PendingIntent refreshIntent = null;
	private int screenW,screenH, life, smooth;
	private double screenD;
	// 屏幕状态监听
	private BroadcastReceiver screenlistener = new BroadcastReceiver() {
		@Override
		public void onReceive( Context context, Intent intent ) {
			// Screen off removes the view, which detaches it and stops its frame loop. Screen on
			// builds a fresh view with the stored alpha and resets the alarm.
			if(intent.getAction().equals( Intent.ACTION_SCREEN_OFF )){				
				if(isShown)
					hideImage();
			} else if(intent.getAction().equals( Intent.ACTION_SCREEN_ON ) && !isShown){
				showImage(alpha);
				setRefresh();
			}
		}
	};
	private IntentFilter screenfilter = new IntentFilter();
	
	@Override
	public IBinder onBind(Intent intent) {		
		return null;
	}

	@Override
	public void onCreate(){
		super.onCreate();	
		wm = (WindowManager)this.getSystemService(Service.WINDOW_SERVICE);

		isRunning = false;
		isShown = false;
		setter = new Setting(this.getApplicationContext());
		// The helper service starts only when auto hiding is on. doRestart later starts or stops
		// it to match the setting.
		if(setter.isAutoHiding())
		   startService(new Intent(getApplicationContext(), MService.class));
		
		Intent i = new Intent();
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.setAction(Intent.ACTION_VIEW);
		// Feeds a synthetic intent without extras into onStart. Because isRunning is still false,
		// it takes the doOnStart path. Later start intents without extras fall through every
		// branch.
		onStart(i,0);
	}
	
	@Override
    public void onStart(Intent intent, int startId) {	
		super.onStart(intent, startId);
		// A sticky restart delivers a null intent; onCreate has already brought everything up.
		if(intent == null)
			return;
		
		// Branch order matters here. update is honoured only after startup, and before startup any
		// intent, even one carrying show or hide, just performs the first start.
		if(intent.hasExtra("update")&&isRunning) 
			doRestart();
		else if(!isRunning){
			doOnStart();
			isRunning = true;
		}
		else if(intent.hasExtra("show")&&isRunning){
			if(!isShown)
				showImage(alpha);
		}
		else if(intent.hasExtra("hide")&&isRunning){
			if(isShown)
				hideImage();
		}
	}
	
	//destory时要移除该层
	@Override
	public void onDestroy(){
		if(isShown)
			hideImage();
		unregisterReceiver(screenlistener);
		stopService(new Intent(getApplicationContext(), MService.class));
		super.onDestroy();
	}
	
	//设定定时搜索任务，间隔为15分钟的倍数
	private void setRefresh(){
		//设置定时任务
		if(setter.isAutoWeather()){
			Intent i = new Intent();
			i.setAction("bellebex.layer.refresh.action");
			i.addCategory(Intent.CATEGORY_DEFAULT);
			// Both branches build the same broadcast with request code 0, so cancel matches the
			// alarm that was set earlier.
			refreshIntent = PendingIntent.getBroadcast(getApplicationContext(),0,i,PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
			// The interval is 15 minutes times the setting, so a setting of 2 gives 1800000 ms.
			// The first broadcast fires 10 s from now, and RTC_WAKEUP wakes the device for it.
			long interval = 1000L*60*15*setter.getInterval();
			am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+10*1000, interval, refreshIntent);
			Log.i("layer","refresh repeating setted in TaskbarService");
		}
		else{
			Intent i = new Intent();
			i.setAction("bellebex.layer.refresh.action");
			i.addCategory(Intent.CATEGORY_DEFAULT);
			refreshIntent = PendingIntent.getBroadcast(getApplicationContext(),0,i,PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
			am.cancel(refreshIntent);
			Log.i("layer","refresh repeating canceled in TaskbarService");
		}
	}
	
	private void doOnStart(){
		//设置定时任务
		setRefresh();
		alpha = setter.getAlpha();
		life  = setter.getAniDelayMin();
		smooth = setter.getSmooth();
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		// Density is read once here and reused by every later rebuild.
		screenD = dm.density;
		
		screenfilter.addAction(Intent.ACTION_SCREEN_OFF);
		screenfilter.addAction(Intent.ACTION_SCREEN_ON);
		registerReceiver(screenlistener, screenfilter);
		//显示层并设置alpha值
		showImage(alpha);
	}
	
	private void doRestart(){
		//设置定时任务
		setRefresh();
		if(!setter.isAutoHiding())
			   stopService(new Intent(getApplicationContext(), MService.class));
		else
			   startService(new Intent(getApplicationContext(), MService.class));
		// Hiding first is what lets showImage build a new view, since it builds only when mView is
		// null. The rebuild then picks up the new alpha, life, smoothness and weather type.
		if(isShown)
			hideImage();
		alpha = setter.getAlpha();
		life  = setter.getAniDelayMin();
		smooth = setter.getSmooth();
		showImage(alpha);
	}
	
	// 显示层视图函数 (透明度从参数传入)
	private void showImage(double inputalpha){	
		// 获取屏幕高度和宽度
		Display display = wm.getDefaultDisplay();  
        // The display size is re-read on every call, so a rebuilt view uses the current size.
        screenW = display.getWidth();  
        screenH = display.getHeight();  
		
		if(!isShown&&mView==null){
			// 系统层参数, 在Manifest中需要声明权限
			WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				// 系统层类型
				WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY, 
				// 层外的点击事件交给其他窗口处理
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, 
				// 透明效果
				PixelFormat.TRANSLUCENT); 
			
			params.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
			// This window-level alpha applies to the whole overlay, whatever the view draws.
			params.alpha = (float) inputalpha;
			params.width = WindowManager.LayoutParams.MATCH_PARENT; // 填充屏幕的宽度和高度
			params.height = WindowManager.LayoutParams.MATCH_PARENT;

		    // Plain kinds get a centre-cropped static ImageView. The A-prefixed kinds get custom
		    // views with heavy level 0 and the current life in minutes. NONE and MORE leave mView
		    // null, so nothing is added and isShown stays false.
		    switch(setter.getWeatherType()){
					case RAIN:					
						ImageView imr = new ImageView(this.getApplicationContext());
					    imr.setImageResource(R.drawable.rainstatic_black);
						imr.setScaleType(ScaleType.CENTER_CROP);
						imr.setFocusable(false);
						mView = imr;
						break;
					case SUNNY:
						ImageView ims = new ImageView(this.getApplicationContext());
						ims.setImageResource(R.drawable.sun);
						ims.setScaleType(ScaleType.CENTER_CROP);
						ims.setFocusable(false);
						mView = ims;
						break;
					case CLOUDY:
						ImageView imc = new ImageView(this.getApplicationContext());
						imc.setImageResource(R.drawable.cloud_static);
						imc.setScaleType(ScaleType.CENTER_CROP);
						imc.setFocusable(false);
						mView = imc;
						break;
					case SNOW:
						ImageView imn = new ImageView(this.getApplicationContext());
						imn.setImageResource(R.drawable.snow_black2);
						imn.setScaleType(ScaleType.CENTER_CROP);
						imn.setFocusable(false);
						mView = imn;
						break;
					case THUNDER:
						ImageView imt = new ImageView(this.getApplicationContext());
						imt.setImageResource(R.drawable.thunder_black);
						imt.setScaleType(ScaleType.CENTER_CROP);
						imt.setFocusable(false);
						mView = imt;
						break;
					case ARAIN:
						mView = new RainView(this.getApplicationContext(),screenW, screenH,screenD,smooth,0,life,true);
						break;		
					case ASUNNY:
						mView = new SunView(this.getApplicationContext(), screenW, screenH, screenD,smooth,0,life);
						break;
					case ACLOUDY:
						mView = new CloudView(this.getApplicationContext(), screenW, screenH, screenD,smooth,0,life);
						break;
					case ASNOW:
						mView = new SnowView(this.getApplicationContext(), screenW, screenH, screenD,smooth,0,life);
						break;
					case ATHUNDER:
						mView = new ThunderView(this.getApplicationContext(), screenW, screenH, screenD,smooth,0,life);
						break;
					case SHOWER:
					    ImageView imw = new ImageView(this.getApplicationContext());
			            imw.setImageResource(R.drawable.rain2_black);
						imw.setScaleType(ScaleType.CENTER_CROP);
						imw.setFocusable(false);
						mView = imw;
					    break;
					case FOG:
						ImageView img = new ImageView(this.getApplicationContext());
                        img.setImageResource(R.drawable.fog_black);
					    img.setScaleType(ScaleType.CENTER_CROP);
						img.setFocusable(false);
						mView = img;
					    break;
					default:
						break;
			}				
		    if(mView!=null){
		    	wm.addView(mView, params);
			    isShown = true;
		    }
		}
	}
	
	//隐藏层
	private void hideImage(){
		// Clearing mView here is what lets the next showImage create a view again.
		if(isShown&&mView!=null){
			wm.removeView(mView);
			isShown = false;
			mView = null;
		}
	}
}
