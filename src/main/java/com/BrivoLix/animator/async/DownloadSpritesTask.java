/*
 * Downloads a fixed number of sprites from Firebase Storage, each a PNG plus a text file giving
 * rows, columns and a name, and turns each pair into a Sticker that is cached through DataManager
 * and broadcast locally. doInBackground only starts the downloads and returns the current value of
 * ok without waiting for them. The listeners report each sprite through publishProgress, and
 * onProgressUpdate moves the progress bar. The static counter currentSpriteNum and flag ok carry
 * state across callbacks until the last sprite is counted; then the new version is saved if ok
 * held, both reset and the dialog is dismissed.
 */
package com.BrivoLix.animator.async;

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
import com.BrivoLix.animator.data.Sticker;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.storage.StorageReference;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Scanner;

/**
 * Progress values are Objects because a Sticker travels with the integer counters.
 */
public class DownloadSpritesTask extends AsyncTask<Object, Object, Boolean> {
	
	private static final String TAG = DownloadSpritesTask.class.getSimpleName();
	
	// Firebase fields
	private static StorageReference spritesStorage;
	
	// File system fields
	File cache;
	Integer newestVersion;
	
	Context context;
	
	// UI fields
	ProgressBar progressBar;
	TextView textView;
	AlertDialog alertDialog;
	
	int spritesCount;
	/**
	 * Static, so shared by every instance. Once false, it blocks the version update of this run;
	 * it is reset to true when a run has counted every sprite.
	 */
	private static boolean ok = true;
	static int currentSpriteNum = 0;
	
	@Override
	protected void onPreExecute() {
		Log.d(TAG, "onPreExecute");
		// Read here, on the main thread, before doInBackground runs, so setMax and the loop bound
		// see it.
		spritesCount = DataManager.SPRITES_COUNT;
		super.onPreExecute();
	}
	
	/**
	@param objects - context, cache, alertDialog, progressbar, textView, spritesStorage, newestVersion
	*/
	@Override
	protected Boolean doInBackground(Object... objects) {
		Log.d(TAG, "doInBackground");
		context = (Context)objects[0];
		cache = (File)objects[1];
		alertDialog = (AlertDialog)objects[2];
		progressBar = (ProgressBar)objects[3];
		textView = (TextView)objects[4];
		spritesStorage = (StorageReference)objects[5];
		newestVersion = (Integer)objects[6];
		
		// check args
		if (context == null || cache == null || alertDialog == null || progressBar == null || textView == null || spritesStorage == null || newestVersion == null)
			throw null; // can't handle these, won't work
		
		// download sprites
		progressBar.setMax(spritesCount);
		for (int i = 0; i < spritesCount; i++) {
			final int finalI = i; // captured by the listeners below
			final StorageReference currentReference = spritesStorage.child("sprite" + i + ".png");
			Log.d(TAG, "currentReference: " + currentReference.getPath());
			// Long.MAX_VALUE puts no practical limit on the size of the downloaded bytes.
			currentReference.getBytes(Long.MAX_VALUE)
			.addOnCompleteListener(new OnCompleteListener<byte[]>() {
	
				@Override
				public void onComplete(Task<byte[]> task) {
					// A failed task also reaches the failure listener below, which counts it, so
					// returning here without counting keeps each sprite counted once.
					if (!task.isSuccessful() || task.getResult() == null) {  // if sprite was not downloaded, it wouldn't be added in cache
						ok = false;
						return;
					}
					
					// getting sprite itself
					Bitmap bitmap = BitmapFactory.decodeByteArray(task.getResult(), 0, task.getResult().length);
					try {
						// getting sprite's data
						File txt = File.createTempFile("sprite" + finalI, ".txt");
						StorageReference infoReference = spritesStorage.child("sprite" + finalI + ".txt");
						infoReference.getFile(txt).addOnCompleteListener(new OnCompleteListener() {
							@Override
							public void onComplete(Task task) {
								if (!task.isSuccessful() || task.getResult() == null)
									return; // can't handle
								try {
									Scanner scanner = new Scanner(txt);
									// The text file is read line by line: rows first, then
									// columns, then the name.
									int rows = Integer.parseInt(scanner.nextLine());
									int columns = Integer.parseInt(scanner.nextLine());
									String name = scanner.nextLine();
									scanner.close();
									txt.delete();
									name = name.replace("\n", "");
									Sticker sticker = new Sticker(name, bitmap, rows, columns);
									
									// set info in cache
									ok = DataManager.getInstance().setSpriteToCache(cache, finalI, sticker) && ok;
									
									// ok is updated as setSpriteToCache(...) && ok, so the sprite
									// is cached even after an earlier failure, and this logs the
									// combined flag rather than this sprite's own result.
									Log.d(TAG, "setSpriteToCache ok: " + ok);
									
									currentSpriteNum++;
									publishProgress(currentSpriteNum, finalI, 0, sticker);
								} catch (FileNotFoundException e) {
									e.printStackTrace();
								}
							}
						}).addOnFailureListener(new OnFailureListener() {
							@Override
							public void onFailure(Exception e) {
								// failed to download current sprite's data
								txt.delete();
								currentSpriteNum++;
								publishProgress(currentSpriteNum, finalI, -1);
								ok = false;
							}
						});
					} catch (IOException e) {
						e.printStackTrace();
						currentSpriteNum++;
						publishProgress(currentSpriteNum, finalI, -1);
						ok = false;
					}
				}
			})
			.addOnFailureListener(new OnFailureListener() {
				@Override
				public void onFailure(Exception e) {
					// failed to download current sprite
					currentSpriteNum++;
					publishProgress(currentSpriteNum, finalI, -1);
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
	@param values - currentSpriteNum, finalI, -1 or 0, sticker
	*/
	@Override
	protected void onProgressUpdate(Object... values) {
		Log.d(TAG, "onProgressUpdate");
		progressBar.setProgress((Integer)values[0], true);
		textView.setText(alertDialog.getContext().getString(R.string.downloading) + "... " + values[0] + "/" + spritesCount);
		// 0 marks a sprite that was decoded and cached; -1 only advances the progress count.
		if ((Integer)values[2] == 0) {
			// upload sprite in SpritesFragment
			Sticker sticker = (Sticker)values[3];
			Intent mIntent = new Intent("upload_sprite_in_SpritesFragment");
			// intValue stores the extra as an int, so a receiver reads it as an int extra.
			mIntent.putExtra("sprite_num", ((Integer)values[1]).intValue());
			mIntent.putExtra(Sticker.class.getSimpleName(), sticker);
			LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this.context);
			broadcastManager.sendBroadcastSync(mIntent);
		}
		// Called after every update, including failures, so the final step runs when the count
		// reaches spritesCount through any mix of successes and failures.
		updateVersionIfAllDownloaded();
		Log.d(TAG, "Progress: " + progressBar.getProgress() + "/" + spritesCount);
		super.onProgressUpdate(values);
	}

	private void updateVersionIfAllDownloaded() {
			// Only exact equality ends the run; for example, with 10 sprites the final step runs
			// on the tenth counted callback.
			if (currentSpriteNum != spritesCount)
				return;
			progressBar.setProgress(progressBar.getMax());
			textView.setText(alertDialog.getContext().getString(R.string.done) + "!");
			if (ok)
				DataManager.getInstance().setVersion(cache, newestVersion, DataManager.SPRITES);
			// Both fields are static, so they are reset here to let a later run start from zero
			// with ok true.
			currentSpriteNum = 0;
			ok = true;
			alertDialog.dismiss();
		}
}
