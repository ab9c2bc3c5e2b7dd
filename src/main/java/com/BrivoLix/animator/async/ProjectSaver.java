package com.BrivoLix.animator.async;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.util.Pair;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.BrivoLix.animator.R;
import com.BrivoLix.animator.data.DataManager;
import com.BrivoLix.animator.data.ProjectInfo;

import java.io.IOException;

/**
 * Saves a project and its background off the UI thread, then broadcasts completion with the new
 * and previous names.
 */
public class ProjectSaver extends AsyncTask<Object, Boolean, Pair<Context, Pair<String, String>>> {
	
	private static final String TAG = "ProjectSaver";
	private boolean saved = true;

	/**
	 @param objects - context, projectName, lastProjectName, project, preview, background
	 */
	@Override
	protected Pair<Context, Pair<String, String>> doInBackground(Object[] objects) {
		DataManager dataManager = DataManager.getInstance();

		Context context = (Context)objects[0];
		String projectName = (String)objects[1];
		String lastProjectName = (String)objects[2];
		ProjectInfo projectInfo = (ProjectInfo)objects[3];
		Bitmap preview = (Bitmap)objects[4];
		Bitmap background = (Bitmap)objects[5];

		// The background is saved only if saveProject did not throw. The completion broadcast is
		// sent either way, so the library shows the project as it is on disk; a failed save is told
		// with a toast.
		try {
			//save project
			dataManager.saveProject(projectName, projectInfo, preview);
			Log.v("INFO_ABOUT_PROJECT", projectInfo.toString());
			dataManager.setBackground(projectName, background);
		} catch (IOException e) {
			Log.d(TAG, "project was not saved");
			saved = false;
			Log.d(TAG, e.getLocalizedMessage());
		}
		// The Context is passed through so onPostExecute can reach LocalBroadcastManager.
		return new Pair<>(context, new Pair<>(projectName, lastProjectName));
	}

	@Override
	protected void onPostExecute(Pair<Context, Pair<String, String>> result) {
		super.onPostExecute(result);
		if (!saved)
			Toast.makeText(result.first, R.string.project_not_saved, Toast.LENGTH_SHORT).show();

		Intent mIntent = new Intent("saveProjectCompleted.intent.MAIN");
		mIntent.putExtra("projectName", result.second.first);
		mIntent.putExtra("lastProjectName", result.second.second);

		LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(result.first);
		// Asynchronous, unlike the sync broadcasts used by the download tasks.
		broadcastManager.sendBroadcast(mIntent);
	}
}
