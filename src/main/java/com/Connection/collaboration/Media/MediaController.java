/*
 * Builds XML play commands and plain-text "setVol|"/"getVol|" lines for media playback and writes
 * each one through mainClass.lc.writeData. It also holds the playback state that the media screens
 * read back: playing, paused, progress, volume, mute and the selected indices. Play commands turn
 * selected indices from mainClass's media lists into file entries. The control commands (pause,
 * next, seek and the rest) send an EVideoPlayStatus operation code with an empty file entry.
 * stopMultimedia is the one method that resets this state and tells observers through
 * mainClass.notifyObserver; the rest convert volume values between gateway formats by operating
 * system and slide the volume bar layout in or out.
 */
package com.Connection.collaboration.Media;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.Welnonex.collaboration.CMultiMediaFragment2;
import com.Welnonex.collaboration.CSelectedVideoFragment;
import com.Welnonex.collaboration.CYouTubeFragmentView;
import com.Welnonex.collaboration.R;
import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.Pojo.EVideoPlayStatus;
import com.CalraDor.collab8.Pojo.MediaFileType;
import com.CalraDor.collab8.Utils.CollabUtility;
import com.qrcodereader.AESEncryption;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.util.ArrayList;

public class MediaController {

	MainClass mainClass;
	/**
	 * These are keys for mainClass.notifyObserver; stopMultimedia sends
	 * MULTIMEDIA_MEDIA_LIST_UPDATE, MULTIMEDIA_MEDIA_PROGRESS, MULTIMEDIA_CURRENTLY_PLAYING and
	 * MULTIMEDIA_MEDIA_PROGRESS_DISABLE.
	 */
	public static final String SYNC_VOLUME = "SYNC_VOLUME";
	public static final String MULTIMEDIA_MEDIA_SET_VOL = "set_vol";
	public static final String MULTIMEDIA_PUSER_REQUEST_DISPLAY = "puser_request_display";
	public static final String MULTIMEDIA_DISABLE_LAYOUT = "disable_layout";
	public static final String MULTIMEDIA_ENABLE_LAYOUT = "enable_layout";
	public static final String MULTIMEDIA_PLAY_MEDIA_BUTTON_CLICK = "play_media_button_click";
	public static final String MULTIMEDIA_MEDIA_LIST_UPDATE = "media_list_update";
	public static final String MULTIMEDIA_MEDIA_PROGRESS = "MediaProgress";
	public static final String MULTIMEDIA_VIEW_VOL_BAR = "ViewVolBar";
	public static final String MULTIMEDIA_CURRENTLY_PLAYING = "CurrentlyPlaying";
	public static final String MULTIMEDIA_MEDIA_PROGRESS_DISABLE = "MediaProgressDisable";
	public static final String MULTIMEDIA_MEDIA_PROGRESS_FROM_VIDEO = "MediaProgressfromphotoalbum";
	public static final String MULTIMEDIA_MEDIA_PLAY_COMPLETE = "MediaPlayComplete";
	
	
	public File fileCurrentlyPlaying;
	/**
	 * These are boxed Booleans, so they auto-unbox wherever they are read; multIsPlaying decides
	 * whether stopMultimedia sends a stop command and whether the progress bar is enabled.
	 */
	public Boolean multIsPlaying = false, multIsPaused = false; 
	/**
	 * Kept as a string because it goes unchanged into the mute and unmute commands;
	 * setVolSeekBarEnableStatus parses it with Integer.parseInt, so it must hold a whole number
	 * such as the default "50".
	 */
	public String currentVol = "50";
	public boolean chkSoundStatusMute = false;
	public int chkSoundMuteVal = 0;
	public Integer mediaProgress = 0;
	public boolean chkForMediaPlayingFragment = false;
	private ToggleButton tgl_Mult_Vol; 
	
	
	/** Multimedia Stop Fields*/
	public ArrayList<Integer> multSelectionList = new ArrayList<Integer>(); 
	/**
	 * This list and multSelectionList above both hold indices into mainClass.mediaVideoList, read
	 * by playCameraRecordingVideoCommand and playVideoCommand; the streaming list holds indices
	 * into mediaStreamList or youTubeStreamingList, depending on the media file type.
	 */
	public ArrayList<Integer> multSelectionListForCameraVideo = new ArrayList<Integer>();  
	public ArrayList<Integer> multSelectionListForStreaming = new ArrayList<Integer>();   
	public ArrayList<Integer> singleSelectionListForStreaming = new ArrayList<Integer>(); 
	public String strFilePlayingNameForStream = "";
	public Boolean multIsMute = false; 
	public PopupWindow popupWindow;
	public HttpMultimediaServer httpServer;
	public Boolean isWaitingMediaRequest = false;

	
	/**
	 * Private, so instances come only from getInstance.
	 */
	private MediaController(MainClass mc){
		mainClass = mc;
	}
	
	/**
	 * Each call builds a new controller with fresh state, so callers that rely on shared playback
	 * flags must keep and reuse the returned object.
	 */
	public static MediaController getInstance(MainClass mainClass) {
		return new MediaController(mainClass);
	}
	
	/**
	 * Seeking is allowed only while playing; multIsPlaying must not be null here, since it is
	 * unboxed.
	 */
	public void setPorgressSeekBarEnableStatus(SeekBar seekMultProgress) {
		seekMultProgress.setEnabled(multIsPlaying);
	}
	
	/**
	 * When muted, the bar is only disabled and keeps its last position; otherwise it is enabled
	 * and moved to currentVol.
	 */
	public void setVolSeekBarEnableStatus(SeekBar audio_View) {
		
		if(multIsMute){
			audio_View.setEnabled(false);
		}else{
			audio_View.setEnabled(true);
			setSeekVolume(audio_View, Integer.parseInt(currentVol));
		}
	}
	
	
	public void setSeekVolume(SeekBar sb,int valSeek)
	{
		sb.setProgress(valSeek);
		// invalidate requests a redraw so the new position shows at once.
		sb.invalidate();
		
	}


	public void setTxtCurrentlyPlaying(TextView tvCurrentlyPlaying,String fileName) {
		tvCurrentlyPlaying.setText(fileName);
	}

	public void setSeekMultProgressStatus(SeekBar seekMultProgress,int value){
		seekMultProgress.setProgress(value);
	}
	
	/**
	 * As in every control command, UserHandle is fixed at 1, the file entry is empty, and the line
	 * ends in \r\n; only the Operation code changes.
	 */
	public void pauseVideoCommand(){
		int value = EVideoPlayStatus.eMultPause.getVal();
		String strCommand = "<Play><Commands><OSType></OSType><Operation>" + value + "</Operation><UserHandle>1</UserHandle><UserNickName>"
				+ mainClass.appVariable.mstrNickName + "</UserNickName><LocalIP>" + mainClass.appVariable.getLocalIP(mainClass.currentContext) +""
				+ "</LocalIP><FileSelected><File></File></FileSelected></Commands></Play>\r\n";
		
		// A write failure is only printed, so the caller is never told the command was lost.
		try {
			mainClass.lc.writeData(strCommand);
		} catch (IOException e) {
			e.printStackTrace();
		}
	
	}
	/**Stop media*/
	private void stopVideoCommand(){
		// Private and called only from stopMultimedia, which calls it only while multIsPlaying is
		// true.
		int value = EVideoPlayStatus.eMultStop.getVal();
		String strCommand = "<Play><Commands><OSType></OSType><Operation>" + value + "</Operation><UserHandle>1</UserHandle><UserNickName>"
				+ mainClass.appVariable.mstrNickName + "</UserNickName><LocalIP>" + mainClass.appVariable.getLocalIP(mainClass.currentContext) +""
				+ "</LocalIP><FileSelected><File></File></FileSelected></Commands></Play>\r\n";
		
		try {
			mainClass.lc.writeData(strCommand);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The stop command is sent first, because multIsPlaying still holds the old state at that
	 * point and is cleared further down.
	 */
	public void stopMultimedia() {
		if (multIsPlaying)
			stopVideoCommand();
		mainClass.setPresenceNotPresenting();
		mainClass.stopMediaSocketForMultimedia();
		// The display resumes only when mbDisplayMe is set, chkDisplayWaitingStatus is false and
		// stopWriteDataPause is false.
		if(mainClass.mbDisplayMe && !mainClass.chkDisplayWaitingStatus){
			if(mainClass.mbDisplayMe && mainClass.stopWriteDataPause == false)
			mainClass.resumeDisplay();
		}
		if(!mainClass.mbDisplayMe) {
			mainClass.mbNameChk = false;
		}
		
		// These are reset before the notifications below, so any observer that reads this
		// controller then sees the stopped state: not playing, not paused, progress 0, no current
		// file and empty selections.
		multIsPlaying = false;
		multIsPaused = false;
		mediaProgress = 0;
		if (fileCurrentlyPlaying != null) {
			fileCurrentlyPlaying = null;
		}
		multSelectionList.clear();
		multSelectionListForStreaming.clear();
		multSelectionListForCameraVideo.clear();
		// The four list and progress notifications go out only when one of the three media
		// fragments is current; the stop-button and MEDIASTOP notifications below are sent in
		// every case.
		if(mainClass.currentFragment instanceof CMultiMediaFragment2 ||mainClass.currentFragment instanceof CSelectedVideoFragment || mainClass.currentFragment instanceof CYouTubeFragmentView){
			mainClass.notifyObserver(MULTIMEDIA_MEDIA_LIST_UPDATE);
			mainClass.notifyObserver(MULTIMEDIA_MEDIA_PROGRESS);
			mainClass.notifyObserver(MULTIMEDIA_CURRENTLY_PLAYING);
			mainClass.notifyObserver(MULTIMEDIA_MEDIA_PROGRESS_DISABLE);
		}
		mainClass.notifyObserver("showSelectedMediaStopBtn");
		mainClass.notifyObserver("MEDIASTOP");
		mainClass.disconnectDisplayME();
		
	}

	
	
	public void playVideoCommand() {
		AESEncryption aesEncryption = new AESEncryption();
		StringBuilder filesArrayStr = new StringBuilder();
		filesArrayStr.append("<FileSelected>");
			for (Integer value : multSelectionList) {
			filesArrayStr.append("<File>");
			try {
				String filepath = mainClass.mediaVideoList.get(value).getDocPath()
					.replace(" ", "%20");
				
				filesArrayStr.append("https://"+mainClass.appVariable.getLocalIP(mainClass.currentContext)+aesEncryption.decrypt1("AfqSvenminkcoog5PgVs5A==")+"/"+filepath);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			
			filesArrayStr.append("</File>");

		}
		filesArrayStr.append("</FileSelected>");

		int value = EVideoPlayStatus.eMultPlay.getVal();
		// The whole selection goes out as one Play command with the eMultPlay operation.
		String strCommand = "<Play><Commands><OSType></OSType><Operation>"
				+ value
				+ "</Operation><UserHandle>1</UserHandle><UserNickName>"
				+ mainClass.appVariable.mstrNickName
				+ "</UserNickName><LocalIP>"
				+ mainClass.appVariable.getLocalIP(mainClass.currentContext)
				+ "</LocalIP>" + filesArrayStr.toString() + "</Commands></Play>";
		try {
			// The observer notifications sit inside the try, so they run only when fixEncoding and
			// the write both succeed.
			String playString = new String(
					CollabUtility.fixEncoding(strCommand));
			mainClass.lc.writeData(playString);
			mainClass.notifyObserver("showSelectedMediaPlayingBtn");
			mainClass.notifyObserver("PLAYFROMMULTIMEDIA");
		} catch (UnsupportedEncodingException e) {

			e.printStackTrace();
		} catch (IOException e) {

			e.printStackTrace();
		}

	}
	/**
	 * Same shape as pauseVideoCommand, but with the eMultPausePlay operation code.
	 */
	public void pausePlayVideoCommand() {
		int value = EVideoPlayStatus.eMultPausePlay.getVal();
		String strCommand = "<Play><Commands><OSType></OSType><Operation>" + value + "</Operation><UserHandle>1</UserHandle><UserNickName>"
				+ mainClass.appVariable.mstrNickName + "</UserNickName><LocalIP>" + mainClass.appVariable.getLocalIP(mainClass.currentContext) +""
				+ "</LocalIP><FileSelected><File></File></FileSelected></Commands></Play>\r\n";
		
		try {
			mainClass.lc.writeData(strCommand);
		} catch (IOException e) {
			e.printStackTrace();
		}
	
	}
	public void playCameraRecordingVideoCommand() {
		StringBuilder filesArrayStr = new StringBuilder();
		filesArrayStr.append("<FileSelected>");
			for (Integer value : multSelectionListForCameraVideo) {
			filesArrayStr.append("<File>");
			try {
				String videoFileName = mainClass.mediaVideoList.get(value).getDocPath().replace(" ", "%20");
				filesArrayStr.append("https://"+mainClass.appVariable.getLocalIP(mainClass.currentContext)+":12345/"+videoFileName);
			} catch (Exception e) {
				e.printStackTrace();
			}

			filesArrayStr.append("</File>");

		}
		filesArrayStr.append("</FileSelected>");

		int value = EVideoPlayStatus.eMultPlay.getVal();
		String strCommand = "<Play><Commands><OSType></OSType><Operation>" + value
				+ "</Operation><UserHandle>1</UserHandle><UserNickName>"
				+ mainClass.appVariable.mstrNickName
				+ "</UserNickName><LocalIP>"
				+ mainClass.appVariable.getLocalIP(mainClass.currentContext)
				+ "</LocalIP>" + filesArrayStr.toString() + "</Commands></Play>";
		try {
			String playString = new String(CollabUtility.fixEncoding(strCommand));
			mainClass.lc.writeData(playString);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// These notifications come after the try, so they fire even when the write fails.
		mainClass.notifyObserver("showSelectedMediaPlayingBtn");	
		mainClass.notifyObserver("PLAYFROMMULTIMEDIA");

	}
	/**
	 * Unlike the other play methods, this sends one Play command per selected index rather than
	 * one for the whole list, and the file entry holds the document name, not a URL.
	 */
	public void streamMediaCommandForPlay()
	{
		String videoFileName = "";
		StringBuilder filesArrayStr = new StringBuilder();
		filesArrayStr.append("<FileSelected>");
		// A play command is sent for each selected stream
		for (Integer value : multSelectionListForStreaming) {
			// Clearing the builder on each pass drops the <FileSelected> appended before the loop,
			// so each command carries exactly one file.
			filesArrayStr.setLength(0);
			filesArrayStr.append("<FileSelected>");
			filesArrayStr.append("<File>");
			try {
				// The media file type picks the source list: mediaStreamList for STREAMMEDIA,
				// youTubeStreamingList for anything else.
				if (mainClass.getMediaFileType() == MediaFileType.STREAMMEDIA)
					videoFileName = mainClass.mediaStreamList.get(value).getDocName().replace(" ", "%20");
				else
					videoFileName = mainClass.youTubeStreamingList.get(value).getDocName().replace(" ", "%20");

				filesArrayStr.append(videoFileName);
				filesArrayStr.append("</File>");
				filesArrayStr.append("</FileSelected>");

				int operation = EVideoPlayStatus.eMultPlay.getVal();
				String strCommand = "<Play><Commands><OSType></OSType><Operation>"
						+ operation
						+ "</Operation><UserHandle>1</UserHandle><UserNickName>"
						+ mainClass.appVariable.mstrNickName
						+ "</UserNickName><LocalIP>"
						+ mainClass.appVariable.getLocalIP(mainClass.currentContext)
						+ "</LocalIP>" + filesArrayStr.toString() + "</Commands></Play>";
				try {
					String playString = new String(
							CollabUtility.fixEncoding(strCommand));
					mainClass.lc.writeData(playString);
				} catch (UnsupportedEncodingException e) {

					e.printStackTrace();
				} catch (IOException e) {

					e.printStackTrace();
				}
			} catch (Exception e) {
				// A failed lookup skips that entry's command, and the loop moves on to the next
				// index.
				e.printStackTrace();
			}
			// Sent once per selected index after each attempt, whether or not the command was
			// written.
			mainClass.notifyObserver("showSelectedMediaPlayingBtn");
			mainClass.notifyObserver("PLAYFROMMULTIMEDIA");
		}
	}
	/**
	 * Asks for the next item; previousVideoCommand, rewindVideoCommand and forwardVideoCommand
	 * below differ only in the operation code.
	 */
	public void nextVideoCommand()
	{
		int value = EVideoPlayStatus.eMultNext.getVal();
		String strCommand = "<Play><Commands><OSType></OSType><Operation>" + value + "</Operation><UserHandle>1</UserHandle><UserNickName>"
				+ mainClass.appVariable.mstrNickName + "</UserNickName><LocalIP>" + mainClass.appVariable.getLocalIP(mainClass.currentContext) +""
				+ "</LocalIP><FileSelected><File></File></FileSelected></Commands></Play>\r\n";
		try {
			mainClass.lc.writeData(strCommand);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	
	public void previousVideoCommand() {
		int value = EVideoPlayStatus.eMultPrev.getVal();
		String strCommand = "<Play><Commands><OSType></OSType><Operation>" + value + "</Operation><UserHandle>1</UserHandle><UserNickName>"
				+ mainClass.appVariable.mstrNickName + "</UserNickName><LocalIP>" + mainClass.appVariable.getLocalIP(mainClass.currentContext) +""
				+ "</LocalIP><FileSelected><File></File></FileSelected></Commands></Play>\r\n";
		try {
			mainClass.lc.writeData(strCommand);
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * The target position travels in the UserHandle element, where the other control commands put
	 * 1; value is passed through unchanged.
	 */
	public void seekVideoProgressCommand(int value) {
		int operation = EVideoPlayStatus.eMultSetPosition.getVal();
		String strCommand = "<Play><Commands><OSType></OSType><Operation>" + operation + "</Operation><UserHandle>" + value + "</UserHandle><UserNickName>"
				+ mainClass.appVariable.mstrNickName + "</UserNickName><LocalIP>" + mainClass.appVariable.getLocalIP(mainClass.currentContext) +""
				+ "</LocalIP><FileSelected><File></File></FileSelected></Commands></Play>\r\n";
		try {
			mainClass.lc.writeData(strCommand);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void rewindVideoCommand(){
		int value = EVideoPlayStatus.eMultRewind.getVal();
		String strCommand = "<Play><Commands><OSType></OSType><Operation>" + value + "</Operation><UserHandle>1</UserHandle><UserNickName>"
				+ mainClass.appVariable.mstrNickName + "</UserNickName><LocalIP>" + mainClass.appVariable.getLocalIP(mainClass.currentContext) +""
				+ "</LocalIP><FileSelected><File></File></FileSelected></Commands></Play>\r\n";
		try {
			mainClass.lc.writeData(strCommand);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	public void forwardVideoCommand(){
		int value = EVideoPlayStatus.eMultForward.getVal();
		String strCommand = "<Play><Commands><OSType></OSType><Operation>" + value + "</Operation><UserHandle>1</UserHandle><UserNickName>"
				+ mainClass.appVariable.mstrNickName + "</UserNickName><LocalIP>" + mainClass.appVariable.getLocalIP(mainClass.currentContext) +""
				+ "</LocalIP><FileSelected><File></File></FileSelected></Commands></Play>\r\n";
		try {
			mainClass.lc.writeData(strCommand);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * The volume query is a plain "getVol|" line rather than XML, and any exception, not only
	 * IOException, is caught and printed.
	 */
	public void getAudioProgressCommand() {
				String strCommand = "getVol|\r\n";			
				try {
					mainClass.lc.writeData(strCommand);
				} catch (IOException e) {
					e.printStackTrace();
				}catch(Exception ey){
					ey.printStackTrace();
				}
	}
	public void seekAudioProgressCommand(String progress) {
		// The progress string is sent as given, so the caller must already have it in the
		// gateway's format, such as the output of sendProgVal.
		String strCommand = "setVol|"+progress+"\r\n";		
				try {
					mainClass.lc.writeData(strCommand);
				} catch (IOException e) {
					e.printStackTrace();
				}
	}
	
	/**
	 * Parses progress and, when its whole part is below 1, moves the decimal point two places
	 * right. For example, "0.453" becomes 45.3, ceil gives 46, and the command is "setVol|46|0".
	 * The last field is 1 only when the rounded volume is 0: "0" gives "setVol|0|1". A non-numeric
	 * string throws NumberFormatException.
	 */
	public void seekAudioProgressCommand27Ver(String progress,boolean mMute) {
		 Double value= Double.parseDouble(progress);
		 int value2 = value.intValue(); 
		 if(value2<1) 
			 value=BigDecimal.valueOf(value).movePointRight(2).doubleValue(); 
		 int value3 = (int) Math.ceil(value); 
		 String strCommand="";
		 strCommand="setVol|"+value3+ ((value3>0) ? "|0\r\n" :"|1\r\n" ); 
		 try { 
			 mainClass.lc.writeData(strCommand); } catch (IOException e) { 			
				e.printStackTrace(); }
	}
	
	/**
	 * Windows gateways take a fraction of 100 except at the top: 50 gives "0.5" and 100 gives
	 * "100". Linux takes the integer as text ("50"), and any other system gets "-999".
	 */
	public String sendProgVal(int progressVal) {
					if (mainClass.gatewayOperatingSystem == MainClass.OSType.Windows) {
					  if(progressVal != 100) 
						  return 
						   ""+(float)progressVal/100;
					  else 
						  return progressVal+""; 
						}else if (mainClass.gatewayOperatingSystem == MainClass.OSType.Linux) {
							return progressVal + "";
						}
					 else {
						return "-999";
					}
						
		
	}
	/**
	 * Reverses sendProgVal. On Windows, a value below 1 is scaled by 100 through BigDecimal: "0.5"
	 * gives 50, "0.455" gives 45.5 and then 46 after ceil, and "100" stays 100. progressVal must
	 * be a String or the cast throws; other systems return -999.
	 */
	public int rcvProgVal(Object progressVal) {
		if (mainClass.gatewayOperatingSystem == MainClass.OSType.Windows) {
			double value = Double.parseDouble((String) progressVal);
			if (value < 1) {
				value = BigDecimal.valueOf(value).movePointRight(2).doubleValue();
			}
			return (int) Math.ceil(value);
		} else if (mainClass.gatewayOperatingSystem == MainClass.OSType.Linux) {
			return Integer.parseInt((String) progressVal);
		} else {
			return -999;
		}
	}

	/**
	 * On Windows, ceil(value / 100) is below 1 only when value is zero or negative, so only those
	 * values are scaled. A positive reading such as "45" gives ceil(0.45) = 1 and returns 45,
	 * while "0.5" returns 1. Linux parses an integer; other systems return -999.
	 */
	public int rcvProgValversion27(Object progressVal) {
		if (mainClass.gatewayOperatingSystem == MainClass.OSType.Windows) {
			double value = Double.parseDouble((String) progressVal);
			int value3 = (int) Math.ceil(value / 100);
			if (value3 < 1) {
				value = value * 100;
			}
			return (int) Math.ceil(value);
		} else if (mainClass.gatewayOperatingSystem == MainClass.OSType.Linux) {
			return Integer.parseInt((String) progressVal);
		} else {
			return -999;
		}
	}

	/*********** Set sound mute ***********/
	public void setVolumeMute() {	
		// Resends the current volume with the last field set to 1, the same flag
		// seekAudioProgressCommand27Ver sends for a volume of 0; currentVol itself is not changed.
		String strCommand = "setVol|"+currentVol+"|1\r\n";		
				try {
					mainClass.lc.writeData(strCommand);
				} catch (IOException e) {
					e.printStackTrace();
				}
	}
	/*********** Set sound unmute ***********/
	public void setVolumeUNMute(){
		// Same command with the last field set to 0, so the gateway gets currentVol with the flag
		// cleared.
		String strCommand = "setVol|"+currentVol+"|0\r\n";		
				try {
					mainClass.lc.writeData(strCommand);
				} catch (IOException e) {
					e.printStackTrace();
				}
	}
	
	
	public void setVolButton(ToggleButton tgl_Mult_Vol){
		this.tgl_Mult_Vol=tgl_Mult_Vol; 
	}
	
	/**
	 * Slides the llseekvol layout in from one own width to the right, over 500 ms, with rising
	 * speed; type 1 in TranslateAnimation is RELATIVE_TO_SELF. The layout is found through
	 * currentContext, which must be an Activity showing that layout, or the cast or the lookup
	 * fails.
	 */
	public void animatVolOpen(Dialog dialog){
		MainClass main  = MainClass.getMainObj(); 
		TranslateAnimation slide = new TranslateAnimation(1,1.0f, 1, 0,
				1, 0, 1, 0);

		slide.setDuration(500);

		slide.setInterpolator(new AccelerateInterpolator(1));

		// The layout is set invisible when the slide starts and visible when it ends.
		slide.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				((LinearLayout) ((Activity) MainClass.getMainObj().currentContext).findViewById(R.id.llseekvol))
						.setVisibility(LinearLayout.INVISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				((LinearLayout) ((Activity) MainClass.getMainObj().currentContext).findViewById(R.id.llseekvol)).setVisibility(View.VISIBLE);
			

			}
		});
		((LinearLayout) ((Activity) main.currentContext).findViewById(R.id.llseekvol)).startAnimation(slide);
	
	}
	
	
	/**
	 * Runs the same slide-in and visibility steps as animatVolOpen.
	 */
	public void animateVolOpen(ToggleButton tgl_Mult_Vol){
		MainClass main  = MainClass.getMainObj(); 
		TranslateAnimation slide = new TranslateAnimation(1,1.0f, 1, 0,
				1, 0, 1, 0);

		slide.setDuration(500);

		slide.setInterpolator(new AccelerateInterpolator(1));

		slide.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				((LinearLayout) ((Activity) MainClass.getMainObj().currentContext).findViewById(R.id.llseekvol))
						.setVisibility(LinearLayout.INVISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				((LinearLayout) ((Activity) MainClass.getMainObj().currentContext).findViewById(R.id.llseekvol)).setVisibility(View.VISIBLE);
			

			}
		});
		((LinearLayout) ((Activity) main.currentContext).findViewById(R.id.llseekvol)).startAnimation(slide);
	
	}
	
	/**
	 * Reverse slide from the layout's place out to one own width right over 500 ms, drawn under
	 * other content via ZORDER_BOTTOM; at the end the layout is set GONE so it no longer takes
	 * space.
	 */
	public void animateVolClose(){
		TranslateAnimation slide = new TranslateAnimation(1,0.0f 
				, 1,1.0f, 1, 0, 1, 0);
		slide.setDuration(500);
		slide.setZAdjustment(Animation.ZORDER_BOTTOM);
		slide.setInterpolator(new AccelerateInterpolator(1));
		slide.setAnimationListener(new Animation.AnimationListener() {
		@Override
		public void onAnimationEnd(Animation animation) {
		    ((LinearLayout) ((Activity) MainClass.getMainObj().currentContext).findViewById(R.id.llseekvol)).setVisibility(LinearLayout.GONE);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {}

		@Override
		public void onAnimationStart(Animation animation) {}
	});
	

		((LinearLayout) ((Activity) MainClass.getMainObj().currentContext).findViewById(R.id.llseekvol)).startAnimation(slide);
		
	}
	
}
