package com.bellebex.layer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Brings the layer back after the device boots, when the "boot" setting is on.
 */
public class BootReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		if(Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()) && new Setting(context).isStartBoot())
		{
			context.startService(new Intent(context,TaskbarService.class));
		}
	}
}
