/*
 * Lets the user pick domain extensions from a fixed list, asks a remote service whether the typed
 * name is free under each one, and shows the answers in a list. The options menu opens the
 * multi-choice dialog, which keeps selectedExtensions and its comma-joined form secilenuzantilar
 * in step. The check button splits that string into queryExtensions and starts fetchJsonTask,
 * whose background call to connect returns JSON that parseJson turns into rows. Row taps rely on
 * domainCheckList, queryExtensions and the rows sharing one order; a banner image is also fetched
 * in the background at startup.
 */
package com.domain.master;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class Main extends Activity {

	/**
	 * Split from secilenuzantilar on each query; parseJson and row taps index it by the same
	 * position as the list rows.
	 */
	List<String> queryExtensions = null;
	/**
	 * Scratch buffer for the extension part of the query string, built in the click handler and
	 * reset to empty right after the request starts so extensions do not pile up across queries.
	 */
	String uzantilar = "";
	/**
	 * Comma-joined selection with a trailing comma, e.g. "net,com,"; rebuilt by
	 * onChangeSelectedExtensions on every toggle, and empty when nothing is ticked.
	 */
	String secilenuzantilar = "";
	EditText domainField;
	String queryDomain;
	ProgressDialog progress;
	ListView listemiz;
	ImageView reklambanner;
	/**
	 * One row per extension of the latest query, rebuilt by parseJson and shown through
	 * itemAdapter.
	 */
	final List<adapter> domainList = new ArrayList<adapter>();
	final List<Boolean> domainCheckList = new ArrayList<Boolean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_main);
		getActionBar().setDisplayShowHomeEnabled(false);
		// If DownloadImage fails it hands back null, and the banner background is then set to
		// null.
		this.reklambanner = findViewById(R.id.imageView1);
		new DownloadImage().execute("http://service.example/dom/reklam.png");
		
		final Button buttonCheck = findViewById(R.id.button1);
		domainField = findViewById(R.id.editText1);
		buttonCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimmed and lowercased before the length check, so "  Ab " becomes "ab" and
				// passes the two-character minimum.
				queryDomain = domainField.getText().toString().trim().toLowerCase();
				if( secilenuzantilar != null && !secilenuzantilar.isEmpty())
				{
				if (queryDomain.length() >= 2) {
					//loading
					progress = ProgressDialog.show(Main.this, "Lütfen Bekleyin",
							"Yükleniyor..", true);
					// String.split drops the trailing empty piece, so "net,com," gives
					// ["net","com"].
					queryExtensions = new ArrayList<String>(Arrays.asList(secilenuzantilar.split(",")));
					// Refilled by parseJson in the same order as queryExtensions, so a row position indexes
					// both lists; the rows built from the old queryExtensions go until then.
					domainCheckList.clear();
					listemiz.setAdapter(null);
					for (int i = 0; i < queryExtensions.size(); i++) {
						// Example: queryDomain "abc" with ["net","com"] appends
						// "&uzanti[]=net&uzanti[]=com" after the encoded name.
						uzantilar = uzantilar.concat("&uzanti[]=" + queryExtensions.get(i));
					}
					new fetchJsonTask().execute("http://service.example/dom/kontrol.php?alanadi="+Uri.encode(queryDomain)+uzantilar);
					uzantilar = "";
					
				} else {
					Toast.makeText(getApplicationContext(),
							"Lütfen arama alanına en az iki karakterli bir terim girin !",
							Toast.LENGTH_LONG).show();
				}
				
				}
				else{Toast.makeText(getApplicationContext(),
						"Lütfen uzantı seçin!",
						Toast.LENGTH_LONG).show();}
			}

		});

		// The button handler uses listemiz, which is assigned here before onCreate returns and so
		// before any click can be handled.
		listemiz = findViewById(R.id.listView1);
		// One lookup dialog and its WebView are built once and reused for every tap on a taken
		// row.
		final Dialog whoisDialog = new Dialog(this);
		whoisDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		whoisDialog.setContentView(R.layout.whois);
		final WebView whoisView = whoisDialog.findViewById(R.id.webView1);
		listemiz.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes domainCheckList, which parseJson fills in queryExtensions
				// order; a free row opens the redirect link for its extension, a taken row loads
				// the lookup page.
				if (domainCheckList.get(position)) {

					Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri
							.parse("http://service.example/dom/redirect.php?ref="+queryExtensions.get(position)));
					startActivity(myIntent);
				} else {
					whoisDialog.show();
					// getItemAtPosition yields the row's adapter object, whose toString gives the
					// full name such as "abc.com".
					String dom = listemiz.getItemAtPosition(position).toString();
					whoisView.loadUrl("http://service.example/whois.php?domain="+ Uri.encode(dom));

				}
			}

		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The settings item opens the extension picker; the about item shows the alert layout in a
		// title-less dialog.
		if (id == R.id.action_settings) {
			showSelectExtensionsDialog();
			return true;

		} else if (id == R.id.action_about) {
			Dialog dialog = new Dialog(this);

			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

			dialog.setContentView(R.layout.alert);
			dialog.show();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Fixed choices; their indices line up with checkedExtensions and the which argument of the
	 * dialog listener.
	 */
	protected CharSequence[] extensions = { "com", "net", "org", "us", "info",
			"biz", "gov", "edu", "name", "com.tr", "gen.tr", "web.tr",
			"k12.tr", "org.tr", "ac", "ae", "at", "au", "be", "bg", "br", "bz",
			"ca", "cc", "ch", "cl", "cn", "cz", "de", "fr", "hu", "ie", "il",
			"in", "ir", "mc", "to", "tv", "ru" };

	protected ArrayList<CharSequence> selectedExtensions = new ArrayList<CharSequence>();

	/**
	 * Joins the selection with a comma after every item, so ticking "net" then "com" gives
	 * "net,com,", and no selection gives "", which the check button rejects.
	 */
	protected void onChangeSelectedExtensions() {
		StringBuilder stringBuilder = new StringBuilder();
		for (CharSequence extension : selectedExtensions) {
			stringBuilder.append(extension + ",");

		}
		secilenuzantilar = stringBuilder.toString();

	}

	// selection dialog
	protected void showSelectExtensionsDialog() {
		// Pre-ticks each choice already present in selectedExtensions so the dialog reopens in its
		// last state.
		boolean[] checkedExtensions = new boolean[extensions.length];
		for (int i = 0; i < extensions.length; i++)
			checkedExtensions[i] = selectedExtensions.contains(extensions[i]);

		DialogInterface.OnMultiChoiceClickListener extensionsDialogListener = new DialogInterface.OnMultiChoiceClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which,
					boolean isChecked) {
				// Ticks append to the end, so selectedExtensions, and in turn the query and the
				// row order, follow the order in which boxes were ticked.
				if (isChecked)
					selectedExtensions.add(extensions[which]);
				else
					selectedExtensions.remove(extensions[which]);
				onChangeSelectedExtensions();
			}
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle("Uzantı Seç");
		builder.setMultiChoiceItems(extensions, checkedExtensions, extensionsDialogListener);

		AlertDialog dialog = builder.create();

		dialog.show();

	}

	/**
	 * Performs a blocking GET and returns the body with each line followed by "\n"; returns null
	 * when the response has no entity or when the request itself throws, while an IOException
	 * during reading returns the part read so far.
	 */
	public static String connect(String url) {

		HttpClient httpClient = new DefaultHttpClient();
		HttpGet httpget = new HttpGet(url);
		try {
			HttpResponse response = httpClient.execute(httpget);
			HttpEntity entity = response.getEntity();

			if (entity != null) {
				// A Simple JSON Response Read
				InputStream instream = entity.getContent();

				BufferedReader reader = new BufferedReader(new InputStreamReader(
						instream));
				StringBuilder sb = new StringBuilder();

				try {
					String line = null;
					while ((line = reader.readLine()) != null) {
						sb.append(line + "\n");
					}
				} catch (IOException e) {

					e.printStackTrace();
				} finally {
					try {

						instream.close();
					} catch (IOException e) {

						e.printStackTrace();
					}
				}

				return sb.toString();
			}
		} catch (Exception e) {

		}

		return null;

	}

	/**
	 * Expects one integer per extension in queryExtensions, keyed by the extension, e.g. {"com":1,"net":0};
	 * only 1 counts as true.
	 */
	public void parseJson(JSONObject resultJson) {

		System.out.println(resultJson);

		try {

			// Rows are added in queryExtensions order to keep domainList and domainCheckList aligned with
			// it.
			domainList.clear();
			for (int i = 0; i < queryExtensions.size(); i++) {

				// getInt throws JSONException when a key is missing or not numeric, sending
				// control to the catch below; any value other than 1, such as 0 or 2, marks the
				// name as taken.
				boolean durum = resultJson.getInt(queryExtensions.get(i)) == 1;
				domainList.add(new adapter(queryDomain + "."
						+ queryExtensions.get(i), durum));
				domainCheckList.add(durum);

			}
			// A new adapter is built over the shared domainList on each result, replacing the one
			// cleared by the click handler.
			itemAdapter adap = new itemAdapter(Main.this,
					R.layout.row, domainList);

			listemiz.setAdapter(adap);

			// dismiss loading
			new Thread(new Runnable() {

				@Override
				public void run() {
					// The dismissal is posted to the UI thread from a separate thread.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							progress.dismiss();

						}

					});
				}
			}).start();
		} catch (JSONException e) {
			e.printStackTrace();
			progress.dismiss();
			Toast.makeText(getApplicationContext(), "Data Problem !",
					Toast.LENGTH_LONG).show();
		}
	}

	public class DownloadImage extends AsyncTask<String, Integer, Drawable> {

		@Override
		protected Drawable doInBackground(String... params) {
			// params[0] is the banner URL passed to execute in onCreate.
			return downloadImage(params[0]);
		}

		@Override
		protected void onPostExecute(Drawable image) {
			setImage(image);
		}

		/**
		 * Returns null if opening, decoding or closing throws; the error is only logged.
		 */
		private Drawable downloadImage(String _url) {
			URL url;
			BufferedInputStream buf;
			BitmapDrawable drawable = null;

			try {
				url = new URL(_url);
				InputStream in = url.openStream();

				buf = new BufferedInputStream(in);

				final Bitmap bMap = BitmapFactory.decodeStream(buf);

				if (in != null) {
					in.close();
				}
				if (buf != null) {
					buf.close();
				}
				drawable = new BitmapDrawable(bMap);
			} catch (Exception e) {
				Log.e("Error reading file", e.toString());
			}

			return drawable;
		}

	}

	private void setImage(Drawable drawable) {
		// Called from onPostExecute, so the view is touched on the UI thread.
		reklambanner.setBackgroundDrawable(drawable);
	}

	
	class fetchJsonTask extends
			AsyncTask<String, Integer, JSONObject> {

		@Override
		protected JSONObject doInBackground(String... urls) {
			JSONObject json = null;
			try {
				// A null result from connect makes trim throw, and invalid JSON makes the
				// constructor throw; both are caught below and leave json null.
				String ret = Main.connect(urls[0]);
				ret = ret.trim();

				json = new JSONObject(ret);

			} catch (Exception e) {
				e.printStackTrace();
			}

			return json;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);

			// A null result dismisses the loading dialog if one exists and shows a toast instead
			// of rows.
			if (result != null) {
				parseJson(result);
			} else {
				if (progress != null) {
					progress.dismiss();
				}
				Toast.makeText(getApplicationContext(), "Data Problem !",
						Toast.LENGTH_LONG).show();
			}
		}

	}

}
