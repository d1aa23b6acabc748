/*
 * Posts collected JSON to one or more URLs on an AsyncTask background thread. It remembers in
 * SharedPreferences each URL and data-hash pair that got a 2xx reply, so the same data is not sent
 * twice to the same URL. handleData is the entry point: it stores the data and executes against
 * the configured endpoint. Progress strings go to the optional callback on the UI thread, followed
 * by taskComplete.
 */
package info.lanmebex.deviceatlas.deviceinfo;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the supplied data to the supplied URLs.
 */
public class DataSender
	extends AsyncTask<URL, String, Long>
	implements HandleDataCallback
{

	/**
	 * Name of the private preferences file that holds the sent flags.
	 */
	public static final String PREFS_NAME = "DC_SETTINGS";
	/**
	 * Prefix for sent-flag keys; the full key is this prefix, the URL string and the data hash.
	 */
	public static final String URLS_SENT_TO = "URLS_SENT_TO_";

	private static final String TAG = DataSender.class.getName();
	/**
	 * Dotted paths into the data whose string values are concatenated to form the hash.
	 */
	public static final List<String> hashKeys = Arrays.asList("info.version", "data.build.fingerprint");

	private DataSenderCallback callback;
	private Context context;


	private JSONObject data=null;
	private String authUser=null;
	private String authPassword=null;
	/**
	 * Default target, replaced through setDataCollectorEndpoint and read only by handleData.
	 */
	private String dataCollectorEndpoint = "https://data-collector.example/collector/";

	public DataSender(Context context){
		this.context = context;
	}

	public DataSender(Context context, DataSenderCallback callback) {
		this.context = context;
		this.callback = callback;
	}

	public void setData(JSONObject data){
		this.data = data;
	}

	public void setAuthentication(String authUser, String authPassword){
		this.authUser = authUser;
		this.authPassword = authPassword;
	}

	public void setDataCollectorEndpoint(String endpoint){
		this.dataCollectorEndpoint = endpoint;
	}

	private SharedPreferences getSharedPreferencesForDC() {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	private boolean dataAlreadySentToUrl(String urlHash){
		return getSharedPreferencesForDC().getBoolean(URLS_SENT_TO + urlHash, false);
	}

	private boolean flagUrlAsDataAlreadySent(String urlHash){
		SharedPreferences.Editor edit = getSharedPreferencesForDC().edit();
		edit.putBoolean(URLS_SENT_TO + urlHash, true);
		return edit.commit();
	}

	/**
	 * Walks each dotted path segment by segment and appends the value whenever it reaches a
	 * String. For {"info":{"version":"3"},"data":{"build":{"fingerprint":"abc"}}} the hash is
	 * "3abc". A missing segment leaves the walk on the parent object, so nothing is appended for
	 * that path.
	 */
	private String generateHashFromData(JSONObject jsonData) {
		try {
			String hash = "";
			for (String hashKey : hashKeys) {
				Object el = jsonData;
				for (String s : hashKey.split("\\.")) {
					if (el instanceof JSONObject) {
						if (((JSONObject) el).has(s)) {
							el = ((JSONObject) el).get(s);
						}
					}
					if (el instanceof String)
						hash += el;
				}

			}
			return hash;
		} catch(JSONException e){
			// A fixed marker still gives a usable key, so deduplication keeps working on broken
			// data.
			return "invalid_data_JSON";
		}
	}

	/**
	 * bytesSent counts only the request body bytes written, summed over the URLs that were
	 * actually posted to.
	 */
	protected Long doInBackground(URL... urls) {


		long bytesSent = 0L;

		// With no data nothing is sent and 0 is returned.
		if (data == null){
			publishProgress("Data to send is null.");
		}
		else {
			String hash = generateHashFromData(data);
			String body = data.toString();

			int count = urls.length;
			publishProgress("Sending data to: " + count + " URLs");
			for (URL url : urls) {
				String sUrl = url.toString();

				// Because the key joins URL and hash, a new version or fingerprint, or a different
				// URL, causes a fresh send.
				if(dataAlreadySentToUrl(sUrl + hash)){
					publishProgress("Skipping as data already sent to url " + sUrl);
				} else {
					publishProgress("POST " + sUrl);
					HttpURLConnection conn = null;
					OutputStream os = null;
					try {
						// Authenticator.setDefault applies to the whole process in java.net. It is
						// set before the connection opens so that server challenges are answered
						// with these credentials.
						if (authUser != null && authPassword != null) {
							Authenticator.setDefault(new Authenticator() {
								protected PasswordAuthentication getPasswordAuthentication() {
									return new PasswordAuthentication(authUser, authPassword.toCharArray());
								}
							});
						}

						byte[] bodyBytes = body.getBytes("UTF-8");


						conn = (HttpURLConnection) url.openConnection();
						if (conn != null) {
							// HTTPS connections use the socket factory from
							// DataSenderSSLSocketFactory; if that factory throws, the catch below
							// reports a connection issue and sends nothing to this URL.
							if (conn instanceof HttpsURLConnection ){
								((HttpsURLConnection) conn).setSSLSocketFactory(DataSenderSSLSocketFactory.getSocketFactoryInstance());
							}
							conn.setDoOutput(true);
							conn.setRequestProperty("Content-Type", "application/json");
							os = conn.getOutputStream();
							os.write(bodyBytes);
							bytesSent += bodyBytes.length;
						}
						os.close();

						// Only codes 200 to 299 set the sent flag; any other code leaves it unset
						// so a later run retries this URL.
						if (conn.getResponseCode() / 100 == 2) {
							flagUrlAsDataAlreadySent(sUrl + hash);
						}

						publishProgress(bodyBytes.length + " bytes sent");
						publishProgress("HTTP response code: " + conn.getResponseCode());
						conn.disconnect();

					} catch (IOException ioex) {
						publishProgress("Could not send data: " + ioex.getMessage());
						Log.e(TAG, "Could not send data : " + ioex.getMessage());
					} catch(DataSenderSSLSocketFactoryException exsslsf) {
						publishProgress("Could not send data https connection issue");
						Log.e(TAG, "Could not send data https connection issue");
					} finally {
						try {
							if (os != null) os.close();
							if (conn != null) conn.disconnect();
						} catch (IOException ignored) {
						}
					}
				}
			}
		}
		return bytesSent;
	}

	/**
	 * Runs on the UI thread and forwards each message, in order, to the callback if one was given.
	 */
	protected void onProgressUpdate(String... progress) {
		if(callback!=null) {
			for (String aProgress : progress) {
				callback.statusUpdate(aProgress);
			}
		}
	}

	protected void onPostExecute(Long result) {
		if(callback!=null)
			callback.taskComplete();
	}

	/**
	 * AsyncTask allows execute only once per instance, so each DataSender can handle a single
	 * handleData call.
	 */
	@Override
	public void handleData(JSONObject dataCollectorResults) {

		try {
			// If the endpoint string is malformed, the error is logged, nothing is executed and
			// the callback is never notified.
			URL[] urls = new URL[]{new URL(dataCollectorEndpoint)};

			setData(dataCollectorResults);
			execute(urls);

		} catch (MalformedURLException ex) {
			Log.e(TAG, ex.getMessage());
		}

	}
}
