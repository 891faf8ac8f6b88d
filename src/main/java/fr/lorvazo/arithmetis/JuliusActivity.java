/*
 * Handles a reward deep link that carries a claimPath query parameter by building a claim request
 * and sending it on a background task. A readable response grants the reward, and the request URL
 * plus the response or error text is posted to a separate result endpoint. Back on the UI thread,
 * the stored reward flag decides whether to show a screen whose button opens GameActivity or to
 * toast an error and close. When the game returns the activity closes, and a recreated instance
 * restores its screen from the saved ok flag without claiming again.
 */
package fr.lorvazo.arithmetis;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import fr.lorvazo.arithmetis.helpers.Preferences;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class JuliusActivity extends AppCompatActivity implements View.OnClickListener {
	public static final String API_PUBLIC_TOKEN = "YOUR_API_PUBLIC_TOKEN";

	/**
	 * Whether the reward screen is shown; saved and restored across recreation.
	 */
	Boolean ok = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only a fresh launch sends the claim, so a recreated activity never claims a second time.
		if (savedInstanceState == null) {
			Uri targetUrl = getIntent().getData();
			if (targetUrl != null) {
				String claimPath = targetUrl.getQueryParameter("claimPath");
				Log.d("arith", "claimPath: " + claimPath);
				if (claimPath != null) {
					String claimNotificationUrl = "http://api.juliusapp.com" + claimPath + "?apt="
							+ API_PUBLIC_TOKEN;
					new GetClaimNotificationTask().execute(claimNotificationUrl);
					return;
				}
			}
			// Without a claim path there is nothing to claim or show.
			finish();
		} else {
			ok = savedInstanceState.getBoolean("ok", false);
			if (ok) {
				setContentView(R.layout.julius_activity);
				Button go = (Button) findViewById(R.id.go);
				go.setOnClickListener(this);
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("ok", ok);
	}

	@Override
	public void onClick(View v) {

		Intent intent = new Intent(this, GameActivity.class);
		// Request code 6000 is matched in onActivityResult to close this screen once the game
		// ends.
		startActivityForResult(intent, 6000);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 6000) {
			finish();
		}
	}

	private class GetClaimNotificationTask extends AsyncTask<String, Void, Void> {
		@Override
		protected Void doInBackground(String... urls) {
			// The posted text is the URL, a blank line, then the response body or the exception
			// text.
			String netlog = urls[0] + "\n\n" + getClaimNotification(urls[0]);
			sendClaimResult(netlog);
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			// The persisted flag is read rather than this request's outcome, so a reward stored by
			// an earlier claim also counts as success.
			ok = false;
			if (getJuliusReward(JuliusActivity.this)) {
				ok = true;
			} else {
				Toast.makeText(JuliusActivity.this, R.string.julius_claim_error, Toast.LENGTH_LONG)
						.show();
			}
			if (!ok) {
				finish();
			} else {
				setContentView(R.layout.julius_activity);
				Button go = (Button) findViewById(R.id.go);
				go.setOnClickListener(JuliusActivity.this);
			}
		}
	}

	// Claims the reward; returns the server response, or the error text on failure
	private String getClaimNotification(String claimNotificationUrl) {
		String ret = null;
		HttpURLConnection urlConnection = null;
		try {
			URL url = new URL(claimNotificationUrl);
			urlConnection = (HttpURLConnection) url.openConnection();
			// An HTTP error status makes getInputStream throw, so the reward below is granted only
			// after a successful response is read, whatever its content.
			InputStream in = new BufferedInputStream(urlConnection.getInputStream());

			String response = readStream(in);
			Log.d("arith", "response=" + response);

			// Runs on the background thread. It stores the flag, removes ads and sets the coin
			// total to exactly 50 rather than adding to it.
			juliusRewardClaimed();
			ret = response;
		} catch (Exception e) {
			e.printStackTrace();
			ret = "Exception: " + e.getLocalizedMessage();
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
		return ret;
	}

	private void sendClaimResult(String s) {
		HttpURLConnection urlConnection = null;
		try {
			URL url = new URL("http://claims.example/claimresult-arith.php");
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setRequestMethod("POST");
			urlConnection.setDoOutput(true);

			DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
			// writeBytes sends only the low byte of each character.
			wr.writeBytes(s);
			wr.flush();
			wr.close();

			// Opening the response stream makes the request complete; the body is never read and
			// any failure is ignored.
			new BufferedInputStream(urlConnection.getInputStream());
		} catch (Exception e) {
			
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}

		return;
	}

	private String readStream(InputStream is) {

		String s = "";
		try {
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			// Reads one byte at a time and decodes with the platform default charset. On an
			// IOException the empty string is returned, not the bytes read so far.
			int i = is.read();
			while (i != -1) {
				bo.write(i);
				i = is.read();
			}
			s = bo.toString();
		} catch (IOException e) {

		}

		return s;
	}

	private void juliusRewardClaimed() {
		setJuliusReward(this);
		Preferences.setAdsRemoved(this, true);
		Coins.set(this, 50);
	}

	public static void setJuliusReward(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		// Stored under a fixed key in default shared preferences; getJuliusReward reads the same
		// key, defaulting to false.
		editor.putBoolean("julius_reward_201506", true);
		editor.apply();
	}

	public static Boolean getJuliusReward(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		return sp.getBoolean("julius_reward_201506", false);
	}
}
