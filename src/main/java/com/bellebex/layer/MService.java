package com.bellebex.layer;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * Auto-hide watcher (Pro): checks once a second which app is in front and, when that changes,
 * sends TaskbarService "hide" for an app on the hiding list that PickActivity stores, and "show"
 * for any other. An "update" start reloads the list.
 */
public class MService extends Service
{
	private static final int CHECK = 1;
	private static final int DELAY = 1000;
	private ActivityManager am;
	private ArrayList<String> hideList;
	private String frontPkg;
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			checkFront();
			sendEmptyMessageDelayed(CHECK, DELAY);
		}
	};

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		hideList = new DBHelper(this).getPkgList();
		mHandler.sendEmptyMessage(CHECK);
	}

	@Override
	public void onStart(Intent intent, int startId)
	{
		super.onStart(intent, startId);
		if(intent != null && intent.hasExtra("update"))
		{
			hideList = new DBHelper(this).getPkgList();
			// the front app is judged again against the new list
			frontPkg = null;
		}
	}

	@Override
	public void onDestroy()
	{
		mHandler.removeMessages(CHECK);
		super.onDestroy();
	}

	private void checkFront()
	{
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if(tasks.isEmpty())
			return;
		String pkg = tasks.get(0).topActivity.getPackageName();
		if(!pkg.equals(frontPkg))
		{
			frontPkg = pkg;
			startService(new Intent(this, TaskbarService.class).putExtra(hideList.contains(pkg) ? "hide" : "show", true));
		}
	}
}
