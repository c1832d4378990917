/*
 * Starts one cloud file download on its own thread and keeps shared download state on MainClass in
 * step with it. onPreExecute gets the main object, binds the current CloudFileListFragment as the
 * progress receiver and sets chkForDownloadCloudFileList. doInBackground reads the entry at the
 * given index of cloudFileListDownloadArrayList and runs an SSlCloudManagerForCloud on a new
 * Thread. downloadProgress turns byte counts into a percentage and forwards it; at 100 it
 * refreshes the list, may start the next download and resets the batch state.
 */
package com.CalraDor.collab8;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Process;

import com.Welnonex.collaboration.CloudFileListFragment;

public class AsyncTaskCloudFileDownload extends AsyncTask<Integer, Integer, Void>
implements SSlCloudManagerForCloud.FileDownloadProgressListener{
	
MainClass mainObj;
SSlCloudManagerForCloud cStoreManagerForDownload;
	
	
	@Override
	protected Void doInBackground(Integer... params) {
		
		  Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
		  // The first parameter indexes cloudFileListDownloadArrayList. An index out of range
		  // throws inside the try below and clears the busy flag.
		  Integer myVar=params[0]; 
		    try {
		    	
		    	cStoreManagerForDownload=new SSlCloudManagerForCloud(mainObj.cloudFileListDownloadArrayList.get(myVar).getFileName(), mainObj.cloudFileListDownloadArrayList.get(myVar).getFileSize());
		    	cStoreManagerForDownload.setRunning(true);

		    	// The download runs on its own thread, so doInBackground returns at once and
		    	// onPostExecute runs while the transfer is still going on.
		    	Thread tt=new Thread(cStoreManagerForDownload);
		    	tt.start();
			} catch (Exception e) {
				// A failure to start the download clears the busy flag so the state is not left set.
				mainObj.chkForDownloadCloudFileList=false;
			}
		    	
		    
			
	    
		return null;
	}

	@Override
	protected void onCancelled(Void result) {
		super.onCancelled(result);
		
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);

		
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
	
		
		
	}
	
	@Override
	protected void onCancelled() {
		super.onCancelled();
		

	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// mainObj is set here, which AsyncTask runs before doInBackground, so every other method
		// depends on it.
		mainObj=MainClass.getMainObj();
	
		if (mainObj.currentFragment instanceof CloudFileListFragment)
		{
		// The cast succeeds only if the fragment also implements
		// MainClass.UpdateProgressBarFromTask.
		mainObj.UpdateProgressBarFromTask=(MainClass.UpdateProgressBarFromTask)mainObj.currentFragment;
		

		mainObj.notifyObserver("SETSTATUSONPREEXECUTE");
		}
		mainObj.chkForDownloadCloudFileList=true;
		
	}

	@Override
	public void downloadProgress(long bytessofar, long bytesTotal)
	{		

		// The zero check prevents dividing by zero. A result of 0 percent is not forwarded; for
		// example, 512 of 2048 bytes gives 25.
		if(bytesTotal!=0)
		{
			// The cast truncates, so 2047 of 2048 bytes gives 99, and the value reaches exactly
			// 100 when bytessofar equals bytesTotal.
			int percentCaluculate=(int)(100.0*(double)bytessofar/(double)bytesTotal);
			if(percentCaluculate > 0)
			{

					mainObj.progressStatus = percentCaluculate;
					if (mainObj.currentFragment!=null && mainObj.currentFragment instanceof CloudFileListFragment)
					{
						if (mainObj.UpdateProgressBarFromTask!=null)
						{
							mainObj.UpdateProgressBarFromTask.downloadProgress(mainObj.progressStatus);
						}
					}
			
					if(mainObj.progressStatus==100)
					{
					
						
						mainObj.chkForDownloadCloudFileList=false;

						((Activity) mainObj.currentContext).runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								
								if (mainObj.currentFragment!=null && mainObj.currentFragment instanceof CloudFileListFragment)
								{
								
									mainObj.notifyObserver("UPDATECLOUDFILELIST");
									mainObj.notifyObserver("SETINVISIBLEIFCHECKED");
								}
								
								
							}
						});
						
						
						// The next download is checked for before the index and list are reset
						// below, and it is started on a separate thread.
						if(mainObj.downloadCloudFileIncrement<mainObj.cloudFileListDownloadArrayList.size())
						{
						Thread tt=new Thread(new Runnable() {
							
							@Override
							public void run() {
								
								mainObj.downloadSelectedCloudListAsync(mainObj.downloadCloudFileIncrement);
								
								
							}
						});
						 tt.start();
						}
						// These lines clear the batch state: the index returns to 0, the pending
						// list is emptied and the list is marked for deselection.
						mainObj.running=false;
						mainObj.downloadCloudFileIncrement=0;
						mainObj.cloudFileListDownloadArrayList.clear();
						mainObj.chkForDownloadCloudFileList=false;
						mainObj.cloudListDeselectAll=true;
						((Activity) mainObj.currentContext).runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								
								if (mainObj.currentFragment!=null && mainObj.currentFragment instanceof CloudFileListFragment)
								{
								
								mainObj.notifyObserver("UPDATECLOUDFILELIST");
								}								
								
							}
						});
					}

			
			}
		}
		
	}

	/**
	 * Failures reported here take no action and leave the shared download state as it is.
	 */
	@Override
	public void downloadFailedWithError(Exception e) {
		
	}

	@Override
	public void downloadFinished() {
		
	}

}
