/*
 * Restarts network service discovery behind a busy indicator. onPreExecute stops any running
 * discovery and shows the progress bar on the UI thread. doInBackground starts discovery again on
 * the worker thread. onPostExecute hides the shared wait dialog through the main object.
 */
package com.garmedor.RoomList;

import android.os.AsyncTask;

import com.CalraDor.collab8.IProgressBarUIUpdate;
import com.CalraDor.collab8.MainClass;

public class PrepareNsdDataList extends AsyncTask<String, String, String> {

	MainClass mainObj;
	IProgressBarUIUpdate progressUpdater;

	public PrepareNsdDataList(IProgressBarUIUpdate pBarUpdater) {
		progressUpdater = pBarUpdater;
		mainObj = MainClass.getMainObj();
	}

	@Override
	protected String doInBackground(String... params) {

		mainObj = MainClass.getMainObj();
		mainObj.startNSDServiceDiscovery(mainObj.currentContext);
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		mainObj.hideShowDial();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		mainObj.stopNSDServiceDiscovery();
		progressUpdater.showBsyProgressBar();

	}

}
