/*
 * Main screen with two tabs that host CusActivity and AdvActivity, and it starts TaskbarService on
 * each creation. On first run it shows a dialog with an asset page; otherwise it calls
 * setter.isNewVersion(). Dialogs are built on demand in onCreateDialog from an id. The options
 * menu opens the help dialog, or calls buy() or showabout(), which open URLs held in string
 * resources. Every dialog button uses defaultListener, which sends only the positive button on to
 * buy().
 */
package com.bellebex.layer;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TabHost;

public class Main extends TabActivity {
	/**
	 * Dialog ids for showDialog; onCreateDialog returns null for any other value.
	 */
	private final int DIALOG_ID_HELP = 1;
	private final int DIALOG_ID_FIRST = 2;
	private final int DIALOG_ID_NEW = 3;
	private final int DIALOG_ID_BUY = 4;
	/**
	 * Menu item ids, matched in onOptionsItemSelected.
	 */
	private final static int MENU_HELP = 1;
	private final static int MENU_BUY = 2;
	private final static int MENU_ABOUT = 3;

	private Context mContext;
	
	private Setting setter ;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		// The application context, not the activity, is used for the service intent and Setting.
		mContext = getApplicationContext();
		setContentView(R.layout.main);
		setter = new Setting(mContext);
		
		// Runs on every onCreate; starting a service that is already running delivers a new start
		// command instead of a second instance.
		startService(new Intent(mContext,TaskbarService.class));
		
	    Resources res = getResources(); // Resource object to get Drawables
	    TabHost tabHost = getTabHost();  // The activity TabHost
	    TabHost.TabSpec spec;  // Reusable TabSpec for each tab
	    Intent intent;  // Reusable Intent for each tab
	    
	    // Create an Intent to launch an Activity for the tab (to be reused)
	    intent = new Intent().setClass(this, CusActivity.class);	    
	    // Initialize a TabSpec for each tab and add it to the TabHost
	    spec = tabHost.newTabSpec("cus").setIndicator(getString(R.string.cus_title), res.getDrawable(R.drawable.tab_cus)).setContent(intent);
	    tabHost.addTab(spec);
	    // Do the same for the other tabs
	   
	    intent = new Intent().setClass(this, AdvActivity.class);
	    spec = tabHost.newTabSpec("adv").setIndicator(getString(R.string.adv_title), res.getDrawable(R.drawable.tab_adv)).setContent(intent);
	    tabHost.addTab(spec);
	    
	    // Opens on the "cus" tab, added first.
	    tabHost.setCurrentTab(0);	
	    
		// isFirst decides between the welcome dialog and the version check; the result of
		// isNewVersion is not used here.
		if(setter.isFirst()){
			showDialog(DIALOG_ID_FIRST);
		}else{
			setter.isNewVersion();
		}
	}
	
	@Override
	protected AlertDialog onCreateDialog(int id) {
	    AlertDialog.Builder builder;
	    AlertDialog ad = null;
	    if(id ==DIALOG_ID_NEW ){
			builder = new AlertDialog.Builder(this);
	    	ad = builder.create();
	    	// Buttons go straight on the created AlertDialog, and each sends its clicks to
	    	// defaultListener.
	    	ad.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.ok), defaultListener);
	    	ad.setMessage("update info shown here");
	    	ad.setTitle(getString(R.string.main_dialog_new));
	    }else if(id == DIALOG_ID_FIRST){
	    	builder = new AlertDialog.Builder(this);
			WebView wv = new WebView(this);
			wv.loadUrl("file:///android_asset/first.html");
			// The page fills the dialog's width, and its height follows the content.
			wv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			builder.setView(wv);
	    	ad = builder.create();
	    	ad.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.ok), defaultListener);
	    	ad.setTitle(R.string.main_dialog_first);
	    }else if(id == DIALOG_ID_HELP){
	    	builder = new AlertDialog.Builder(this);
			WebView wv = new WebView(this);
			wv.loadUrl("file:///android_asset/help.html");
			wv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			builder.setView(wv);
	    	ad = builder.create();
	    	ad.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.ok), defaultListener);
	    	ad.setTitle(R.string.help);	    	
	    }else if(id == DIALOG_ID_BUY){
	    	builder = new AlertDialog.Builder(this);
	    	ad = builder.create();
	    	ad.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.ok), defaultListener);
	    	// The only dialog with a positive button, so it is the only one whose click calls
	    	// buy().
	    	ad.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.buy), defaultListener);
	    	ad.setMessage(getString(R.string.main_dialog_buy_s));
	    	ad.setTitle(R.string.main_dialog_buy);
	    	ad.setIcon(R.drawable.star_icon);
	    }
	    return ad;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu pMenu) {
		pMenu.add(0, MENU_HELP, 0,getString(R.string.help)).setIcon(
				android.R.drawable.ic_menu_help);
		pMenu.add(0, MENU_BUY, 0,getString(R.string.buypro)).setIcon(
				R.drawable.star_icon);

		pMenu.add(0, MENU_ABOUT, 0,getString(R.string.about)).setIcon(
				android.R.drawable.ic_menu_info_details);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Ids not listed give false, so the framework treats the item as unhandled.
		boolean result = true;
		switch (item.getItemId()) {
		case MENU_HELP:
			showDialog(DIALOG_ID_HELP);
			break;
		case MENU_BUY:
			buy();
			break;
		case MENU_ABOUT:
			showabout();
			break;
		default:
			result = false;
			break;
		}
		return result;
	}
	
	/**
	 * which is the button constant; each branch cancels the dialog, and the positive branch then
	 * opens the purchase page.
	 */
	private DialogInterface.OnClickListener defaultListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch(which){
			case AlertDialog.BUTTON_POSITIVE:
				dialog.cancel();
				buy();
				break;
			case AlertDialog.BUTTON_NEUTRAL:
				dialog.cancel();
				break;
			case AlertDialog.BUTTON_NEGATIVE:
				dialog.cancel();
				break;
			}
		}
	};

	private void buy() {
		Intent buyI = new Intent();
		buyI.setAction(Intent.ACTION_VIEW);
		// The target URI comes from the market_buy string resource.
		buyI.setData(Uri.parse(getString(R.string.market_buy)));
		// setFlags replaces any flags, and addFlags adds NO_HISTORY so the opened activity is not
		// kept on the back stack once the user leaves it.
		buyI.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		buyI.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		startActivity(buyI);
	}
	
	private void showabout() {
		Intent showI = new Intent();
		showI.setAction(Intent.ACTION_VIEW);
		// Same launch pattern as buy(), using the website string resource.
		showI.setData(Uri.parse(getString(R.string.website)));
		showI.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		showI.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		startActivity(showI);
	}
}
