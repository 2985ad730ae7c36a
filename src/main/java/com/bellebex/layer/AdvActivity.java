/*
 * Shows the advanced-settings preference screen and its dialogs: help, an upgrade prompt, and a
 * location editor. The location editor checks a city against a remote weather feed before the city
 * can be saved. Preference clicks call showDialog, and onCreateDialog builds each dialog. The
 * location check runs getweather on a worker thread and posts the outcome back through mHandler to
 * the UI thread. Both threads share islocationdialogshown, so results that arrive after the dialog
 * closes are dropped. Leaving the screen asks TaskbarService to refresh.
 */
package com.bellebex.layer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class AdvActivity extends PreferenceActivity {

	/**
	 * Ids passed to showDialog and matched in onCreateDialog.
	 */
	private final static int DIALOG_ID_WEATHER = 1;
	private final static int DIALOG_ID_LOCATION = 2;
	private final static int DIALOG_ID_HELP = 3;
	private final static int DIALOG_ID_UPDATE = 4;
	private final static int DIALOG_ID_BUY = 5;

	private EditText locationEdit;
	private TextView statusText;
	private Preference helpP, locationP, autohideS;
	private CheckBoxPreference autohideCheck;
	private Context mContext;
	private Setting setter;
	/**
	 * Candidate location that the Save button writes. It starts as the stored value when the
	 * dialog is built and changes only after a lookup succeeds.
	 */
	private String location;
	/**
	 * Volatile because the lookup thread reads it while the UI thread sets and clears it.
	 */
	private volatile boolean islocationdialogshown = false;
	/**
	 * Created on the UI thread with the activity, so Runnables posted here from the lookup thread
	 * run where the dialog views may be touched.
	 */
	private Handler mHandler = new Handler();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getApplicationContext();
		addPreferencesFromResource(R.xml.preferences);
		setter = new Setting(mContext);

		helpP = findPreference("help");
		helpP.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				showDialog(DIALOG_ID_HELP);
				return true;
			}
		});
		locationP = findPreference("location");
		locationP.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				showDialog(DIALOG_ID_LOCATION);
				islocationdialogshown = true;
				return true;
			}
		});

		autohideS = findPreference("autohide_select");
		autohideS.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				showDialog(DIALOG_ID_UPDATE);
				return true;
			}
		});
		
		autohideCheck = (CheckBoxPreference) findPreference("autohide");

		// A click opens the upgrade prompt and unchecks the box straight away, so the box does not
		// stay checked after a click.
		autohideCheck.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				showDialog(DIALOG_ID_UPDATE);
				autohideCheck.setChecked(false);
				return true;
			}
		});

	}

	@Override
	public void onPause() {
		super.onPause();
		// Sent on every pause so the taskbar service picks up whatever was changed on this screen.
		startService(new Intent(mContext, TaskbarService.class).putExtra("update", true));
	}

	// Create the dialog based on the current id
	@Override
	protected AlertDialog onCreateDialog(int id) {
		// Called once per id by the managed-dialog mechanism, and later showDialog calls reuse the
		// cached dialog. Setup done here, such as filling the location field, therefore happens
		// only on first display. Any other id gets null.
		if (id == DIALOG_ID_UPDATE) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			AlertDialog ad = builder.create();
			// BUTTON3 and BUTTON1 are the older names for the neutral and positive buttons. Only
			// the positive one leads to buy().
			ad.setButton(DialogInterface.BUTTON3, getString(R.string.cancel), updateListener);
			ad.setButton(DialogInterface.BUTTON1, getString(R.string.buy), updateListener);
			ad.setMessage(getString(R.string.main_dialog_full_s_hide));
			ad.setTitle(R.string.main_dialog_full);
			ad.setIcon(R.drawable.star_icon);

			return ad;

		} else if (id == DIALOG_ID_HELP) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// Help text comes from a bundled HTML asset, shown in a WebView that serves as the
			// dialog body.
			WebView wv = new WebView(this);
			wv.loadUrl("file:///android_asset/help.html");
			wv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			builder.setView(wv);
			AlertDialog ad = builder.create();
			ad.setButton(DialogInterface.BUTTON3, getString(R.string.ok), defaultListener);
			ad.setTitle(R.string.help);
			return ad;
		} else if (id == DIALOG_ID_LOCATION) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			AlertDialog ad = builder.create();
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.weatherdialog, null, false);
			locationEdit = (EditText) layout.findViewById(R.id.locationdialog_edit);
			location = setter.getLocation();
			// The stored string "null" marks that no location has been saved, so the field is left
			// empty in that case.
			if (!setter.getLocation().equals("null")) {
				locationEdit.setText(setter.getLocation());
			}

			Button b = (Button) layout.findViewById(R.id.locationdialog_button);
			statusText= (TextView) layout.findViewById(R.id.locationdialog_status);
			b.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					String loc = locationEdit.getText().toString();
					// An empty field shows a message and starts no lookup.
					if (loc != null && loc.length() >= 1) {
						final String floc = loc;
						// The network lookup runs off the UI thread. It captures floc, the text at
						// click time, so later edits do not change what is looked up.
						Thread t = new Thread(new Runnable() {
							public void run() {
								final String wc = getweather(floc);
								// getweather returns "error" on any failure, so any result
								// containing that word is shown as a location error.
								if (wc.contains("error")) {
									if (islocationdialogshown) {
										mHandler.post(new Runnable() {
											public void run() {
												statusText.setText(R.string.locaionerror);
											}
										});
									}

								} else {
									// The dialog may have closed while the lookup ran. In that
									// case the result is neither shown nor stored.
									if (islocationdialogshown) {
										mHandler.post(new Runnable() {
											public void run() {
												statusText.setText(wc);
												// location changes only here, on the UI thread. Save
												// therefore stores the last city that returned a
												// condition, not the typed text. For example, check
												// "Paris" successfully, edit the field to "Pari",
												// press Save, and "Paris" is stored.
												location=floc;
											}
										});
									}

								}
							}
						});
						// The wait text stays until the posted result or error replaces it.
						statusText.setText(R.string.locaionwait);
						t.start();

					} else {
						statusText.setText(R.string.locaionempty);
					}
				}
			});

			ad.setView(layout);
			ad.setButton(DialogInterface.BUTTON1, getString(R.string.save), defaultListener);
			ad.setButton(DialogInterface.BUTTON2, getString(R.string.cancel), defaultListener);
			ad.setTitle(getString(R.string.adv_location_title));
			ad.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface dialog) {
					// Dismiss follows Save, Cancel and back alike, so the flag is cleared however
					// the dialog closes.
					islocationdialogshown = false;
				}
			});
			return ad;
		}
		return null;
	}

	/**
	 * Shared by the help and location dialogs. Only the location dialog has a positive button, and
	 * it stores location. The help OK button is neutral and just closes the dialog.
	 */
	private DialogInterface.OnClickListener defaultListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			if ((which == DialogInterface.BUTTON1)) {
				setter.setLocation(location);
				islocationdialogshown = false;
				// If no lookup succeeded and nothing was stored before, location still holds the
				// "null" marker, and the user is warned.
				if (location.equals("null")) {
					Toast.makeText(AdvActivity.this, "Location is not saved correctly!", Toast.LENGTH_LONG).show();
				}
			} else if ((which == DialogInterface.BUTTON2)) {
				islocationdialogshown = false;
				dialog.cancel();
			} else {
				dialog.cancel();
			}
		}
	};
	
	/**
	 * Handles the upgrade prompt. The positive button closes the dialog and opens the purchase
	 * page. The other buttons only close it.
	 */
	private DialogInterface.OnClickListener updateListener = new DialogInterface.OnClickListener() {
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

	/**
	 * Blocks on network I/O, so it is called only from the lookup thread. It returns the current
	 * condition and Fahrenheit temperature, e.g. "Sunny  72Degree" for Sunny and 72. It returns
	 * "error" if the request or parse fails, the parsed set is not valid, or no current condition
	 * is present.
	 */
	private String getweather(String city) {
		String result = "error";
		try {

			// The city is URL-encoded as UTF-8 so characters such as commas or ampersands cannot
			// break the query.
			String queryString = "http://www.google.com/ig/api?weather=" + URLEncoder.encode(city, "UTF-8");
			URL url = new URL(queryString.replace(" ", "%20"));

			// Get a SAXParser from the SAXPArserFactory
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();

			// Get the XMLReader of the SAXParser we created
			XMLReader xr = sp.getXMLReader();
			// Do not resolve external entities from the downloaded document
			try {
				// A reader that rejects either feature throws SAXException, which is ignored so
				// parsing still goes ahead.
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException ignored) {
			}
			// Create a new ContentHandler and apply it to the XML-Reader
			GoogleWeatherHandler gwh = new GoogleWeatherHandler();
			xr.setContentHandler(gwh);

			// Parse the xml-data from our URL
			InputStream in = url.openStream();
			// The stream is closed even when parsing throws, and the outer catch then turns the
			// exception into "error".
			try {
				xr.parse(new InputSource(in));
			} finally {
				in.close();
			}
			// Parsing has finished.

			// The handler now provides the parsed data to us.
			WeatherSet ws = gwh.getWeatherSet();

			// result keeps its "error" default unless the handler marked the set valid and it
			// holds a current condition.
			if (ws.getValid()) {
				WeatherCurrentCondition mWeatherCurrentCondition = ws.getWeatherCurrentCondition();
				if(mWeatherCurrentCondition!=null)
				{
					result = mWeatherCurrentCondition.getCondition() + "  " + mWeatherCurrentCondition.getTempFahrenheit() + "Degree";
				}
				
			}			
		} catch (Exception e) {
			// Network, parse and runtime failures are all logged and swallowed here.
			Log.e("layer", "error in google weather api", e);
		}
		return result;
	}

	/**
	 * Opens the market_buy string as a URI. NO_HISTORY keeps the launched activity off the back
	 * stack. CLEAR_WHEN_TASK_RESET removes it when the task is reset from the launcher.
	 */
	private void buy() {
		Intent buyI = new Intent();
		buyI.setAction(Intent.ACTION_VIEW);
		buyI.setData(Uri.parse(getString(R.string.market_buy)));
		buyI.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		buyI.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		startActivity(buyI);
	}
}
