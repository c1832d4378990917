/*
 * Binds a list of media file paths into RecyclerView cells, showing either a video thumbnail with
 * a checkbox or a plain image, chosen by the path's extension. Each bind also looks up the same
 * position in the shared MainClass video document list, and draws upload progress from whichever
 * of three upload queues holds that file. Taps on a video go through toggleChecked, which changes
 * the shared selection list before playback or screen display starts. Taps on an image open the
 * gallery view, and a long press on either offers a cloud upload dialog. Most state lives on the
 * MainClass singleton rather than in the adapter.
 */
package com.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.Welnonex.collaboration.R;
import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.Pojo.EFeature;
import com.CalraDor.collab8.Pojo.Listener.MultiMediaEventListener;
import com.CalraDor.collab8.Pojo.MediaDocumentInformation;
import com.CalraDor.collab8.Pojo.MediaFileType;
import com.CalraDor.collab8.Pojo.MediaImageInformation;
import com.CalraDor.collab8.Pojo.PojoFeature;
import com.CalraDor.collab8.Utils.CollabUtility;
import com.bumptech.glide.Glide;
import com.garmedor.cloud.CNotificationDialogForUploadFile;
import com.garmedor.cloud.CNotificationDialogForVideo;
import com.garmedor.cloud.FileUploadingInfo;
import com.garmedor.cloud.googledrive.GoogleDriveController;
import com.garmedor.cloud.office365_onedrive.Office365_OneDriveManager;
import com.photoalbum.PicHolder;
import com.photoalbum.pictureFacer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.io.FilenameUtils;

public class CSelectedCameraRecordVideoAdapter extends RecyclerView.Adapter<PicHolder>
{
    /**
     * Extensions are compared exactly, so only these lowercase forms count as video, and a path
     * ending in ".MP4" matches neither list. The list is public and static, so every adapter
     * instance and any outside code share and can change it.
     */
    public static ArrayList<String> supportedVideoFileTypes = new ArrayList<>(Arrays.asList("3gp", "mkv", "mp4", "flv", "mov", "wmv", "vob", "avi", "m4v", "mpeg", "mpg"));
    /**
     * Image extensions are checked only after the video list misses. An extension absent from both
     * lists changes no visibility, so the cell keeps whatever the recycled holder last had.
     */
    public static ArrayList<String> supportedImageFileTypes = new ArrayList<String>(Arrays.asList("png", "jpg", "jpeg", "gif"));
	/**
	 * Singleton holding the shared lists, flags and upload queues that this adapter reads and
	 * writes.
	 */
	MainClass mainClass = MainClass.getMainObj();
    /**
     * Supplies the OneDrive upload queues, which are checked alongside the MainClass and Google
     * Drive queues.
     */
    Office365_OneDriveManager oneDriveManager;
    private Context pictureContx;
    /**
     * Row source: its size is the item count, and each entry's path picks the cell type.
     */
    private ArrayList<pictureFacer> pictureList;

    /**
     * Returns the text after the last dot, or an empty string when there is no dot, the dot is the
     * first character, or the dot is the last character. For example, "clip.mp4" has its dot at
     * index 4 of 8 characters, giving "mp4", while ".mp4" and "clip." both give "". The dot is
     * searched across the whole path, so "/a.b/clip" yields "b/clip".
     */
    public static String getFileExt(String fileName)
    {
        String resultedStr = "";
        int token = fileName.lastIndexOf('.');
        if (token > 0 && token < fileName.length() - 1) {
            resultedStr = fileName.substring(token + 1);
        }
        return resultedStr;
    }


    /**
     * Keeps the given list and context, and stores the Google Drive controller on MainClass so the
     * bind code can reach its upload queues through mainClass.googleDrive.
     */
    public CSelectedCameraRecordVideoAdapter(ArrayList<pictureFacer> pictureList, Context pictureContx)
    {
        this.pictureList = pictureList;
        this.pictureContx = pictureContx;
        oneDriveManager = Office365_OneDriveManager.getOneDriveManager();
        mainClass.googleDrive = GoogleDriveController.getObj();
        MultiMediaEventListener multiflowEventListener = new MultiMediaEventListener(mainClass.currentContext);
    }

	/**
	 * Toggles a position in the shared camera-video selection list. A position already present is
	 * removed; otherwise the list is cleared and the position added, so a new selection replaces
	 * earlier ones. For example, with [2], toggling 2 leaves [] and toggling 5 leaves [5].
	 */
	public void toggleChecked(int adapposition)
	{
		final int position=adapposition;
		String temp=mainClass.mediaController.multSelectionListForCameraVideo.size()+"";

		if(mainClass.mediaController.multSelectionListForCameraVideo.size()>0&&mainClass.mediaController.multSelectionListForCameraVideo.contains(position))
		{
			try {
				// The list holds boxed Integers, so indexOf finds the entry and remove(int)
				// removes it by that index. Passing position straight to remove would select the
				// remove(int) overload and treat the value as an index.
				mainClass.mediaController.multSelectionListForCameraVideo.remove(mainClass.mediaController.multSelectionListForCameraVideo.indexOf(position));

			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			mainClass.mediaController.multSelectionListForCameraVideo.clear();
			mainClass.mediaController.multSelectionListForCameraVideo.add(position);

		}
	}

    @Override
    @NonNull
    public PicHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        PicHolder picture_view;
        // attachToRoot is false because RecyclerView adds the inflated cell to the parent itself.
        picture_view = new PicHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_cselected_video, parent, false));
        return picture_view;
    }

    @Override
    public int getItemCount()
    {
        return pictureList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull final PicHolder holder, final int position)
    {

        final pictureFacer pictureFacer = pictureList.get(position);
        String fileExt = getFileExt(pictureFacer.getPicturePath());
        MediaDocumentInformation mediaDocumentInformation;
        // Video cells show the checkbox and load the video path as a thumbnail into the play
        // button view; image cells hide both and load into imgPicture.
        if (supportedVideoFileTypes.contains(fileExt)) {
            holder.imgChkBOx.setVisibility(View.VISIBLE);
            holder.imgVideoPlaybtn.setVisibility(View.VISIBLE);
            holder.imgPicture.setVisibility(View.GONE);
            Glide.with(pictureContx)
                    .load(pictureFacer.getPicturePath())
                    .into(holder.imgVideoPlaybtn);

        } else if (supportedImageFileTypes.contains(fileExt)) {
            holder.imgChkBOx.setVisibility(View.GONE);
            holder.imgVideoPlaybtn.setVisibility(View.GONE);
            holder.imgPicture.setVisibility(View.VISIBLE);
            Glide.with(pictureContx)
                    .load(pictureFacer.getPicturePath())
                    .into(holder.imgPicture);
        }
        /**
         * To show upload file/multimedia file progress.
         * */
        mediaDocumentInformation = null;
        // A position past the end of mediaVideoList throws; the exception is caught and leaves the
        // document null, so the progress bar is not touched for that cell.
        try {
            mediaDocumentInformation = mainClass.mediaVideoList.get(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mediaDocumentInformation != null) {
            // Only the path is set on this probe, so the contains and indexOf lookups below find a
            // queued upload through FileUploadingInfo's own equality test.
            FileUploadingInfo currentFile = new FileUploadingInfo();
            currentFile.setFilePath(mediaDocumentInformation.getDocPath());

            // The three upload queues are checked in order: MainClass, then OneDrive, then Google
            // Drive. The first queue that holds the file supplies the entry whose upload status,
            // cast to int, becomes the bar's progress.
            if (mainClass.uploadingFileListForVideo.size() > 0 && mainClass.uploadingFileListForVideo.contains(currentFile) && mainClass.mediaVideoList.contains(mediaDocumentInformation)) {
                int index = mainClass.uploadingFileListForVideo.indexOf(currentFile);
                currentFile = mainClass.uploadingFileListForVideo.get(index);
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.progressBar.setProgress((int) currentFile.getUploadStatus());


            } else if (oneDriveManager.uploadingFileListForSkyDriveForVideo.size() > 0 && oneDriveManager.uploadingFileListForSkyDriveForVideo.contains(currentFile) && mainClass.mediaVideoList.contains(mediaDocumentInformation)) {
                int index = oneDriveManager.uploadingFileListForSkyDriveForVideo.indexOf(currentFile);
                currentFile = oneDriveManager.uploadingFileListForSkyDriveForVideo.get(index);
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.progressBar.setProgress((int) currentFile.getUploadStatus());

            } else if (mainClass.googleDrive.uploadingFileListForVideo.size() > 0 && mainClass.googleDrive.uploadingFileListForVideo.contains(currentFile) && mainClass.mediaVideoList.contains(mediaDocumentInformation)) {
                int index = mainClass.googleDrive.uploadingFileListForVideo.indexOf(currentFile);
                currentFile = mainClass.googleDrive.uploadingFileListForVideo.get(index);
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.progressBar.setProgress((int) currentFile.getUploadStatus());
            } else {


                // INVISIBLE rather than GONE keeps the bar's space in the layout when no upload
                // matches.
                holder.progressBar.setVisibility(View.INVISIBLE);

            }

        }
        // The transition name is the position plus "_image", e.g. "3_image" for the fourth cell.
        ViewCompat.setTransitionName(holder.imgVideoPlaybtn, String.valueOf(position) + "_image");
        holder.imgVideoPlaybtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps do nothing while the delete-multimedia flag is set.
                if (!mainClass.chkDeleteMultimedia) {

                    // Uses the holder's current adapter position, so the selection follows the
                    // cell if items moved since binding.
                    toggleChecked(holder.getAdapterPosition());

                    // True only when the toggle just added this position. A tap that removed it
                    // skips playback and only flags the UI change.
                    if (mainClass.mediaController.multSelectionListForCameraVideo.contains(holder.getAdapterPosition())) {
                        mainClass.setMediaFileType(MediaFileType.Video);
                        mainClass.chkFragmentForMedia = true;

                        // When the button shows LeaveModeration, playback starts only if the
                        // waiting-status flag was set, and that flag is cleared first. The next
                        // check then also sends the screen-display notification, since the button
                        // is not BecomeModerator.
                        if (mainClass.moderatorInfo.getModeratorButton() == MainClass.EModeratorButton.LeaveModeration) {
                            if (mainClass.chkDisplayWaitingStatus) {
                                mainClass.chkDisplayWaitingStatus = false;
                                mainClass.mbDisplayMe = false;
                                mainClass.playMediaFromMultimedia();
                            }
                        }
                        // BecomeModerator plays directly; any other button state notifies
                        // observers instead.
                        if (mainClass.moderatorInfo.getModeratorButton() == MainClass.EModeratorButton.BecomeModerator) {
                            mainClass.playMediaFromMultimedia();
                        } else {
                            mainClass.notifyObserver("sendScreenDisplayCLICKED");
                        }

                    }
                    mainClass.setUIChanged(true);
                }
            }
        });


        holder.imgPicture.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                final MediaDocumentInformation mediaImageInformation;
                // Reads mediaVideoList with the position captured at bind time, not the adapter
                // position.
                mediaImageInformation = mainClass.mediaVideoList.get(position);
                final String mediaPath = mediaImageInformation.getDocPath();
                String selectImagesPath = mediaPath;
                new StringBuilder().append("selectImagesPath ").append(selectImagesPath);
                String strImagePath = mediaImageInformation.getDocPath();
                // removeExtension keeps the directory part, so "/dcim/pic.jpg" gives "/dcim/pic"
                // as the stored name.
                String fileName = FilenameUtils.removeExtension(strImagePath);
                if (!selectImagesPath.equals("")) {
                    // The temporary gallery list is reset to this single image, so
                    // selectedImagePosition 0 points at it.
                    mainClass.mediaImageTempListGridView.clear();
                    mainClass.mediaImageTempListGridView.add(new MediaImageInformation(fileName, selectImagesPath));

                    int size = mainClass.mediaImageTempListGridView.size();
                    // The cell's measured size is stored on MainClass as the default parent width
                    // and height.
                    mainClass.defaultParentWidth = holder.rootlayout.getMeasuredWidth();
                    mainClass.defaultParentHeight = holder.rootlayout.getMeasuredHeight();
                    mainClass.selectedImagePosition = 0;
                    mainClass.setGalleryImageControlView(mainClass.currentContext);
                }
                mainClass.setUIChanged(true);
                mainClass.photoAlbumListSelectAll = false;
                mainClass.isPhotoAlbumListDeselectAll = false;
                // Rebinds every cell after the select-all and deselect-all flags are reset.
                notifyDataSetChanged();
            }
        });
        holder.imgVideoPlaybtn.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {


                // Upload offers need Google Play services; without them the long press is consumed
                // and nothing else happens.
                if (mainClass.isGooglePlayServicesAvailable()) {

                    final MediaDocumentInformation mediaInformation = mainClass.mediaVideoList.get(holder.getAdapterPosition());
                    String filepath = "";
                    filepath = mediaInformation.getDocPath();
                    // Records the path under the adapter position before the existence check, so a
                    // missing file still gets an entry.
                    mainClass.fileUploadPosition.put(holder.getAdapterPosition(), filepath);
                    File mFile = new File(filepath);
                    FileUploadingInfo mediaImageInformation = new FileUploadingInfo();
                    if (mFile.exists()) {
                        mediaImageInformation.setFileNameWithExt(mediaInformation.getDocName());
                        mediaImageInformation.setFilePath(mediaInformation.getDocPath());
                        mediaImageInformation.setFileName(mediaInformation.getDocName());
                        // Stores the bind-time position, whereas the image handler below stores
                        // the adapter position.
                        mediaImageInformation.setPosition(position);
                        mediaImageInformation.setFileSize(mFile.length());
                        PojoFeature dropboxPojoFeature = new PojoFeature(EFeature.DropBox);
                        PojoFeature googlePojoFeature = new PojoFeature(EFeature.GoogleDrive);
                        PojoFeature sharepointPojoFeature = new PojoFeature(EFeature.OneDrive);


                        // If this file is already in any of the three video upload queues, an "in
                        // progress" toast is shown. Otherwise the dialog opens only if at least
                        // one of the DropBox, Google Drive or OneDrive features is in the feature
                        // list.
                        if ((mainClass.uploadingFileListForVideo.size() > 0 && mainClass.uploadingFileListForVideo.contains(mediaImageInformation)) || (oneDriveManager.uploadingFileListForSkyDriveForVideo.size() > 0 && oneDriveManager.uploadingFileListForSkyDriveForVideo.contains(mediaImageInformation)) || (mainClass.googleDrive.uploadingFileListForVideo.size() > 0 && mainClass.googleDrive.uploadingFileListForVideo.contains(mediaImageInformation))) {
                            CollabUtility.showToastLong(mainClass.currentContext, CollabUtility.getStringResource(mainClass.currentContext.getResources(), R.string.MULTIMEDIA_FILE_UPLOAD_IN_PROGRESS));
                        } else if (mainClass.featureList.contains(dropboxPojoFeature) || mainClass.featureList.contains(googlePojoFeature) || mainClass.featureList.contains(sharepointPojoFeature)) {
                            CNotificationDialogForVideo cNotification = new CNotificationDialogForVideo(mainClass.currentContext, mediaImageInformation);
                            cNotification.show();
                        }

                    }
                }
                // Returning true consumes the long press, so the click listener does not run
                // when the finger lifts.
                return true;
            }
        });

        // Same flow as the video long press, but it checks the general, non-video upload queues
        // and opens the file-upload dialog instead of the video one.
        holder.imgPicture.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                if (mainClass.isGooglePlayServicesAvailable()) {

                    final MediaDocumentInformation mediaInformation = mainClass.mediaVideoList.get(holder.getAdapterPosition());
                    String filepath = "";
                    filepath = mediaInformation.getDocPath();
                    mainClass.fileUploadPosition.put(holder.getAdapterPosition(), filepath);
                    File mFile = new File(filepath);
                    FileUploadingInfo mediaImageInformation = new FileUploadingInfo();
                    if (mFile.exists()) {
                        mediaImageInformation.setFileNameWithExt(mediaInformation.getDocName());
                        mediaImageInformation.setFilePath(mediaInformation.getDocPath());
                        mediaImageInformation.setFileName(mediaInformation.getDocName());
                        mediaImageInformation.setPosition(holder.getAdapterPosition());
                        mediaImageInformation.setFileSize(mFile.length());
                        PojoFeature dropboxPojoFeature = new PojoFeature(EFeature.DropBox);
                        PojoFeature googlePojoFeature = new PojoFeature(EFeature.GoogleDrive);
                        PojoFeature sharepointPojoFeature = new PojoFeature(EFeature.OneDrive);


                        if ((mainClass.uploadingFileList.size() > 0 && mainClass.uploadingFileList.contains(mediaImageInformation)) || (oneDriveManager.uploadingFileListForSkyDrive.size() > 0 && oneDriveManager.uploadingFileListForSkyDrive.contains(mediaImageInformation)) || (mainClass.googleDrive.uploadingFileList.size() > 0 && mainClass.googleDrive.uploadingFileList.contains(mediaImageInformation))) {
                            CollabUtility.showToastLong(mainClass.currentContext, CollabUtility.getStringResource(mainClass.currentContext.getResources(), R.string.MULTIMEDIA_FILE_UPLOAD_IN_PROGRESS));
                        } else if (mainClass.featureList.contains(dropboxPojoFeature) || mainClass.featureList.contains(googlePojoFeature) || mainClass.featureList.contains(sharepointPojoFeature)) {
                            CNotificationDialogForUploadFile cNotification = new CNotificationDialogForUploadFile(mainClass.currentContext, mediaImageInformation);
                            cNotification.show();
                        }
                    }
                }

                // Consumed for the same reason as the video long press, so the click listener does
                // not also run.
                return true;
            }
        });

        // Every bind marks the UI as changed.
        mainClass.setUIChanged(true);
    }


}
