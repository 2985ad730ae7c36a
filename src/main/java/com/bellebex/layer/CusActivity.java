/*
 * Lets the user pick a weather effect from a grid or switch to automatic weather. The chosen grid
 * position is saved through Setting and highlighted by AppGridAdapter, which reads index from the
 * activity. Each change asks TaskbarService to refresh. The auto toggle needs a stored location,
 * disables the grid while on, and shows Setting's status text. The last grid cell opens a dialog
 * that links to more content, and the note dialog links to a purchase page.
 */
package com.bellebex.layer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.List;

public class CusActivity extends Activity {
	/**
	 * Parallel lists holding the label string id and the icon id at the same position. setuplist
	 * fills them, and the adapter holds these same list objects, so both must keep the same length
	 * and order.
	 */
	private List<Integer> weatherlist, weatherimagelist;
	private AppGridAdapter adapter;
	private GridView grid;
	private Context mContext;
	private TextView statustext;
	private ToggleButton autoB;
	private Setting setter;
	private AdapterView.OnItemClickListener clicklistener;
	/**
	 * Selected grid position. It is loaded from Setting in onCreate and updated on each weather
	 * cell click, and getView uses it for highlighting.
	 */
	private int index;
	private final int DIALOG_ID_UPDATE = 5;
	private final int DIALOG_ID_NOLOCATION = 8; // PLEASE SET LOCATION FIRTST
	private final int DIALOG_ID_MORE = 10;

	/**
	 * The lists are created here so they exist before onCreate calls setuplist.
	 */
	public CusActivity(){
		 super();
		 weatherlist= new ArrayList<Integer>();
		 weatherimagelist= new ArrayList<Integer>();
		}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getApplicationContext();
		setContentView(R.layout.tabcus);

		setter = new Setting(mContext);
		setuplist();
		index = setter.getManIndex();
		autoB = (ToggleButton) findViewById(R.id.cus_auto_button);
		grid = (GridView) findViewById(R.id.gridview);
		adapter = new AppGridAdapter(mContext, weatherlist, weatherimagelist);
		grid.setAdapter(adapter);
		clicklistener = new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// The last cell is "more", not a weather. With the 14 entries from setuplist,
				// position 13 opens the dialog and positions 0 to 12 are saved.
				if (position == weatherlist.size() - 1) {
					showDialog(DIALOG_ID_MORE);
				} else {
					index = position;
					setter.setManIndex(position);
					// Redraws the grid so the highlight moves to the new cell.
					refresh();
					refreshService();
				}
			}
		};
		grid.setOnItemClickListener(clicklistener);

		statustext = (TextView) findViewById(R.id.cus_auto_status);

		// The initial state is set before the listener is attached, so restoring it neither
		// refreshes the service nor opens a dialog.
		autoB.setChecked(setter.isAutoWeather());
		if (setter.isAutoWeather()) {
			DisableGrid();
		}
		autoB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton button, boolean checked) {
				if (checked) {
					// The string "null" marks no saved location. setChecked(false) here calls this
					// listener again at once with checked false. That inner call re-enables the
					// grid, clears the auto setting and refreshes before the location dialog
					// appears.
					if (setter.getLocation().equals("null")) {
						autoB.setChecked(false);
						showDialog(DIALOG_ID_NOLOCATION);
					} else {
						setter.setAutoWeather(true);
						DisableGrid();
						showDialog(DIALOG_ID_UPDATE);
					}
				} else {
					EnableGrid();
					setter.setAutoWeather(false);
				}
				// Runs for both states so the service learns the new mode.
				refreshService();
				updateAutoWeatherStatus();
			}
		});

	}

	public void onResume() {
		super.onResume();
		// Rereads the status text each time the activity returns to the front.
		updateAutoWeatherStatus();
	}

	private void updateAutoWeatherStatus() {
		if (setter.isAutoWeather()) {
			statustext.setText(setter.getStatusText());
		} else {
			statustext.setText("");
		}
	}

	/**
	 * Sets all three flags so the grid takes touches and focus again. DisableGrid clears the same
	 * three.
	 */
	private void EnableGrid() {
		grid.setEnabled(true);
		grid.setClickable(true);
		grid.setFocusable(true);
	}

	private void DisableGrid() {
		grid.setEnabled(false);
		grid.setClickable(false);
		grid.setFocusable(false);
	}

	private void refreshService() {
		// tell the taskbar service to update
		startService(new Intent(mContext, TaskbarService.class).putExtra("update", true));
	}

	@Override
	protected AlertDialog onCreateDialog(int id) {
		// Built once per id by the managed-dialog mechanism and cached. Any other id gets null.
		if (id == DIALOG_ID_UPDATE) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			AlertDialog ad = builder.create();
			// On this note, the positive button opens the purchase page and the neutral button
			// just closes it.
			ad.setButton(DialogInterface.BUTTON3, getString(R.string.ok), defaultListener);
			ad.setButton(DialogInterface.BUTTON1, getString(R.string.buy), defaultListener);
			ad.setMessage(getString(R.string.main_dialog_full_s_new));
			ad.setTitle(R.string.note);
			ad.setIcon(R.drawable.star_icon);

			return ad;

		} else if (id == DIALOG_ID_NOLOCATION) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			AlertDialog ad = builder.create();
			// Only a neutral OK, which defaultListener handles by closing the dialog.
			ad.setButton(DialogInterface.BUTTON3, getString(R.string.ok), defaultListener);

			ad.setMessage(getString(R.string.main_dialog_location_s));
			ad.setTitle(R.string.main_dialog_location);
			return ad;
		} else if (id == DIALOG_ID_MORE) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			AlertDialog ad = builder.create();
			ad.setButton(DialogInterface.BUTTON1, getString(R.string.getmore), moreListener);
			ad.setButton(DialogInterface.BUTTON3, getString(R.string.cancel), moreListener);

			ad.setMessage(getString(R.string.main_more_s));
			ad.setTitle(R.string.main_more);
			return ad;
		}
		return null;
	}

	// dialog listeners
	
	private DialogInterface.OnClickListener defaultListener = new DialogInterface.OnClickListener() {
		// Shared by the note and no-location dialogs. Only the note dialog has a positive button,
		// and it leads to buy().
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON3:
				dialog.cancel();
				break;
			case DialogInterface.BUTTON2:
				dialog.cancel();
				break;
			case DialogInterface.BUTTON1:
				dialog.cancel();
				buy();
				break;
			}
		}
	};

	private DialogInterface.OnClickListener moreListener = new DialogInterface.OnClickListener() {
		// The positive button opens the more-content page through getmore. The others only close
		// the dialog.
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON3:
				dialog.cancel();
				break;
			case DialogInterface.BUTTON2:
				dialog.cancel();
				break;
			case DialogInterface.BUTTON1:
				dialog.cancel();
				getmore();
				break;
			}
		}
	};

	private class AppGridAdapter extends BaseAdapter {
		private Context mContext;
		private List<Integer> wlist, wilist;

		public AppGridAdapter(Context context, List<Integer> iweatherlist, List<Integer> iweatherimagelist) {
			mContext = context;
			wlist = iweatherlist;
			wilist = iweatherimagelist;
		}

		public int getCount() {
			return wlist.size();
		}

		public Object getItem(int position) {
			return wlist.get(position);
		}

		public long getItemId(int p) {
			return p;
		}

		/**
		 * Reuses convertView when given. Image, label and background are rebound on every call, so
		 * a recycled cell does not keep another position's highlight.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {

			View thisView;
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				thisView = inflater.inflate(R.layout.gridsingle, parent, false);
			} else {
				thisView = convertView;
			}
			ImageView iv = (ImageView) thisView.findViewById(R.id.grid_pic);
			TextView tv = (TextView) thisView.findViewById(R.id.grid_check);
			iv.setImageResource(wilist.get(position));
			// The stored Integer is a string resource id, so the int overload of setText looks up
			// the text.
			tv.setText(wlist.get(position));
			if (position == index) {
				thisView.setBackgroundResource(R.layout.shape_button);
			} else {
				thisView.setBackgroundResource(R.layout.no_shape_button);
			}
			return (thisView);
		}
	}

	/**
	 * The order defines what a saved index means. Inserting or reordering entries shifts the
	 * meaning of stored indexes, and "more" must stay last for the click handler.
	 */
	private void setuplist() {
		weatherlist.add(R.string.none);
		weatherimagelist.add(R.drawable.naicon);
		
		weatherlist.add(R.string.rain);
		weatherimagelist.add(R.drawable.rainicon_red);
		
		weatherlist.add(R.string.sunny);
		weatherimagelist.add(R.drawable.sunnyicon_yellow);
		
		weatherlist.add(R.string.cloudy);
		weatherimagelist.add(R.drawable.cloudicon_blue);
		
		weatherlist.add(R.string.snow);
		weatherimagelist.add(R.drawable.snowicon_purple);
		
		weatherlist.add(R.string.thunder);
		weatherimagelist.add(R.drawable.thundericon_nano);
		
		weatherlist.add(R.string.rain);
		weatherimagelist.add(R.drawable.rainicon);
		
		weatherlist.add(R.string.sunny);
		weatherimagelist.add(R.drawable.sunnyicon);
		
		weatherlist.add(R.string.cloudy);
		weatherimagelist.add(R.drawable.cloudicon);
		
		weatherlist.add(R.string.snow);
		weatherimagelist.add(R.drawable.snowicon);
		
		weatherlist.add(R.string.thunder);
		weatherimagelist.add(R.drawable.thundericon);
	
		weatherlist.add(R.string.shower);
		weatherimagelist.add(R.drawable.showericon);
		
		weatherlist.add(R.string.fog);
		weatherimagelist.add(R.drawable.fogicon);
		
		
		weatherlist.add(R.string.more);
		weatherimagelist.add(R.drawable.more);
	}

	private void refresh() {
		adapter.notifyDataSetChanged();
	}

	/**
	 * Opens the market_buy string as a URI. NO_HISTORY keeps the launched activity off the back
	 * stack, and CLEAR_WHEN_TASK_RESET removes it when the task is reset.
	 */
	private void buy() {
		Intent buyI = new Intent();
		buyI.setAction(Intent.ACTION_VIEW);
		buyI.setData(Uri.parse(getString(R.string.market_buy)));
		buyI.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		buyI.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		startActivity(buyI);
	}
	
	/**
	 * Same launch as buy(), but the URI comes from the market_more string.
	 */
	private void getmore() {
		Intent buyI = new Intent();
		buyI.setAction(Intent.ACTION_VIEW);
		buyI.setData(Uri.parse(getString(R.string.market_more)));
		buyI.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		buyI.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		startActivity(buyI);
	}

}
