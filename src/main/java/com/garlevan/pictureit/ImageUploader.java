/*
 * Uploads one image, passed in as a Base64 string under the "byteArray" preference, to the
 * image_search_url resource and opens the returned link in WebBrowser. onCreate decodes the string
 * into the static imgData and calls HttpFileUpload, which starts UploadTask. The task posts
 * imgData on a background thread and scans the response for the result link. Back on the main
 * thread it either starts WebBrowser and finishes, or shows a failure toast.
 */
package com.garlevan.pictureit;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.garlevan.pictureit.util.util;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Calendar;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.impl.client.DefaultHttpClient;

public class ImageUploader extends AppCompatActivity {

	private final static String TAG = ImageUploader.class.getSimpleName();
	String timename = "";
	private UploadTask uploadTask;
	private static byte[] imgData = null;
	private ShareInfo _info;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		_info = new ShareInfo(this);

		// Without a network the method returns before reading the image, so no upload task starts
		// and no progress dialog appears.
		if (!util.isNetworkAvailable(this)) {
			util.toast(this, "No connection!");
			return;
		}

		String byteArrayString = _info.getString("byteArray", null);

		if (byteArrayString != null) {
			imgData = Base64.decode(byteArrayString, Base64.DEFAULT);
		}
		if (imgData != null) {
			HttpFileUpload();
		}
	}

	private void HttpFileUpload() {
		int randint = util.getRandomMath(99999, 1);
		Calendar now = Calendar.getInstance();
		// Each field is added as unpadded decimal text; MONTH is 0-based, hence the +1. For
		// example, 15:05:07 on March 9 with AM_PM 1 and randint 42 gives "391515742".
		timename += now.get(Calendar.MONTH) + 1 ;
		timename += now.get(Calendar.DATE) ;
		timename += now.get(Calendar.HOUR_OF_DAY) ;
		timename += now.get(Calendar.AM_PM) ;
		timename += now.get(Calendar.MINUTE) ;
		timename += now.get(Calendar.SECOND) ;
		timename += randint ;
		Log.d("out", " timename = " + timename);
		uploadTask = new UploadTask();
		uploadTask.execute("1");
	}// end HttpFileUpload

	class UploadTask extends AsyncTask<String, Integer, Integer> {
		ProgressDialog mDialog;
		String serverResult = "";

		@Override
		protected Integer doInBackground(String... params) {

			try {
				HttpPost request = new HttpPost(getString(R.string.image_search_url));

				MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

				// The whole image goes in memory as one part named encoded_image with file name
				// tmp.jpg; onCreate starts the task only when imgData is non-null.
				entity.addPart("encoded_image", new ByteArrayBody(imgData,"tmp.jpg"));
				request.setEntity(entity);

				DefaultHttpClient httpClient = new DefaultHttpClient();
				// Redirects are not followed, so the loop below reads the body of the server's
				// redirect response itself rather than the page it points to.
				HttpClientParams.setRedirecting(httpClient.getParams(), false);
				HttpResponse response = httpClient.execute(request);

				HttpEntity resEntity = response.getEntity();
				InputStreamReader isr = new InputStreamReader(resEntity.getContent());
				BufferedReader in = new BufferedReader(isr);
				String inputLine = "";
				do {

					inputLine = in.readLine();
					if (inputLine == null)
						break;
					// The redirect page carries the result link in its HREF line
					if (inputLine.indexOf("HREF") > 0) {
						try {
							// Takes the text from index 9 up to the last "\">here</A>." marker. If
							// the marker is missing, lastIndexOf gives -1, substring throws, and
							// the catch logs it, leaving serverResult as it was. A later matching
							// line overwrites an earlier one.
							String link = inputLine.substring(9, inputLine.lastIndexOf("\">here</A>."));
							serverResult = link;
						} catch (Exception e) {
							Log.d(TAG, e.toString());
						}
					}

				} while (inputLine != null);
				in.close();
				httpClient.getConnectionManager().shutdown();
			} catch (Exception e) {
				Log.d(TAG, e.toString());
			}

			return null;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);

			// Results of 10 characters or fewer fall through to the failure toast, including the
			// empty default left when doInBackground fails.
			if (serverResult.length() > 10) {
				try {
					mDialog.dismiss();
					uploadTask.cancel(true);
					Intent web = new Intent(ImageUploader.this, WebBrowser.class);

                    web.putExtra("link", serverResult);
                    web.putExtra("key", "url");

                    Log.e(TAG, serverResult);

                    ImageUploader.this.startActivity(web);
                    ImageUploader.this.finish();

					return;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			mDialog.dismiss();
			Toast.makeText(ImageUploader.this, "file upload fail", Toast.LENGTH_SHORT).show();
		}

		@Override
		protected void onPreExecute() {
			mDialog = new ProgressDialog(ImageUploader.this);
			mDialog.setMax(10);
			mDialog.setMessage("Uploading image...");
			mDialog.show();
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
		}
	}
}
