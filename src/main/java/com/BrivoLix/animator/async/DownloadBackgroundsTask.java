package com.BrivoLix.animator.async;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.BrivoLix.animator.R;
import com.BrivoLix.animator.data.DataManager;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.io.File;

/**
 * Starts backgroundsCount downloads of "image<i>.jpg" from the storage root. Each image is scaled,
 * written to cache and broadcast. The finishing steps run from the progress callbacks once every
 * image has been counted.
 */
public class DownloadBackgroundsTask extends AsyncTask<Object, Integer, Boolean> {
	
	private static final String TAG = DownloadBackgroundsTask.class.getSimpleName();
	
	// Firebase fields
	FirebaseStorage backgroundStorage;
	
	// File system fields
	File cache;
	Integer newestVersion;
	
	Context context;

	// UI fields
	ProgressBar progressBar;
	TextView textView;
	AlertDialog alertDialog;
	
	int backgroundsCount;
	/**
	 * Static, so shared by every instance. Any failed image keeps the version from being recorded;
	 * it is reset to true when a run has counted every image.
	 */
	private static boolean ok = true;
	/**
	 * Static counter of finished images, successful or failed. It is reset to 0 only when it
	 * reaches backgroundsCount.
	 */
	static int currentBackgroundNum = 0;
	
	@Override
	protected void onPreExecute() {
		Log.d(TAG, "onPreExecute");
		// Set here, before doInBackground, so the loop and the progress bar maximum both see 5.
		backgroundsCount = DataManager.BACKGROUNDS_COUNT;
		super.onPreExecute();
	}
	
	/**
	 @param objects - context, cache, alertDialog, progressbar, textView, backgroundStorage, newestVersion
	 */
	@Override
	protected Boolean doInBackground(Object... objects) {
		Log.d(TAG, "doInBackground");
		
		context = (Context)objects[0];
		cache = (File)objects[1];
		alertDialog = (AlertDialog)objects[2];
		progressBar = (ProgressBar)objects[3];
		textView = (TextView)objects[4];
		backgroundStorage = (FirebaseStorage)objects[5];
		newestVersion = (Integer)objects[6];
		
		// check args
		if (context == null || cache == null || alertDialog == null || progressBar == null || textView == null || backgroundStorage == null || newestVersion == null)
			throw null;
		
		progressBar.setMax(backgroundsCount);
		// A TextView may only be changed on the main thread, so the text is set there.
		((Activity)context).runOnUiThread(() -> textView.setText(alertDialog.getContext().getString(R.string.downloading) + "... 0/" + backgroundsCount));
		
		// download backgrounds
		for (int i = 0; i < backgroundsCount; i++) {
			final int finalI = i; // captured by the listeners below
			final StorageReference currentReference = backgroundStorage.getReference("image" + i + ".jpg");
			
			// Long.MAX_VALUE sets no practical size limit. The call only starts the download.
			// Results arrive later in the listeners, so counting and finishing cannot happen in
			// onPostExecute.
			currentReference.getBytes(Long.MAX_VALUE)
			.addOnCompleteListener(new OnCompleteListener<byte[]>() {
	
				@Override
				public void onComplete(Task<byte[]> task) {
					// A failed task also reaches the failure listener below, which advances the
					// counter. Only that listener counts a failed image.
					if (!task.isSuccessful() || task.getResult() == null) {  // if background was not downloaded, it wouldn't be added in cache
						ok = false;
						return;
					}
					
					// getting image
					Bitmap bitmap = BitmapFactory.decodeByteArray(task.getResult(), 0, task.getResult().length);
					
					// compress image
					bitmap = getCompressedBitmap(bitmap);
					
					// set info in cache
					boolean cached = DataManager.getInstance().setBackgroundToCache(cache, finalI, bitmap);
					
					Log.d(TAG, "setBackgroundToCache ok: " + cached);
					ok &= cached;
					
					currentBackgroundNum++;
					// The third value, 0, marks success, so onProgressUpdate broadcasts this
					// image.
					publishProgress(currentBackgroundNum, finalI, 0);
				}
			})
			.addOnFailureListener(new OnFailureListener() {		
				@Override
				public void onFailure(Exception e) {
					// failed to download current background
					currentBackgroundNum++;
					// -1 marks failure, so no broadcast is sent for this index.
					publishProgress(currentBackgroundNum, finalI, -1);
					ok = false;						
				}
			});
			}
		
		return ok;
	}
	
	@Override
	protected void onPostExecute(Boolean ok) {
		Log.d(TAG, "onPostExecute");
		super.onPostExecute(ok);
	}
	
	/**
	 * Runs only when the count equals backgroundsCount. Resetting the counter lets a later run
	 * start from 0.
	 */
	private void updateVersionIfAllDownloaded() {
		if (currentBackgroundNum != backgroundsCount)
			return;
		progressBar.setProgress(progressBar.getMax());
		textView.setText(alertDialog.getContext().getString(R.string.done) + "!");
		if (ok)
			DataManager.getInstance().setVersion(cache, newestVersion, DataManager.BACKGROUNDS);
		currentBackgroundNum = 0;
		ok = true;
		alertDialog.dismiss();
	}
	
	/**
	 @param values - currentBackgroundNum, finalI, -1 or 0
	 */
	@Override
	protected void onProgressUpdate(Integer... values) {
		Log.d(TAG, "onProgressUpdate");
		progressBar.setProgress(values[0], true);
		textView.setText(alertDialog.getContext().getString(R.string.downloading) + "... " + values[0] + "/" + backgroundsCount);

		// sendBroadcastSync delivers to registered receivers before returning.
		if (values[2] == 0) {
			// upload background in BackgroundActivity
			Intent mIntent = new Intent("upload_background_in_BackgroundActivity");
			mIntent.putExtra("background_num", values[1]);
			LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this.context);
			broadcastManager.sendBroadcastSync(mIntent);
		}
		
		updateVersionIfAllDownloaded();
		Log.d(TAG, "Progress: " + progressBar.getProgress() + backgroundsCount);
		super.onProgressUpdate(values);
	}
	
	// Returns compressed image
	private Bitmap getCompressedBitmap(Bitmap bmp) {
		// Images 1080 or more wide are scaled to 1080, those from 720 to 1079 wide to 720, and
		// narrower ones are returned unchanged.
		int width = bmp.getWidth();
		if (width >= 1080) {
			return getCompressedBitmap(bmp, 1080);
		} else if (width >= 720) {
			return getCompressedBitmap(bmp, 720);
		}
		return bmp;
	}
	
	private Bitmap getCompressedBitmap(Bitmap bmp, int width) {
		if (bmp == null)
			return null;
		// Example: a 2160x1440 source scaled to width 1080 gets height ceil(1080 / 1.5) = 720.
		int height = (int)Math.ceil(width * (bmp.getHeight() / Float.valueOf(bmp.getWidth())));
		// With filter false, scaling uses nearest-neighbour sampling without bilinear filtering.
		return Bitmap.createScaledBitmap(bmp, width, height, false);
	}
	
}
