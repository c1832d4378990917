/*
 * Binds each entry of the shared mainClass.mediaImageList to a row showing a numbered photo label,
 * the image, and an upload progress bar. The adapter holds no data of its own. The list and the
 * three upload queues it checks (mainClass.uploadingFileList, the SkyDrive list and the Google
 * Drive controller's list) all sit on singletons and are read afresh each time getView runs. The
 * constructor sets mainClass.googleDrive and calls setPhotoLoader before getView reads the Google
 * Drive queue or uses mainClass.imageLoader.
 */
package com.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.Welnonex.collab8.R;
import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.Pojo.MediaImageInformation;
import com.CalraDor.collab8.Utils.CollabUtility;
import com.garsato.cloud.FileUploadingInfo;
import com.garsato.cloud.googledrive.GoogleDriveController;
import com.garsato.cloud.skydrive.CGetSkyDriveRootList;

public class CustomBaseAdapterMultimedia extends BaseAdapter {
	private Context context;
	MainClass mainClass;
	CGetSkyDriveRootList cGetSkyDriveRootList;

	/**
	 * Points mainClass.googleDrive at the GoogleDriveController singleton so getView can read its
	 * upload list, and keeps the SkyDrive list singleton for the same reason.
	 */
	public CustomBaseAdapterMultimedia(Context context) {
		this.context = context;
		mainClass = MainClass.getMainObj();
		mainClass.googleDrive = GoogleDriveController.getObj();
		mainClass.setPhotoLoader();
		cGetSkyDriveRootList = CGetSkyDriveRootList.getSkyDriveRootList();
	}

	@Override
	public int getCount() {

		// The row count follows the shared list at call time, so the adapter has to be notified
		// after that list changes.
		return mainClass.mediaImageList.size();
	}

	@Override
	public Object getItem(int position) {
		return mainClass.mediaImageList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		MediaImageInformation mediaImageInformation = null;
		ViewHolder holder;

		// Child views are inflated and looked up only for a new row; a recycled convertView gets
		// its holder back from the tag.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.item, parent, false);
			holder = new ViewHolder();
			holder.text = (TextView) convertView.findViewById(R.id.text);
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.progressBar = (ProgressBar) convertView
					.findViewById(R.id.progressBar1);
			holder.position = position;
			holder.progressBar.setTag(position);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		// If the shared list shrank between getCount and this call, get throws, the exception is
		// logged, and the row is returned showing whatever it held before.
		try {
			mediaImageInformation = mainClass.mediaImageList.get(position);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (mediaImageInformation != null) {

			long percentageComplete = 0;

			// This probe carries only the image path, so contains and indexOf find a queued upload
			// only through how FileUploadingInfo equality treats that path.
			FileUploadingInfo fileTemp = new FileUploadingInfo();

			fileTemp.setFilePath(mediaImageInformation.getImagePath());
			// The queues are checked in order (main, SkyDrive, Google Drive) and the first that
			// holds this path sets the bar; the size checks only skip the search on empty queues.
			if (mainClass.uploadingFileList.size() > 0
					&& mainClass.uploadingFileList.contains(fileTemp)
					&& mainClass.mediaImageList
							.contains(mediaImageInformation)) {
				FileUploadingInfo fileTemp1 = mainClass.uploadingFileList
						.get(mainClass.uploadingFileList
								.indexOf(fileTemp));
				percentageComplete = fileTemp1.getUploadStatus();
				holder.progressBar.setVisibility(View.VISIBLE);
				holder.progressBar.setProgress((int) percentageComplete);

			}
			// SkyDrive
			else if (cGetSkyDriveRootList.uploadingFileListForSkyDrive.size() > 0
					&& cGetSkyDriveRootList.uploadingFileListForSkyDrive
							.contains(fileTemp)
					&& mainClass.mediaImageList
							.contains(mediaImageInformation)) {
				fileTemp = cGetSkyDriveRootList.uploadingFileListForSkyDrive
						.get(cGetSkyDriveRootList.uploadingFileListForSkyDrive
								.indexOf(fileTemp));
				percentageComplete = fileTemp.getUploadStatus();
				holder.progressBar.setVisibility(View.VISIBLE);
				holder.progressBar.setProgress((int) percentageComplete);
			}
			// Google Drive
			else if (mainClass.googleDrive.uploadingFileList.size() > 0
					&& mainClass.googleDrive.uploadingFileList
							.contains(fileTemp)
					&& mainClass.mediaImageList
							.contains(mediaImageInformation)) {
				fileTemp = mainClass.googleDrive.uploadingFileList
						.get(mainClass.googleDrive.uploadingFileList
								.indexOf(fileTemp));
				percentageComplete = fileTemp.getUploadStatus();
				holder.progressBar.setVisibility(View.VISIBLE);
				holder.progressBar.setProgress((int) percentageComplete);

			} else {
				// No queue holds this path, so the bar is hidden and its progress is reset from
				// the fresh probe, which stops a recycled row from keeping an earlier upload's
				// value.
				percentageComplete = fileTemp.getUploadStatus();
				holder.progressBar.setVisibility(View.INVISIBLE);
				holder.progressBar.setProgress((int) percentageComplete);
			}

			// The label is the photo string followed by the 1-based position, so position 0 reads
			// as that string plus 1.
			holder.text.setText(CollabUtility.getStringResource(
					context.getResources(),
					R.string.CustomBaseAdapterMultimedia_PHOTO)
					+ (position + 1));

			// Loading is handed to the shared loader along with the target ImageView, so the row
			// is returned without waiting for the image.
			mainClass.imageLoader.DisplayImage(
					mediaImageInformation.getImagePath(), holder.image);

			// The holder is stored on every inflated row; a recycled view reads it back
			// from this tag.
			convertView.setTag(holder);
		}
		return convertView;
	}

	/**
	 * Caches a row's child views so recycled rows skip findViewById.
	 */
	class ViewHolder {
		TextView text;
		ImageView image;
		ProgressBar progressBar;
		int position;
	}
}
