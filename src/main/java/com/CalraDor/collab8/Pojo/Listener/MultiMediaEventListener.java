/*
 * Turns taps on the multimedia controls, seek-bar releases and a volume toggle into commands on
 * the media controller held by the shared MainClass object, and reads and updates the playing,
 * paused and selection state kept there. A play tap first passes noMediaSelectedValidation and
 * then MediaPlayOnGateway, which uses the user type and moderator state to choose between playing
 * now, resuming and asking for the display. Playback itself starts in playMedia and
 * mediaPlayProcess. A YouTube URL is handled by AsyncUrlPlayOnVia, which records the URL off the
 * UI thread and selects it as a stream, after which its onPostExecute may start playback.
 * addToFavourite stores the current URL through Mydb and in the in-memory YouTube list.
 */
package com.CalraDor.collab8.Pojo.Listener;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.SeekBar;

import com.Welnonex.collaboration.CMultiMediaFragment2;
import com.Welnonex.collaboration.CSelectedVideoFragment;
import com.Welnonex.collaboration.CWebViewFragment;
import com.Welnonex.collaboration.CYouTubeFragmentView;
import com.Welnonex.collaboration.R;
import com.Connection.collaboration.LoginConnection;
import com.CalraDor.collab8.AppVariables;
import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.Pojo.MediaDocumentInformation;
import com.CalraDor.collab8.Pojo.MediaFileType;
import com.CalraDor.collab8.Pojo.PojoGetMediaStreamData;
import com.CalraDor.collab8.Utils.CollabUtility;
import android.os.AsyncTask;
import com.database.Mydb;

import java.io.File;
import java.util.Vector;

/**
 * One instance can serve as click, seek-bar and checked-change listener at once, because every
 * callback switches on the view id or reads the shared MainClass state.
 */
public class MultiMediaEventListener implements View.OnClickListener,SeekBar.OnSeekBarChangeListener,CompoundButton.OnCheckedChangeListener {

	private String Tag = MultiMediaEventListener.class.getName();
	/**
	 * Taken once when the listener is built, so every handler works on the same MainClass object
	 * and its mediaController flags.
	 */
	MainClass mainObj = MainClass.getMainObj();
	/**
	 * Built from the constructor's context; addToFavourite replaces it with a Mydb on
	 * mainObj.currentContext before writing a new favourite.
	 */
	Mydb dbHelper;
	/**
	 * Holds the newest URL task; onPostExecute and cancel() set it back to null.
	 */
	AsyncUrlPlayOnVia asyncUrlTask;

	public MultiMediaEventListener(Context context) {
		dbHelper = new Mydb(context);
	}
	/**
	 * Returns true when a toast has told the user to select media, so the caller must stop; false
	 * means play may go on. Only Video, STREAMMEDIA, YouTube and PDF are checked, and any other
	 * type returns false.
	 */
	public boolean noMediaSelectedValidation(){
		if(mainObj.getMediaFileType()==MediaFileType.Video || mainObj.getMediaFileType()==MediaFileType.STREAMMEDIA || mainObj.getMediaFileType()==MediaFileType.YouTube || mainObj.getMediaFileType()==MediaFileType.PDF )
		{
			if(mainObj.getMediaFileType()==MediaFileType.Video){
				if (mainObj.currentFragment instanceof CSelectedVideoFragment){
					// In the camera-recording fragment, only the camera selection list counts; if
					// it has entries the code falls through to the final return false.
					if((mainObj.mediaController.multSelectionListForCameraVideo.size() <= 0)){
						CollabUtility.showThreadFreeToastLong(
								mainObj.currentContext,
								CollabUtility
										.getStringResource(
												mainObj.currentContext
														.getResources(),
												R.string.MULTIMEDIA_PLEASE_SELECT_A_MEDIA_TO_PLAY));
						return true;
					}
				}else if((mainObj.mediaController.multIsPlaying || mainObj.mediaController.multSelectionList.size() > 0)){
					return false;
				}else{
					CollabUtility.showThreadFreeToastLong(
							mainObj.currentContext,
							CollabUtility
									.getStringResource(
											mainObj.currentContext
													.getResources(),
											R.string.MULTIMEDIA_PLEASE_SELECT_A_MEDIA_TO_PLAY));
					return true;
				}
			}else if(mainObj.getMediaFileType()==MediaFileType.STREAMMEDIA || mainObj.getMediaFileType()==MediaFileType.YouTube || mainObj.getMediaFileType()==MediaFileType.PDF ){
				if((mainObj.mediaController.multIsPlaying || mainObj.mediaController.multSelectionListForStreaming.size() > 0)){
					return false;
				}else{
					CollabUtility.showThreadFreeToastLong(
							mainObj.currentContext,
							CollabUtility
									.getStringResource(
											mainObj.currentContext
													.getResources(),
											R.string.MULTIMEDIA_PLEASE_SELECT_A_MEDIA_TO_PLAY));
					return true;
			}
		}else 
			return false;
		}
		return false;
	}
	
	@Override
	public void onClick(View v) {
		// The media buttons other than add-to-favourite and the gateway toggle do nothing but show
		// a toast while multIsPlaying is false.
		switch (v.getId()) {
		case R.id.btn_Add_To_Fovorite:
			addToFavourite();
			break;
		case R.id.btn_media_play:
			// A true result means the toast was already shown, so the tap ends here.
			if(noMediaSelectedValidation())
				return;
			if((mainObj.getMediaFileType()==MediaFileType.STREAMMEDIA || mainObj.getMediaFileType()==MediaFileType.YouTube)
					&& mainObj.mediaController.multSelectionListForStreaming.size() > 0){
				// -999 marks a null first entry. It is negative, so the index >= 0 check below
				// skips it and the case ends at the break without playing.
				int streaingMediaIndex = -999;
				if(mainObj.mediaController.multSelectionListForStreaming.get(0)!=null){
					streaingMediaIndex = mainObj.mediaController.multSelectionListForStreaming.get(0);
				}
				if(streaingMediaIndex==999)
					return;
				else
				if(streaingMediaIndex >=0){
			        // The index is looked up in mediaStreamList for STREAMMEDIA and in
			        // youTubeStreamingList for YouTube, so it must belong to whichever list
			        // matches the current type.
			        MediaDocumentInformation docInfo =  null;
					if(mainObj.getMediaFileType() == MediaFileType.STREAMMEDIA)
						docInfo =  mainObj.mediaStreamList.get(streaingMediaIndex);
					else if(mainObj.getMediaFileType() == MediaFileType.YouTube)
						docInfo =  mainObj.youTubeStreamingList.get(streaingMediaIndex);
					if(docInfo ==null)
						return;
					// Integer.parseInt throws unless the version string is a decimal integer. A
					// youtube.com URL is played only when the server version is above 21, and any
					// other URL is played whatever the version.
					if(Integer.parseInt(LoginConnection.srvrServerAppVersion) > 21 || !docInfo.getDocName().contains("youtube.com")){
						// fileCurrentlyPlaying is replaced only when nothing is playing, so a tap
						// during playback does not change the title the fragments show.
						if(!mainObj.mediaController.multIsPlaying) {
							mainObj.mediaController.fileCurrentlyPlaying = new File(docInfo.getDocName());
							if(mainObj.currentFragment instanceof CMultiMediaFragment2 ||
									mainObj.currentFragment instanceof CSelectedVideoFragment||
									mainObj.currentFragment instanceof CYouTubeFragmentView){
								mainObj.notifyObserver("CurrentlyPlaying");
							}
						}
						MediaPlayOnGateway();
					}else{
						CollabUtility.showThreadFreeToastLong(mainObj.currentContext,
								CollabUtility.getResourceString(mainObj.currentContext, R.string.MULTIMEDIA_STREAMING_FILE_NOT_SUPPORTED)+" "+
										CollabUtility.getResourceString(mainObj.currentContext, R.string.app_name));
					}	
				}
				// Breaking here keeps the general MediaPlayOnGateway call below from running a
				// second time for stream and YouTube taps.
				break;	
			}
			MediaPlayOnGateway();
			break;
		case R.id.tgl_chk_play_media_gateway:
			// The selection is cleared first so that the index getUrl appends becomes element 0,
			// which the play case reads.
			if(mainObj.urlToLoad.contains("youtube")){
				mainObj.mediaController.multSelectionListForStreaming.clear();
				// cancel() here is this class's no-argument method and only clears the field. The
				// earlier task keeps running, and a later onPostExecute also sets the field to
				// null.
				if (asyncUrlTask != null) {
					asyncUrlTask.cancel();
				}
				
				asyncUrlTask = new AsyncUrlPlayOnVia();
				
				// Runs on the CollabUtility pool executor rather than on AsyncTask's default
				// serial executor.
				asyncUrlTask.executeOnExecutor(CollabUtility.getThreadPoolExecutor());
			}else
				CollabUtility.showThreadFreeToastLong(
						mainObj.currentContext,
						CollabUtility
								.getStringResource(
										mainObj.currentContext
												.getResources(),
										R.string.MULTIMEDIA_PLEASE_PLAY_ANOTHER_FILE));
			break;
		case R.id.btn_media_rewind:
			if (!mainObj.mediaController.multIsPlaying){
				CollabUtility.showThreadFreeToastShort(
						mainObj.currentContext,
						CollabUtility
								.getStringResource(
										mainObj.currentContext
												.getResources(),
										R.string.MULTIMEDIA_PLEASE_PLAY_MEDIA_FIRST));
			}else
				mainObj.mediaController.rewindVideoCommand();
			break;
		case R.id.btn_media_stop:
			mainObj.chkFragmentForMedia = false;
			ImageButton buton = ((ImageButton)v);
			// isPressed is true only for a real touch, so a click raised without the pressed state
			// skips the toast and always sends stop.
			if (!mainObj.mediaController.multIsPlaying && buton.isPressed()){
				CollabUtility.showThreadFreeToastShort(
						mainObj.currentContext,
						CollabUtility
								.getStringResource(
										mainObj.currentContext
												.getResources(),
										R.string.MULTIMEDIA_PLEASE_PLAY_MEDIA_FIRST));
				mainObj.notifyObserver("ITEMCOUNTUPDATE");
			}else{
				// Message 16 is sent only when the server version is above 19; stopMultimedia runs
				// for every version.
				if(Integer.parseInt(LoginConnection.srvrServerAppVersion) > 19)
					mainObj.sendMessage(16);
				mainObj.mediaController.stopMultimedia();
			}
			break;
		case R.id.btn_media_pause:
			// chkMediaPlay is cleared before the checks below read it.
			mainObj.chkMediaPlay = false;
			// Pausing twice does nothing: the command and the MEDIAPAUSED notice go out only on
			// the change from playing to paused.
			if(mainObj.mediaController.multIsPlaying){
				if(!mainObj.mediaController.multIsPaused){
					mainObj.mediaController.pauseVideoCommand();
					mainObj.mediaController.multIsPaused = true;
					mainObj.notifyObserver("MEDIAPAUSED");
				}
			}else{
				if(mainObj.chkMediaPlay){
					CollabUtility.showThreadFreeToastLong(mainObj.currentContext, 
							CollabUtility.getStringResource(mainObj.currentContext.getResources(),
									R.string.GENERAL_WAIT_MEDIA_IS_PLAYING));
					mainObj.notifyObserver("ITEMCOUNTUPDATE");
				}
				else
					CollabUtility.showThreadFreeToastLong(mainObj.currentContext, 
							CollabUtility.getStringResource(mainObj.currentContext.getResources(),
									R.string.MULTIMEDIA_PLEASE_PLAY_MEDIA_FIRST));
			}
			break;
		case R.id.btn_media_forward:
			if (!mainObj.mediaController.multIsPlaying)
				CollabUtility.showThreadFreeToastShort(
						mainObj.currentContext,
						CollabUtility
								.getStringResource(
										mainObj.currentContext
												.getResources(),
										R.string.MULTIMEDIA_PLEASE_PLAY_MEDIA_FIRST));
			else
				mainObj.mediaController.forwardVideoCommand();
			break;
		case R.id.btn_media_next:
			if (!mainObj.mediaController.multIsPlaying)
				CollabUtility.showThreadFreeToastShort(
						mainObj.currentContext,
						CollabUtility
								.getStringResource(
										mainObj.currentContext
												.getResources(),
										R.string.MULTIMEDIA_PLEASE_PLAY_MEDIA_FIRST));
			else{
				mainObj.mediaController.multIsPaused = false;
				mainObj.mediaController.nextVideoCommand();
			}
			break;
		case R.id.btn_media_previous:
			if (!mainObj.mediaController.multIsPlaying)
				CollabUtility.showThreadFreeToastShort(
						mainObj.currentContext,
						CollabUtility
								.getStringResource(
										mainObj.currentContext
												.getResources(),
										R.string.MULTIMEDIA_PLEASE_PLAY_MEDIA_FIRST));
			else{
				mainObj.mediaController.multIsPaused = false;
				mainObj.mediaController.previousVideoCommand();
			}

			break;
		// Nothing is sent while playback is stopped; otherwise the controller is asked for the
		// current audio level.
		case R.id.btn_media_vol:
			if (!mainObj.mediaController.multIsPlaying)
				return;
			mainObj.mediaController.getAudioProgressCommand();
			break;
		default:
			break;
		}

	}

	/**
	 * When playing and paused, resumes and clears the flag; when playing and not paused, does
	 * nothing; when stopped, starts through mediaPlayProcess.
	 */
	private void playMedia() {
		if (mainObj.mediaController.multIsPlaying) {
			if(mainObj.mediaController.multIsPaused){
				mainObj.mediaController.pausePlayVideoCommand();
				mainObj.mediaController.multIsPaused = false;
				mainObj.notifyObserver("MEDIAPAUSED");
			}else
				return;
		} else {
			mediaPlayProcess();
		}
	}

	/**
	 * Checks the selection again for each media type, and for a selected stream sets
	 * fileCurrentlyPlaying. It then sets the display state, sends the play command that fits the
	 * fragment and marks the controller as playing. PDF and other types get only the select-media
	 * toast.
	 */
	private void  mediaPlayProcess() {
		if (mainObj.getMediaFileType() == MediaFileType.Video || mainObj.getMediaFileType() == MediaFileType.STREAMMEDIA || mainObj.getMediaFileType() == MediaFileType.YouTube) {
			if (mainObj.getMediaFileType() == MediaFileType.Video){
				if (mainObj.currentFragment instanceof CSelectedVideoFragment){
					if(mainObj.mediaController.multSelectionListForCameraVideo .size() <= 0){
						CollabUtility.showThreadFreeToastLong(
								mainObj.currentContext,
								CollabUtility
										.getStringResource(
												mainObj.currentContext
														.getResources(),
												R.string.MULTIMEDIA_PLEASE_SELECT_A_MEDIA_TO_PLAY));
						return;	
					}
				}else if(mainObj.mediaController.multSelectionList .size() <= 0){
					CollabUtility.showThreadFreeToastLong(
							mainObj.currentContext,
							CollabUtility
									.getStringResource(
											mainObj.currentContext
													.getResources(),
											R.string.MULTIMEDIA_PLEASE_SELECT_A_MEDIA_TO_PLAY));
					return;	
				}
			}else if (mainObj.getMediaFileType() == MediaFileType.STREAMMEDIA ) {
				if((mainObj.mediaController.multSelectionListForStreaming.size() <= 0)){
					CollabUtility.showThreadFreeToastLong(
							mainObj.currentContext,
							CollabUtility
									.getStringResource(
											mainObj.currentContext
													.getResources(),
											R.string.MULTIMEDIA_PLEASE_SELECT_A_MEDIA_TO_PLAY));
					return;	
				}else{
					// The first streaming entry is resolved the same way as in the play case: a
					// null entry becomes -999, and a negative index skips the lookup but still
					// goes on to play.
					if (mainObj.getMediaFileType() == MediaFileType.STREAMMEDIA && mainObj.mediaController.multSelectionListForStreaming.size() > 0) {
						int streaingMediaIndex = -999;
						if(mainObj.mediaController.multSelectionListForStreaming.get(0)!=null){
							streaingMediaIndex = mainObj.mediaController.multSelectionListForStreaming.get(0);
						}
						if(streaingMediaIndex!=999 && streaingMediaIndex>=0){
					        MediaDocumentInformation docInfo =  null;
							if(mainObj.getMediaFileType() == MediaFileType.STREAMMEDIA)
								docInfo =  mainObj.mediaStreamList.get(streaingMediaIndex);
							else if(mainObj.getMediaFileType() == MediaFileType.YouTube)
								docInfo =  mainObj.youTubeStreamingList.get(streaingMediaIndex);
							if(docInfo !=null){
								if(Integer.parseInt(LoginConnection.srvrServerAppVersion) > 21 || !docInfo.getDocName().contains("youtube.com")){
									String url = docInfo.getDocName();
										mainObj.mediaController.fileCurrentlyPlaying = new File(url);
										if(mainObj.currentFragment instanceof CMultiMediaFragment2 )
											mainObj.notifyObserver("CurrentlyPlaying");
								}else{
									CollabUtility.showThreadFreeToastLong(mainObj.currentContext,
											CollabUtility.getResourceString(mainObj.currentContext, R.string.MULTIMEDIA_STREAMING_FILE_NOT_SUPPORTED)+" "+
													CollabUtility.getResourceString(mainObj.currentContext, R.string.app_name));
									return;
								}	
							}
						}
					}
				}
			}
			
			// Screen number "2" resumes the display and flags a UI change; "1" and any other value
			// pause it.
			if(MainClass.ScreenNumberNew.equalsIgnoreCase("1")){
				mainObj.pauseDisplay();
			}else if(MainClass.ScreenNumberNew.equalsIgnoreCase("2")){
				mainObj.resumeDisplay();
				mainObj.setUIChanged(true);
			}else{
				mainObj.pauseDisplay();
			}
			// The order matters: a selected stream in CMultiMediaFragment2 or a YouTube favourite
			// wins, then the camera-recording fragment, and everything else uses the plain video
			// command.
			if ((mainObj.streamMediaSelected && (mainObj.currentFragment instanceof CMultiMediaFragment2)) || mainObj.getMediaFileType() == MediaFileType.YouTube){
				mainObj.mediaController.streamMediaCommandForPlay();
			}
			else
			if (mainObj.currentFragment instanceof CSelectedVideoFragment)
				mainObj.mediaController.playCameraRecordingVideoCommand();
			else
				mainObj.mediaController.playVideoCommand();
			// Message 15 is sent only when the server version is above 19, after the play command.
			if (Integer.parseInt(LoginConnection.srvrServerAppVersion) > 19)
				mainObj.sendMessage(15);
			// These flags are set after the command without waiting for a reply, so the other
			// handlers treat the media as playing from here on.
			mainObj.mediaController.multIsPlaying = true;
			mainObj.mediaController.multIsPaused = false;
			mainObj.notifyObserver("MediaProgressDisable");
		} else
			CollabUtility.showThreadFreeToastLong(mainObj.currentContext, 
					CollabUtility.getStringResource(mainObj.currentContext.getResources(),
							R.string.MULTIMEDIA_PLEASE_SELECT_A_MEDIA_TO_PLAY));
	}
	

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Seek commands go out only when the finger lifts, since onProgressChanged and
		// onStartTrackingTouch are empty.
		switch (seekBar.getId()) {
		case R.id.seek_mult_progress:
			if (!mainObj.mediaController.multIsPlaying){
				CollabUtility.showThreadFreeToastLong(
						mainObj.currentContext,
						CollabUtility
								.getStringResource(
										mainObj.currentContext
												.getResources(),
										R.string.MULTIMEDIA_PLEASE_PLAY_MEDIA_FIRST));
			}
			else{
				int currentPosition = seekBar.getProgress();
				mainObj.mediaController.seekVideoProgressCommand(currentPosition);
			}
			break;
		case R.id.seek_mult_vol_dlg:
			// The two volume bars work alike: sendProgVal converts the bar position, and the 27Ver
			// command with false is used when the server version is greater than the app's own
			// server version.
			if(Integer.parseInt(LoginConnection.srvrServerAppVersion) > Integer.parseInt(LoginConnection.appServerAppVersion)){
				mainObj.mediaController.seekAudioProgressCommand27Ver(mainObj.mediaController.sendProgVal(seekBar.getProgress()),false);	
			}else
				mainObj.mediaController.seekAudioProgressCommand(mainObj.mediaController.sendProgVal(seekBar.getProgress()));
			
			break;	
		case R.id.seek_mult_vol:
			if(Integer.parseInt(LoginConnection.srvrServerAppVersion) > Integer.parseInt(LoginConnection.appServerAppVersion)){
				mainObj.mediaController.seekAudioProgressCommand27Ver(mainObj.mediaController.sendProgVal(seekBar.getProgress()),false);	
			}else
				mainObj.mediaController.seekAudioProgressCommand(mainObj.mediaController.sendProgVal(seekBar.getProgress()));
			break;
		// This case has no break but falls into default, which only breaks.
		case R.id.btn_media_vol :	
			if (!mainObj.mediaController.multIsPlaying)
				return;
			mainObj.mediaController.getAudioProgressCommand();	
		default:
			break;
		}
	}

	/**
	 * Checking the toggle also requests the audio level; ViewVolBar is sent on both check and
	 * uncheck.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if(isChecked){
			 mainObj.mediaController.getAudioProgressCommand();
		}
		mainObj.notifyObserver("ViewVolBar");
	}
	
	/**
	 * Saves the loaded URL as a YouTube favourite in the database and in youTubeStreamingList, and
	 * shows a dialog saying it was added or was already there.
	 */
	private void addToFavourite() {
		MediaDocumentInformation mediaInfo;
		// The name is the text after the last '=' up to, but not including, the final character.
		// With no '=', lastIndexOf gives -1, so the text starts at index 0.
		int urlFromIndex = mainObj.urlToLoad.lastIndexOf('=');
		String urlName = mainObj.urlToLoad.substring(urlFromIndex + 1,mainObj.urlToLoad.length()-1 );
		if (!urlName.equals("") && urlName.length() > 0 && !urlName.equals(""))
					{
				String name = urlName;
				boolean flag = false;

				Vector<PojoGetMediaStreamData> list = dbHelper.getYouTubeMediaDetails();
				// Matching compares the whole urlToLoad with each stored URL name, not the
				// shortened name.
				if (list.size() > 0) {
					for (int i = 0; i < list.size(); i++) {
						if(list.get(i).getStrUrlName().equals(mainObj.urlToLoad)){
							flag = true;
							break;
						}
					}
				}else{
					// With no stored favourites, the URL is saved and listed right away, and the
					// method returns before the duplicate checks below.
					mainObj.setMediaFileType(MediaFileType.STREAMMEDIA);
					dbHelper.addMediaStreamData(new PojoGetMediaStreamData(name, mainObj.urlToLoad));
					mediaInfo = new MediaDocumentInformation(mainObj.urlToLoad,
							name, false, false);
					mainObj.youTubeStreamingList.add(mediaInfo);
					mainObj.openDialogForChat(CollabUtility
							.getStringResource(mainObj.currentContext
									.getResources(),
									R.string.Current_stream_has_been_added_to_your_favorites), "");
					return;
				}
				// The URL is passed first and the derived name second, the same order used in
				// getUrl.
				mediaInfo = new MediaDocumentInformation(mainObj.urlToLoad,
						name, false, false);
				// The database row and the added dialog appear only when no stored entry has the
				// same URL.
				if (!flag) {
					dbHelper = new Mydb(mainObj.currentContext);
					dbHelper.addMediaStreamData(new PojoGetMediaStreamData(name, mainObj.urlToLoad));
					mainObj.openDialogForChat(CollabUtility
							.getStringResource(mainObj.currentContext
									.getResources(),
									R.string.Current_stream_has_been_added_to_your_favorites), "");
				}
				// contains depends on MediaDocumentInformation.equals. A URL that is stored but
				// not yet in the list is added without any dialog.
				if(!mainObj.youTubeStreamingList.contains(mediaInfo))
					mainObj.youTubeStreamingList.add(mediaInfo);
				else
					mainObj.openDialogForChat(CollabUtility
							.getStringResource(mainObj.currentContext
									.getResources(),
									R.string.Current_Stream_already_added), "");

		}
	}
	/**
	 * Inner class, so it reads dbHelper and mainObj and writes the outer asyncUrlTask field.
	 * getUrl runs on the executor thread and onPostExecute on the UI thread.
	 */
	public class AsyncUrlPlayOnVia extends
	AsyncTask<Void, Void, Boolean> {

	@Override
	protected Boolean doInBackground(Void... params) {
		return getUrl();
		}
	
	/**
	 * Returns false when the URL has no '='. Otherwise it makes sure the URL is stored and in
	 * mediaStreamList, appends its index to the streaming selection and sets streamMediaSelected.
	 */
	private boolean getUrl(){
		int urlFromIndex = mainObj.urlToLoad.lastIndexOf('=');
		// The list update notice is sent on this worker thread before the task reports failure.
		if (urlFromIndex == -1 || mainObj.urlToLoad.equals("") || mainObj.urlToLoad.length() <= 0) {
			mainObj.notifyObserver("media_list_update");
			return false;
		}
	
		String name = mainObj.urlToLoad;
		Vector<PojoGetMediaStreamData> list = null;
		// The list used for the duplicate check depends on the fragment, but in both cases new
		// rows are written with addYouTubeMediaData.
		if(mainObj.currentFragment instanceof CWebViewFragment)
			list = dbHelper.getYouTubeMediaDetails();
		else
			list = dbHelper.getStreamMediaDetails();
		// Both branches store the URL and add it to mediaStreamList when no stored entry matches;
		// an empty list counts as no match.
		if (list.size() > 0) {
			// adds the url once when no stored entry matches it
			boolean found = false;
			for (int i = 0; i < list.size(); i++) {
				if(list.get(i).getStrUrlName().equals(mainObj.urlToLoad)) {
					found = true;
					break;
				}
			}
			if (!found) {
				mainObj.setMediaFileType(MediaFileType.STREAMMEDIA);
				dbHelper.addYouTubeMediaData(new PojoGetMediaStreamData(name, mainObj.urlToLoad));
				MediaDocumentInformation mediaInfo = new MediaDocumentInformation(mainObj.urlToLoad,
						name, false, false);
				mainObj.mediaStreamList.add(mediaInfo);
			}
		}else{
			mainObj.setMediaFileType(MediaFileType.STREAMMEDIA);
			dbHelper.addYouTubeMediaData(new PojoGetMediaStreamData(name, mainObj.urlToLoad));
			MediaDocumentInformation mediaInfo = new MediaDocumentInformation(mainObj.urlToLoad,
					name, false, false);
			mainObj.mediaStreamList.add(mediaInfo);
		}
		// Repeats the list check, so a URL that is already stored but missing from mediaStreamList
		// is still added before its index is taken.
		MediaDocumentInformation mediaInfo = new MediaDocumentInformation(mainObj.urlToLoad,
		name, false, false);
		mainObj.setMediaFileType(MediaFileType.STREAMMEDIA);
		if(!mainObj.mediaStreamList.contains(mediaInfo))
			mainObj.mediaStreamList.add(mediaInfo);
		// If equals does not match the entry added above, indexOf returns -1, which the play case
		// treats as no usable selection.
		int index = mainObj.mediaStreamList.indexOf(mediaInfo);
		mainObj.mediaController.multSelectionListForStreaming.add(index);
		mainObj.streamMediaSelected = true;
		return true;
	}
	/**
	 * Not AsyncTask.cancel(boolean); it only clears the outer field and does not stop
	 * doInBackground.
	 */
	public void cancel(){
		asyncUrlTask = null;
	}
	
	/**
	 * Clears the field first, then, on success, shows the multimedia view and may start playback
	 * when nothing is playing and chkMediaPlay is false.
	 */
	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		asyncUrlTask = null;
		if (result) {
			// This is not chained with the check below, so LeaveModeration also reaches the final
			// else, which sets the view again and sends sendScreenDisplayCLICKED.
			if(mainObj.moderatorInfo.getModeratorButton() == MainClass.EModeratorButton.LeaveModeration)// check for leave moderation selection, finish display while proceed to display
				if(mainObj.chkDisplayWaitingStatus){
					mainObj.chkDisplayWaitingStatus = false;
					mainObj.mbDisplayMe = false;
					mainObj.setMultimediaView(mainObj.currentContext);
					mainObj.notifyObserver("media_list_update");
					if(!mainObj.mediaController.multIsPlaying && !mainObj.chkMediaPlay)
						MediaPlayOnGateway();
				}
			// A BecomeModerator state starts playback directly, without the display-click notice.
			if(mainObj.moderatorInfo.getModeratorButton() == MainClass.EModeratorButton.BecomeModerator){
				mainObj.setMultimediaView(mainObj.currentContext);
				mainObj.notifyObserver("media_list_update");
				if(!mainObj.mediaController.multIsPlaying && !mainObj.chkMediaPlay)
					MediaPlayOnGateway();
			}else{
				mainObj.setMultimediaView(mainObj.currentContext);
				mainObj.notifyObserver("media_list_update");
				mainObj.notifyObserver("sendScreenDisplayCLICKED");
			}
		}
		
	}
}
	/**
	 * Chooses between playing, resuming and asking for the display, based on chkMediaPlay, the
	 * user type, moderator presence and mbDisplayMe. User types other than the three checked here
	 * do nothing.
	 */
	private void MediaPlayOnGateway(){
		// A start that is still pending blocks new play requests until multIsPlaying turns true.
		if(mainObj.chkMediaPlay && !mainObj.mediaController.multIsPlaying){
			CollabUtility.showThreadFreeToastLong(
					mainObj.currentContext,
					CollabUtility
							.getStringResource(
									mainObj.currentContext
											.getResources(),
									R.string.GENERAL_WAIT_MEDIA_IS_PLAYING));
			mainObj.notifyObserver("ITEMCOUNTUPDATE");
			return;
		}
		// A presentation user with no moderator always plays; a user waiting for display first
		// gets PresentStop.
		if (mainObj.appVariable.userType == AppVariables.UserType.PRESENTATION_USER) {
			if (!mainObj.isModeratorAvailable()) {
			     if(mainObj.mbDisplayMe){
			    	 if(mainObj.chkDisplayWaitingStatus)
			    		mainObj.notifyObserver("PresentStop");
			     }
			     playMedia();
			}else {if(mainObj.mbDisplayMe){
					mainObj.mediaController.isWaitingMediaRequest = false;
				if(mainObj.chkDisplayWaitingStatus){
					mainObj.mediaController.isWaitingMediaRequest = true;
					mainObj.notifyObserver("puser_request_display");	
				}else
					playMedia();
				}else{
					// A presentation user who is not displaying and not playing must request the
					// display; if already playing, playMedia only resumes a paused video.
					if(!mainObj.mediaController.multIsPlaying){
						mainObj.mediaController.isWaitingMediaRequest = true;
						mainObj.notifyObserver("puser_request_display");
					}else
						playMedia();
				}
			}	
		}else if(mainObj.appVariable.userType == AppVariables.UserType.PRESENTATION_ADMIN ||
				mainObj.appVariable.userType == AppVariables.UserType.NONPRESENTATION)
			playMedia();
		}
	}
