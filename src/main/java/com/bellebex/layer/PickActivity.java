/*
 * Lists each launchable app with its icon, label and a checkbox, and a row click adds or removes
 * that app's package name in DBHelper's list. Launcher activities are queried on a worker thread.
 * The result is posted through mHandler to the UI thread, which builds the adapter and removes the
 * loading dialog. protectList is shared by reference with the adapter, so refilling it after a
 * click and notifying the adapter redraws the checkboxes. Pausing starts MService with extra
 * "update" set to true and finishes the activity; the Done button opens Main and finishes.
 */
package com.bellebex.layer;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class PickActivity extends ListActivity {
	/**
	 * Id of the progress dialog shown while the app list loads.
	 */
	private static final int DIALOG_ID_LOAD = 3;
	private PackageManager pm;
	private DBHelper mDBHelper;
	private ArrayList<String> protectList;
    /**
     * Assigned on the worker thread before the post to mHandler, so the posted runnable sees the
     * filled list.
     */
    private ArrayList<ApplicationInfo> mainAppList;
    private AppAdapter mainAppAdapter;
    /**
     * Created on the UI thread during construction, so its runnables run on the main looper.
     */
    private Handler mHandler = new Handler();
	private Button doneB;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pick);
		
		doneB = (Button) findViewById(R.id.pick_done);
		// Done starts Main, and finish removes the picker from the back stack.
		doneB.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				(PickActivity.this).startActivity(new Intent(PickActivity.this,Main.class));
				PickActivity.this.finish();
			}
		});
		
		mDBHelper = new DBHelper(this);
		// Read at creation and again after each row click, so rebound rows show what is stored.
		protectList = mDBHelper.getPkgList();
		pm = getPackageManager();
		
		// The dialog is shown before the worker starts, so it is up while the package query runs.
		showDialog(DIALOG_ID_LOAD);
	    loadList();
	}

    private void loadList() {
        Thread t = new Thread(new Runnable() {
            public void run() {
                // ACTION_MAIN with CATEGORY_LAUNCHER matches home-screen entries; an app with
                // several of them adds one ApplicationInfo per activity.
                Intent mainIntent = new Intent(Intent.ACTION_MAIN,null);
                mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                List<ResolveInfo> apps = pm.queryIntentActivities(mainIntent, 0);
                mainAppList = new ArrayList<ApplicationInfo>();
                for (ResolveInfo ri : apps)
                    mainAppList.add(ri.activityInfo.applicationInfo);
                mHandler.post(new Runnable() {
                    public void run() {
						// Runs on the UI thread, where list adapters and dialogs may be touched.
						load(1);
						// removeDialog dismisses the dialog and drops the cached instance.
						removeDialog(DIALOG_ID_LOAD);
                    }                       
                });
            }
        });
        t.start();
    }
	    
    private void load(int filter) {
        // The adapter keeps protectList itself, not a copy.
        mainAppAdapter = new AppAdapter(this, mainAppList, pm, protectList);
        setListAdapter(mainAppAdapter);
	}
	    
	public void onPause(){
		super.onPause();
    	// The extra "update" = true is sent each time the activity pauses; the activity then
    	// finishes, so leaving the screen closes the picker.
    	Intent i = new Intent(PickActivity.this, MService.class);
    	i.putExtra("update", true);
    	startService(i);		
		PickActivity.this.finish();
	}
	public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);
	}	

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // The row is toggled first, and its new state decides whether to add or remove.
        CheckBox scb = (CheckBox)v.findViewById(R.id.pick_row_check);
    	scb.toggle();
    	String name = (String) ((TextView)v.findViewById(R.id.pick_row_text)).getText();

    	if(scb.isChecked()){
    		// getItemAtPosition returns AppAdapter.getItem, the package name string.
    		mDBHelper.add((String)l.getItemAtPosition(position));
			Toast.makeText(this, name+" added to hiding list", Toast.LENGTH_SHORT).show();    		
    	}else{
    		mDBHelper.remove((String)l.getItemAtPosition(position));
			Toast.makeText(this, name+" removed from hiding list", Toast.LENGTH_SHORT).show();
    	}
    	// Clearing and refilling the same object keeps the adapter's reference valid; assigning a
    	// new list would leave the adapter on the old one.
    	protectList.clear();
    	protectList.addAll(mDBHelper.getPkgList());
    	mainAppAdapter.notifyDataSetChanged();
    }

    private class AppAdapter extends BaseAdapter {
        private Context mContext;
    	private List<ApplicationInfo> mAppList;
    	private PackageManager mPm;
    	private List<String> mProList;
    	
    	public AppAdapter(Context context, List<ApplicationInfo> appList,
    			PackageManager pm, List<String> protectList) {
            mContext = context;
            mAppList = appList;
            mPm = pm;
            mProList = protectList;
        }

    	public int getCount() {
            return mAppList.size();
        }
    	
        public Object getItem(int position) {
            // The item is the package name, not the ApplicationInfo, which is why clicks cast it
            // to String.
            return mAppList.get(position).packageName;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View thisView;
            // Recycled rows are reused, and icon, label and check are all reset, so no state from
            // the previous app remains.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) mContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                thisView = inflater.inflate(R.layout.pick_row, parent, false);
            } else
                thisView = convertView;
            ImageView iv = (ImageView) thisView.findViewById(R.id.pick_row_image);
            TextView tv = (TextView) thisView.findViewById(R.id.pick_row_text);
            CheckBox cb = (CheckBox) thisView.findViewById(R.id.pick_row_check);
            iv.setImageDrawable(mPm.getApplicationIcon(mAppList.get(position)));
            tv.setText(mPm.getApplicationLabel(mAppList.get(position)));
            // The check comes from a linear search of the shared protected list.
            cb.setChecked(mProList.contains(mAppList.get(position).packageName));
            return thisView;
        }
        
    }
    
 	@Override
 	protected AlertDialog onCreateDialog(int id) {
 		// ProgressDialog extends AlertDialog, so it fits the return type; other ids give null.
 		ProgressDialog ad = null;		
 	    if(id == DIALOG_ID_LOAD){
 	    	ad = new ProgressDialog(this);
 	    	ad.setTitle(getString(R.string.pick_loading));
 	    	ad.setMessage(getString(R.string.pick_loading)+"...");
 	    	// Not cancelable, so Back cannot dismiss it while loading.
 	    	ad.setCancelable(false);
 	    }
 	    return ad;
 	}    
}
