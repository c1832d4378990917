/*
 * Shows the current SkyDrive listing, held in the shared cGetSkyDriveRootList.listOfSkyDrive, as
 * rows with a shortened name, extension, size and a download progress bar. Tapping a row takes one
 * of two paths. A folder is loaded through loadFolder and observers are told to show the back
 * button. A file that is not yet queued is wrapped in a FileDownloadingInfo and passed to
 * ChechkDirForFilesAndFolder. That task records in mainClass.chkDir whether the entry is a
 * directory, then opens the file options dialog on the UI thread.
 */
package com.Adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.Welnonex.collab8.R;
import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.Utils.CollabUtility;
import com.garsato.cloud.FileDownloadingInfo;
import com.garsato.cloud.PojoCloudFile;
import com.garsato.cloud.skydrive.CGetSkyDriveRootList;

import org.apache.commons.io.FilenameUtils;

public class SkyDriveAdapter extends BaseAdapter {

	private Context context;
	private static final String TAG = "DropBoxAdapter Class";
	MainClass mainClass;
	CGetSkyDriveRootList cGetSkyDriveRootList;

	/**
	 * Keeps the MainClass and SkyDrive list singletons; the rows and the download queue both come
	 * from the latter.
	 */
	public SkyDriveAdapter(Context context) {
		this.context = context;
		mainClass = MainClass.getMainObj();
		cGetSkyDriveRootList = CGetSkyDriveRootList.getSkyDriveRootList();
	}

	@Override
	public int getCount() {
		return cGetSkyDriveRootList.listOfSkyDrive.size();
	}

	@Override
	public Object getItem(int position) {
		return cGetSkyDriveRootList.listOfSkyDrive.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// Only a newly inflated row gets a click listener and recycled rows keep theirs, which
		// works because the listener reads the position from the view's tag instead of capturing
		// it.
		if (convertView == null) {
			LayoutInflater mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.cloud_list_item, null);
			holder = new ViewHolder();
			holder.fileName = (TextView) convertView
					.findViewById(R.id.fileName);
			holder.progressBar = (ProgressBar) convertView
					.findViewById(R.id.progressBar1);
			holder.fileSize = (TextView) convertView
					.findViewById(R.id.fileSize);
			holder.fileType = (TextView) convertView
					.findViewById(R.id.fileType);
			holder.pos = position;
			holder.progressBar.setTag(holder.pos);

			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// holder.pos is rewritten on every bind, so this gives the row's current
					// position, not the one it was inflated for.
					ViewHolder tempHolder = (ViewHolder) v.getTag();
					PojoCloudFile tempPojo = cGetSkyDriveRootList.listOfSkyDrive
							.get(tempHolder.pos);
					// Folders open in place: the listing is reloaded for the folder id and
					// observers get the message that shows the back button.
					if (tempPojo.getIsDir()) {

						CGetSkyDriveRootList.getSkyDriveRootList().loadFolder(
								context, tempPojo.getId());
						mainClass.notifyObserver("BACKBUTTONVISIBLE");

					} else {

						// The probe holds path and id and is used to find an existing download of
						// this file in the SkyDrive queue.
						FileDownloadingInfo temp = new FileDownloadingInfo(
								PojoCloudFile.DriveType.SkyDrive);
						temp.setFilePath(tempPojo.getFilePath());
						temp.setFileFolderID(tempPojo.getId());

						if (cGetSkyDriveRootList.downloadingFileListForSkyDrive
								.contains(temp)) {

							FileDownloadingInfo temp1 = cGetSkyDriveRootList.downloadingFileListForSkyDrive
									.get(cGetSkyDriveRootList.downloadingFileListForSkyDrive
											.indexOf(temp));
							// Only a status strictly between 1 and 100 gives the wait toast. For
							// example, 50 shows it, while 0, 1 or 100 do nothing. In either case
							// the file is not queued again.
							if (temp1.getDownloadStatus() > 1
									&& temp1.getDownloadStatus() < 100) {
								CollabUtility
										.showToastLong(
												context,
												CollabUtility
														.getStringResource(
																context.getResources(),
																R.string.DRIVE_ADAPTER_LOADING_PLEASE_WAIT));
							}

						} else {

							// Not queued yet: the entry's name, path, name with extension, id and
							// row position are copied into a new request.
							FileDownloadingInfo currentFileSelection = new FileDownloadingInfo(
									PojoCloudFile.DriveType.SkyDrive);
							currentFileSelection
									.setFileName(cGetSkyDriveRootList.listOfSkyDrive
											.get(tempHolder.pos).getFileName());
							currentFileSelection
									.setFilePath(cGetSkyDriveRootList.listOfSkyDrive
											.get(tempHolder.pos).getFilePath());
							currentFileSelection
									.setFileNameWithExt(cGetSkyDriveRootList.listOfSkyDrive
											.get(tempHolder.pos)
											.getFileNameWithExt());
							currentFileSelection
									.setFileFolderID(cGetSkyDriveRootList.listOfSkyDrive
											.get(tempHolder.pos).getId());
							currentFileSelection.setPosition(tempHolder.pos);

							// Running on the thread pool executor keeps this task from waiting
							// behind other AsyncTasks on the default serial executor.
							new ChechkDirForFilesAndFolder()
									.executeOnExecutor(
											AsyncTask.THREAD_POOL_EXECUTOR,
											currentFileSelection);

						}
					}
				}
			});
		} else
			holder = (ViewHolder) convertView.getTag();

		// A position past the end of a shrunken listing throws inside the try, entry stays null,
		// and the row is returned without rebinding.
		PojoCloudFile entry = null;

		try {
			entry = cGetSkyDriveRootList.listOfSkyDrive.get(position);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (entry != null) {

			String fileName = entry.getFileName();
			long percentageComplete = 0;

			FileDownloadingInfo fileTemp = new FileDownloadingInfo(
					PojoCloudFile.DriveType.SkyDrive);
			fileTemp.setFilePath(entry.getFilePath());

			// The bar is visible only when the queue holds this path and the entry is still
			// listed; otherwise it is hidden and its progress is reset from the fresh probe, so a
			// recycled row drops the previous file's value.
			if (cGetSkyDriveRootList.downloadingFileListForSkyDrive.size() > 0) {
				if (cGetSkyDriveRootList.downloadingFileListForSkyDrive
						.contains(fileTemp)
						&& cGetSkyDriveRootList.listOfSkyDrive.contains(entry)) {
					FileDownloadingInfo fileTemp1 = cGetSkyDriveRootList.downloadingFileListForSkyDrive
							.get(cGetSkyDriveRootList.downloadingFileListForSkyDrive
									.indexOf(fileTemp));
					percentageComplete = fileTemp1.getDownloadStatus();
					holder.progressBar.setVisibility(View.VISIBLE);
				} else {
					holder.progressBar.setVisibility(View.INVISIBLE);
					percentageComplete = fileTemp.getDownloadStatus();
				}
			} else {
				holder.progressBar.setVisibility(View.INVISIBLE);
				percentageComplete = fileTemp.getDownloadStatus();
			}
			holder.progressBar.setProgress((int) percentageComplete);

			String fileSize = entry.getFileSize();
			String fileID = entry.getId();

			// Name and extension are split with commons-io, so report.pdf gives report and pdf,
			// and the base name is then passed through fileNameContinuation for display.
			String fileNameWithOutExt = FilenameUtils.removeExtension(fileName);
			String ext = FilenameUtils.getExtension(fileName);
			fileNameWithOutExt = CollabUtility
					.fileNameContinuation(fileNameWithOutExt);
			// The id prefix decides the layout: file ids show extension and size, while folder ids
			// blank both. An id with neither prefix leaves all three fields as the recycled row
			// had them.
			if (fileID.startsWith("file")) {
				holder.fileName.setText(fileNameWithOutExt);
				holder.fileType.setText(ext);
				holder.fileSize.setText(fileSize);
			} else if (fileID.startsWith("folder")) {
				holder.fileName.setText(fileNameWithOutExt);
				holder.fileType.setText("");
				holder.fileSize.setText("");
			}
			// The current position is stored for the click listener to resolve the right entry.
			holder.pos = position;
			convertView.setTag(holder);
		}

		return convertView;
	}

	/**
	 * Row views plus the bound position, which the click listener reads back through the view tag.
	 */
	public class ViewHolder {
		TextView fileName;
		ProgressBar progressBar;
		TextView fileSize;
		TextView fileType;
		int pos;
	}

	public class ChechkDirForFilesAndFolder extends
			AsyncTask<FileDownloadingInfo, String, FileDownloadingInfo> {

		@Override
		protected FileDownloadingInfo doInBackground(
				FileDownloadingInfo... params) {
			FileDownloadingInfo file = params[0];
			Log.v(TAG, " Value of paramsFIleName is " + file.getFilePath());

			PojoCloudFile tempPojo = new PojoCloudFile(PojoCloudFile.DriveType.SkyDrive);
			tempPojo.setFilePath(file.getFilePath());
			tempPojo.setId(file.getFileFolderID());

			// The match uses PojoCloudFile equality on a probe holding path and id; if no entry
			// matches, chkDir keeps its previous value.
			if (cGetSkyDriveRootList.listOfSkyDrive.contains(tempPojo)) {
				PojoCloudFile tempPojo1 = cGetSkyDriveRootList.listOfSkyDrive
						.get(cGetSkyDriveRootList.listOfSkyDrive
								.indexOf(tempPojo));
				if (tempPojo1.getIsDir()) {
					mainClass.chkDir = true;
				} else
					mainClass.chkDir = false;
			}
			return file;
		}

		@Override
		protected void onPostExecute(FileDownloadingInfo result) {
			super.onPostExecute(result);

			// This runs on the UI thread after doInBackground, so chkDir is already set when the
			// dialog opens; the drive type is SkyDrive because every request built in this adapter
			// uses it.
			mainClass.openDialogFileOptions(context, result,
					result.getDriveType());
		}
	}

}
