/*
 * On the refresh broadcast, takes a wake-lock count and starts RefreshService, whose onDestroy
 * drops all counts.
 */
package com.bellebex.layer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class RefreshReceiver extends BroadcastReceiver
{
	public final static String ACTION = "bellebex.layer.refresh.action";
	@Override
	public void onReceive(Context context, Intent intent)
	{
		if(intent.getAction().equals(ACTION))
		{
			// Acquired before startService so the CPU stays awake until the service finishes and
			// releases it.
			RefreshLock.acquireWakeLock(context, "RefreshBroadcaseReceiver");
			context.startService(new Intent(context,RefreshService.class));
		}
	}

	
}
