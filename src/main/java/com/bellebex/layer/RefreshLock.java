/*
 * Keeps one process-wide, reference-counted partial CPU wake lock that callers share through
 * static synchronized methods. The first acquire creates the lock; each acquire adds a count and
 * each releaseWakeLock removes one, while forceRelease drains every count at once.
 */
package com.bellebex.layer;

import android.content.Context;
import android.os.PowerManager;
import android.util.Log;

public class RefreshLock
{

	private static PowerManager.WakeLock sCpuWakeLock;
	
	public static synchronized void acquireWakeLock(Context context,String tag) {
		Log.w("layer", "WakeLock: " + tag + ":Acquiring cpu wake lock");
		if (sCpuWakeLock != null)
		{
			sCpuWakeLock.acquire();
		}
		else
		{
			PowerManager pm = (PowerManager) context
					.getSystemService(Context.POWER_SERVICE);
			sCpuWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
					"layer");		
			// With reference counting every acquire needs a matching release before the CPU may
			// sleep.
			sCpuWakeLock.setReferenceCounted(true);
			sCpuWakeLock.acquire();

		}
	}

	public static synchronized void releaseWakeLock(String tag) {
		Log.w("layer", "WakeLock: " + tag + ":Releasing cpu wake lock");
		if (sCpuWakeLock != null) {
			if(sCpuWakeLock.isHeld())
				sCpuWakeLock.release();
			else
			{
				Log.e("layer","akeLock is not locked when " + tag +" try to release it");
			}

			if(!sCpuWakeLock.isHeld())
				Log.w("layer", "WakeLock: release completed");
		}
		else
		{
			Log.w("layer","WakeLock: lock is null");
		}
	}
	
	public static synchronized void forceRelease()
	{
		if(isHeld())
		{
			// Releases one count per pass until none remain, whatever number of acquires came
			// before.
			while(isHeld())
			{
				sCpuWakeLock.release();
			}
		}
		Log.v("layer", "WakeLock: lock is completely released");
	}
	
	private static synchronized boolean isHeld()
	{
		return sCpuWakeLock==null?false:sCpuWakeLock.isHeld();
	}
}
