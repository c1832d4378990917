/*
 * Drives a meeting screen's feature grid, its horizontal feature strip, the header labels, the
 * chat badge and the moderator button, and keeps them in step with the shared MainClass singleton.
 * The fragment registers as an Observer of mainClass. update() turns each string event into an
 * integer code posted to uiHandler, whose handleMessage changes the views. onCreate must run first
 * because it fetches the singleton that every other method reads, and onCreateView binds the views
 * the handler touches. onResume re-registers and runs a refresh after one second, and onPause and
 * onStop unregister. onActivityResult checks a picked file and passes it to the transfer manager,
 * chosen by mainClass.shareToPrefs.
 */
package com.Welnonex.collaboration;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.Adapter.FeatureGridAdapter;
import com.Adapter.RecyclerViewFeature;
import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.Pojo.EFeature;
import com.CalraDor.collab8.Pojo.PojoFeature;
import com.CalraDor.collab8.Utils.CollabUtility;
import com.garmedor.cloud.office365_onedrive.AuthenticationManager;
import com.garmedor.cloud.office365_onedrive.Office365_OneDriveManager;
import com.garmedor.xmppfiletransfer.CXmppFileTransferManager;
import com.microsoft.identity.client.exception.MsalClientException;
import com.nex3z.notificationbadge.NotificationBadge;

import java.io.File;
import java.util.Observable;
import java.util.Observer;

import org.apache.commons.io.FilenameUtils;
import org.jivesoftware.smack.packet.Presence;

public class CFeatureFragment extends Fragment implements Observer,
		View.OnClickListener {
	/**
	 * Backed by mainClass.featureList. Handler codes 1000, 2120 and 2121 refresh it together with
	 * recyclerFeatureAdapter.
	 */
	FeatureGridAdapter featureGridAdapter;
	/**
	 * Backed by mainClass.featureItems, the list that onResume may prepend the moderator entry to.
	 */
	RecyclerViewFeature recyclerFeatureAdapter;
	MainClass mainClass;
	private ImageButton btn_logout, btnInvite;
	TextView usernameText, roomIpText;
	GridView featureGrid;
	RecyclerView featureRecyclerView;
	NotificationBadge notificationBadge;
	/**
	 * Fetched again from mainClass on every file-pick result instead of once at creation.
	 */
	CXmppFileTransferManager xmppFileTransferManager;
	private Office365_OneDriveManager oneDriveManager;
	/**
	 * txtBtnModerator is enabled by code 2027, disabled by 2028 and relabelled by 2029 and 2030.
	 * The alert view is shown only by the waiting-for-moderator check.
	 */
	private TextView txtBtnModerator,txt_moderator_status_alert,txt_header_dnd_moderator_info;

	/**
	 * Returns without a change when the header view is not bound yet or when this device is the
	 * DND moderator. For that device, code 2038 also never hides the banner.
	 */
	private void chkDndTextVisibility(int visible,String strDndText) {
		if(txt_header_dnd_moderator_info!=null) {
			if(mainClass.isDNDModerator())
				return;

			txt_header_dnd_moderator_info.setVisibility(visible);
			txt_header_dnd_moderator_info.setText(strDndText);
		}
	}

	@SuppressLint("HandlerLeak")
	Handler uiHandler = new  Handler() {
		@SuppressLint("NotifyDataSetChanged")
		public void handleMessage(Message msg) {
			// Codes sent by update() but not listed here, such as 1001, 1002 and 2122, reach
			// default and only set the UI-changed flag below.
			switch (msg.what) {
				case 1000:
				case 2120:
				case 2121:
					featureGridAdapter.notifyDataSetChanged();
					recyclerFeatureAdapter.notifyDataSetChanged();
					break;
				case 2027:
					txtBtnModerator.setEnabled(true);
					break;
				case 2028:
					txtBtnModerator.setEnabled(false);
					moderatorOffStatus();
					break;
				case 2029:
					moderatorOnStatus();
					txtBtnModerator.setText("Leave Moderation");
					setModertorCase();
					break;
				case 2030:
					// The label is the enum constant's toString(), not a string resource.
					String moderatorButtonText=mainClass.moderatorInfo.getModeratorButton().toString() ;
					txtBtnModerator.setText(moderatorButtonText);
					moderatorOffStatus();
					break;
				case 2037:
					if (!mainClass.isDNDModerator()){
						chkDndTextVisibility(View.VISIBLE,mainClass.strDndText);
					}
					break;
				case 2038:
					chkDndTextVisibility(View.GONE,"");
					break;
				case 2039:
					// Shows the alert only when the moderator status is 1, this user is not a
					// moderator and the button is not ModeratorIs. Every other case hides it, and
					// a null lc leaves it unchanged. onResume repeats the same test.
					if (mainClass.lc!=null) {
						if (mainClass.lc.getModeratorStatus()==1){
							if (!mainClass.moderatorInfo.getIsModerator()){
								if (mainClass.moderatorInfo.getModeratorButton() != MainClass.EModeratorButton.ModeratorIs) {
									txt_moderator_status_alert.setVisibility(View.VISIBLE);
								}else{
									moderatorOffStatus();
								}
							}else{
								moderatorOffStatus();
							}
						}else{
							moderatorOffStatus();
						}
					}
					break;
				case 2040:

					// The badge shows the entry count of listOfTotalChtCnt. For example, three
					// entries give "3", and an empty list hides the badge.
					if( mainClass.listOfTotalChtCnt.size() ==0){
						notificationBadge.setVisibility(View.GONE);
					}else{
						notificationBadge.setVisibility(View.VISIBLE);
						notificationBadge.setText(String.valueOf(mainClass.listOfTotalChtCnt.size()));
					}
					break;
				default:
					break;
			}

			// Runs for every code, handled or not.
			mainClass.setUIChanged(true);

			super.handleMessage(msg);
		}
	};

	/**
	 * Posts to the UI thread so that update() can call it from any thread. getActivity() must be
	 * non-null, so the fragment has to be attached.
	 */
	private void moderatorOffStatus() {
		getActivity().runOnUiThread(new Runnable() {
			public void run() {

				txt_moderator_status_alert.setVisibility(View.GONE);
				mainClass.setUIChanged(true);
			}
		});
	}

	private void moderatorVisibilityOnStatus() {
	}

	private void moderatorVisibilityOffStatus() {
	}
	private void moderatorOnStatus() {
	}

	/**
	 * Picks the moderator button label from the current button state. Nothing but the trailing
	 * refresh happens unless login, its presence and the presence status are all non-null. The
	 * Null state hides the button, BecomeModerator clears the current moderator and enables the
	 * button, and the remaining states show either the bare label or the moderator name plus the
	 * label.
	 */
	public void handleBlankModerator() {

		String buttonText = "";
		if (mainClass.login != null) {
			if (mainClass.login.presence != null) {
				if (mainClass.login.presence.getStatus() != null) {

					if (mainClass.moderatorInfo.getModeratorButton() == MainClass.EModeratorButton.Null) {

						this.txtBtnModerator.setVisibility(View.GONE);
						this.txtBtnModerator.setText("");
						moderatorVisibilityOffStatus();
					} else if (mainClass.moderatorInfo.getModeratorButton() == MainClass.EModeratorButton.BecomeModerator) {

						mainClass.moderatorInfo.setCurrentModerator("");
						buttonText = mainClass.moderatorInfo.getModeratorButton().toString();
						// Enabling happens later on the handler, while the text is set at once.
						uiHandler.sendEmptyMessage(2027);
						this.txtBtnModerator.setText(buttonText);
						moderatorOnStatus();
					} else {
						// With no current moderator the label is only the button text, and stream,
						// recording, broadcast and mirror-list status are requested again.
						if (mainClass.moderatorInfo.getCurrentModerator().equals("")) {
							this.txtBtnModerator.setText(mainClass.moderatorInfo.getModeratorButton().toString());
							moderatorOffStatus();

							mainClass.getStatusOfStreamAndRecording();
							mainClass.getStatusOfWIFIBroadCast();
							mainClass.sendCommandForMirriorList();
						} else {
							// The full form is the moderator name, two spaces and then the button
							// text.
							buttonText = mainClass.moderatorInfo.getCurrentModerator() + "" + "  " + mainClass.moderatorInfo.getModeratorButton().toString();
							moderatorOffStatus();
							// The screen diagonal in inches comes from the pixel sizes divided by
							// the dpi. For example, 1080x1920 at 480 dpi gives 2.25 and 4.0
							// inches, sqrt(5.0625 + 16) is about 4.59, and truncation gives 4.
							DisplayMetrics dm = new DisplayMetrics();
							Activity activity = this.getActivity();
							activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
							int width = dm.widthPixels;
							int height = dm.heightPixels;
							int dens = dm.densityDpi;
							double wi = (double) width / (double) dens;
							double hi = (double) height / (double) dens;
							double x = Math.pow(wi, 2);
							double y = Math.pow(hi, 2);
							double screenInches = Math.sqrt(x + y);
							int screenSize = (int) screenInches;
							double textButtonLength = buttonText.length();
							String moderatorName = mainClass.moderatorInfo.getCurrentModerator().toString();
							int moderatorNameLength = moderatorName.length();
							// Names longer than six characters keep their first six plus "...", so
							// "abcdefghi" becomes "abcdef...".
							if (moderatorNameLength > 6) {
								moderatorName = moderatorName.substring(0, 6);
								moderatorName = moderatorName + "...";
							}
							// Shorten the moderator name on small screens
							if (screenSize < 5 && textButtonLength > 20) {
								// Used only when the truncated diagonal is under 5 and the full
								// label is longer than 20 characters. The short form has one space
								// where the full form has two.
								buttonText = moderatorName + " " + mainClass.moderatorInfo.getModeratorButton().toString();
							}
							mainClass.getStatusOfStreamAndRecording();
							mainClass.getStatusOfWIFIBroadCast();
							this.txtBtnModerator.setText(buttonText);
							moderatorOffStatus();
						}
					}
				}
			}
		}
		// Runs on every path, including when presence or status is null. The text is re-set to its
		// current value.
		mainClass.setUIChanged(true);
		txtBtnModerator.setText(txtBtnModerator.getText().toString());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the file-share request code is handled. resultCode is not read, and a null Intent
		// ends the method without feedback.
		if (requestCode == MainClass.FILE_SHARE_SELECTION_INTENT_REQUEST_CODE) {
			xmppFileTransferManager = mainClass.getXMPPTransferManager();

			if (data != null) {
				long fileSize = 0;
				File file;
				String fileExtension;
				Uri fileUri = (data.getData());
				// The picked content is copied into internal storage first. A null path leads to
				// the path-not-found toast at the end.
				String targetPath = mainClass.copyFileToInternalStorage(fileUri);
				if (targetPath != null) {
					file = new File(targetPath);
					fileSize = xmppFileTransferManager.getFileSize(file.getAbsolutePath());
					fileExtension = MimeTypeMap.getFileExtensionFromUrl(targetPath);
					// A null extension ends the method with no toast.
					if (fileExtension == null) {
						return;
					}
					// The two extensions taken from EXT_EVENT are refused with the path-not-found
					// message.
					if (fileExtension.equals(MainClass.EXT_EVENT.ExtensionPhp.getValue())
							|| fileExtension.equals(MainClass.EXT_EVENT.ExtensionJs.getValue())) {
						CollabUtility.showToastLong(mainClass.currentContext
								, CollabUtility.getStringResource(mainClass.currentContext.getResources()
										, R.string.CFileOptionDialogCloud_FILE_SHARE_PATH_NOT_FOUND));
						return;
					} else {
						// A size of zero or less skips everything below and shows the zero-size
						// toast.
						if (fileSize > 0) {
							if (targetPath.isEmpty()) {
								CollabUtility.showToastLong(getActivity(), CollabUtility.getStringResource(getActivity().getResources(), R.string.CFileOptionDialogCloud_FILE_SHARE_PATH_NOT_FOUND));
								return;
							}
							String fileName = new File(targetPath).getName();
							// FilenameUtils gives the text after the last dot without the dot, so
							// "report.pdf" yields "pdf". That value is matched against
							// listForCloudMimeType.
							String ext = FilenameUtils.getExtension(fileName);
							if (mainClass.chkListForCloudFiles) {
								// When the cloud check is on, an empty list ends the method
								// silently, and an extension not in the list shows the
								// not-supported toast.
								if (mainClass.listForCloudMimeType.size() > 0) {
									if (!mainClass.listForCloudMimeType.contains(ext)) {
										CollabUtility.showToastLong(mainClass.currentContext, CollabUtility.getStringResource(mainClass.currentContext.getResources(), R.string.CFileOptionDialogCloud_FILE_SHARE_FILENOTSUPPORTED));
										return;
									}
								} else {
									return;
								}
							}
							// Paths containing either substring are set to null, so every switch
							// case below shows the path-not-found toast instead of sending.
							if (targetPath.contains("com.dropbox.android/")) {
								targetPath = null;
							} else if (targetPath.contains("com.microsoft.skydrive")) {
								targetPath = null;
							}
							// The destination comes from shareToPrefs. Each case writes back the
							// value it matched before starting the outgoing transfer, and any
							// other value sends nothing.
							switch (mainClass.shareToPrefs) {
								case FILE_SELECT_CODE_ONETOONE:
									if (targetPath != null) {
										mainClass.shareToPrefs = MainClass.ShareTo.FILE_SELECT_CODE_ONETOONE;
										xmppFileTransferManager.forOutGoingFileTransfer(new File(targetPath));
									} else {
										CollabUtility.showToastLong(getActivity(), CollabUtility.getStringResource(getActivity().getResources(), R.string.CFileOptionDialogCloud_FILE_SHARE_PATH_NOT_FOUND));
									}
									break;
								case FILE_SELECT_CODE_TOADMIN:
									if (targetPath != null) {
										mainClass.shareToPrefs = MainClass.ShareTo.FILE_SELECT_CODE_TOADMIN;
										xmppFileTransferManager.forOutGoingFileTransfer(new File(targetPath));
									} else {
										CollabUtility.showToastLong(getActivity(), CollabUtility.getStringResource(getActivity().getResources(), R.string.CFileOptionDialogCloud_FILE_SHARE_PATH_NOT_FOUND));
									}
									break;
								case FILE_SELECT_CODE_TOALL:
									if (targetPath != null) {
										mainClass.shareToPrefs = MainClass.ShareTo.FILE_SELECT_CODE_TOALL;
										xmppFileTransferManager.forOutGoingFileTransfer(new File(targetPath));
									} else {
										CollabUtility.showToastLong(getActivity(), CollabUtility.getStringResource(getActivity().getResources(), R.string.CFileOptionDialogCloud_FILE_SHARE_PATH_NOT_FOUND));
									}
									break;
								default:
									break;
							}
						} else {
							CollabUtility.showToastLong(mainClass.currentContext
									, CollabUtility.getStringResource(getActivity().getResources()
											, R.string.CFileOptionDialogCloud_FILE_SHARE_ZERO_FILE_SIZE_NOT_ALLOWED));
							return;
						}
					}
				} else {
					CollabUtility.showToastLong(getActivity(), CollabUtility.getStringResource(getActivity().getResources(), R.string.CFileOptionDialogCloud_FILE_SHARE_PATH_NOT_FOUND));
				}
			}
		}
	}

	@Override
	public void onClick(View view) {

		// The badge clears the unread list and opens chat. The gateway view is blocked while this
		// device displays with writing stopped, or while media plays. Logout is blocked while any
		// download or upload list is non-empty. Invite posts data and opens its dialog only when
		// emptyResponse equals "response".
		int id = view.getId();
		if (id == R.id.badge) {
			mainClass.listOfTotalChtCnt.clear();
			mainClass.setChatView(mainClass.currentContext);
		} else if (id == R.id.hdrviewGateway) {
			// mbDisplayMe is set to true by the "Present" event in update().
			if(mainClass.mbDisplayMe == true && mainClass.isStopWriteData()){
				CollabUtility.showToastLong(getActivity(),CollabUtility.getStringResource(getActivity().getResources(), R.string.FEATURE_STOP_DISPLAY));
				return;
			}
			if (!mainClass.mediaController.multIsPlaying) {
				mainClass.pdfOpenSelectedStatus = true;
				mainClass.setViewMainActivity(getActivity());
			}else {
				CollabUtility.showToastLong(getActivity(), CollabUtility.getStringResource(getActivity().getResources(), R.string.FEATURE_PLEASE_STOP_MEDIA_TO_VIEW_GATEWAY));
				return;
			}
		} else if (id == R.id.logout) {

			if (mainClass.googleDrive.downloadingFileList.size() > 0
					|| mainClass.googleDrive.uploadingFileList.size() > 0
					|| mainClass.googleDrive.uploadingFileListForVideo.size() > 0
					|| mainClass.downloadingFileList.size() > 0
					|| mainClass.uploadingFileList.size() > 0
					|| mainClass.uploadingFileListForVideo.size() > 0
					|| oneDriveManager.downloadingFileListForSkyDrive.size() > 0
					|| oneDriveManager.uploadingFileListForSkyDrive.size() > 0
					|| oneDriveManager.uploadingFileListForSkyDriveForVideo.size() > 0
					|| mainClass.uploadingFileListForVideo.size() > 0) {
				CollabUtility.showToastLong(mainClass.currentContext, CollabUtility.getStringResource(mainClass.currentContext.getResources(), R.string.FILE_DOWNLOADING_UPLOADING));
				return;
			}
			String pageId = null;
			// pageId is passed as null.
			mainClass.setLogOutView(getActivity(), CollabUtility.getResourceString(getActivity(), R.string.logout_Text), pageId);
		} else if (id == R.id.btnInvite) {
			mainClass.postData();
			if (mainClass.emptyResponse.equals("response")) {

				mainClass.setInviteDialog(mainClass.currentContext);
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Re-applies the app's orientation handling and marks the UI as changed.
		mainClass.setOrientation(mainClass.currentContext);
		mainClass.setUIChanged(true);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The previous current fragment is recorded before this one replaces it, and the activity
		// becomes the shared context used by later toasts and dialogs.
		mainClass = MainClass.getMainObj();
		mainClass.prev_fragment = mainClass.currentFragment;
		mainClass.currentFragment = this;
		mainClass.currentContext = getActivity();
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);
		// Of the two requests, the later portrait request is the one left in effect.
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		oneDriveManager = Office365_OneDriveManager.getOneDriveManager();
		try {
			// Called only for its side effect of creating the instance. A client exception is
			// caught and ignored.
			AuthenticationManager.getInstance();
		} catch (MsalClientException e) {

		}
	}

	@SuppressLint("MissingInflatedId")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		// Inflated without attaching, because the container adds the returned view itself.
		View view = inflater.inflate(R.layout.fragment_cfeature_and_cparticipant,
				container, false);

		mainClass.currentContext = this.getActivity();

		notificationBadge = (NotificationBadge) view.findViewById(R.id.badge);
		notificationBadge.setOnClickListener(this);
		featureGridAdapter = new FeatureGridAdapter(mainClass.featureList);

		featureGrid = (GridView) view.findViewById(R.id.gridFeature);
		btn_logout = (ImageButton) view.findViewById(R.id.logout);
		btnInvite = (ImageButton) view.findViewById(R.id.btnInvite);
		usernameText = (TextView) view.findViewById(R.id.username);
		roomIpText = (TextView) view.findViewById(R.id.txt_room_IP);
		txtBtnModerator = (TextView) view.findViewById(R.id.txt_moderator_status);
		txt_moderator_status_alert = (TextView) view.findViewById(R.id.txt_moderator_status_alert);
		txt_header_dnd_moderator_info = (TextView) view.findViewById(R.id.txt_header_dnd_moderator_info);
		// The header shows the room label with the DNS-name variable and the IP label with the
		// feature IP variable from appVariable.
		usernameText.setText(CollabUtility.getStringResource(mainClass.currentContext.getResources(), R.string.ROOM_TEXT) + " " + mainClass.appVariable.mstrLocationIpForDnsName);
		roomIpText.setText(CollabUtility.getStringResource(mainClass.currentContext.getResources(), R.string.ROOM_IP_TEXT) + " " + mainClass.appVariable.mstrLocationIpForFeature);
		featureGrid.setAdapter(featureGridAdapter);
		recyclerFeatureAdapter = new RecyclerViewFeature(mainClass.featureItems);
		featureRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
		featureRecyclerView.setAdapter(recyclerFeatureAdapter);
		if (featureRecyclerView != null) {
			// Allows horizontal scrolling. checkLayoutParams sets each item's width to 250 when
			// featureListForTop holds more than three entries, and always returns true so the
			// params are accepted.
			RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(mainClass.currentContext, LinearLayoutManager.HORIZONTAL, false) {
				@Override
				public boolean canScrollHorizontally() {
					return true;
				}

				@Override
				public boolean checkLayoutParams(RecyclerView.LayoutParams lp) {
					// Fixed item width once there are more than three top features
					if(lp != null) {
						if (mainClass.featureListForTop.size() > 3){
							lp.width = 250;
						}
					}
					return true;
				}
			};
			featureRecyclerView.setLayoutManager(layoutManager);
		}
		// Scrolling only raises the UI-changed flag.
		featureGrid.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {
				mainClass.setUIChanged(true);
			}

			@Override
			public void onScrollStateChanged(AbsListView view,
											 int scrollState) {
				mainClass.setUIChanged(true);
			}

		});

		btn_logout.setOnClickListener(this);
		btnInvite.setOnClickListener(this);
		// The fragment observes before the event below, so its own moderator button gets it.
		mainClass.addObserver(this);
		// The else-if test equals "not (feature enabled and DND on)", so exactly one of the two
		// events is published. With DND active, the first child of the strip is also disabled if
		// it has been laid out.
		if (mainClass.isDNDFeatureEnabled && mainClass.isDNDEnabled) {
			mainClass.notifyObserver("MDRBTNDISABLE");

			if(featureRecyclerView.getChildAt(0) != null)
				featureRecyclerView.getChildAt(0).setEnabled(false);
		} else if ((mainClass.isDNDFeatureEnabled && !mainClass.isDNDEnabled) || !mainClass.isDNDFeatureEnabled) {
			mainClass.notifyObserver("MDRBTNENABLE");
		}
		// Runs before the handler processes the codes these events posted, so its direct text
		// changes come first.
		handleBlankModerator();
		return view;

	}



	@Override
	public void onPause() {
		super.onPause();
		// Unregisters so that events stop while the fragment is not in front, and closes the cloud
		// share dialog.
		mainClass.deleteObserver(this);
		mainClass.hideCloudShareDialog();
	}

	@SuppressLint("SetTextI18n")
	@Override
	public void onResume() {
		super.onResume();
		// Skipped during the NFC login or logout check. When lc is missing or not connected, the
		// activity returns to the login view instead of refreshing.
		if (mainClass != null && !mainClass.nfcLoginLogoutChk) {
			if (mainClass.lc != null && mainClass.getLcBConnected()) {
				mainClass.addObserver(this);
				uiHandler.sendEmptyMessage(1000);
				// Deferred by 1000 ms on a Handler for the main thread. The observer events
				// published inside it reach this fragment because it registered just above.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						uiHandler.sendEmptyMessage(1001);
						uiHandler.sendEmptyMessage(1003);
						uiHandler.sendEmptyMessage(1006);
						updateDndStatus();
						mainClass.setUIChanged(true);
						// isOutOfContext is cleared unless a screen share is pending. A pending
						// share that was out of context shows its message once and then clears the
						// flag.
						if (!mainClass.isShareScreenPending) {
							mainClass.isOutOfContext = false;
						}
						if (mainClass.isShareScreenPending && mainClass.isOutOfContext) {
							mainClass.shareScreenMessage();
							mainClass.isOutOfContext = false;
						}
						// When p3FinalStatus is "3" and the button is in any of the three listed
						// states, a moderator feature is inserted at index 0. It is skipped if
						// featureItems already holds an item equal to a new
						// PojoFeature(EFeature.Moderator).
						if (!mainClass.p3FinalStatus.equals("")) {
							if (mainClass.p3FinalStatus.equals("3")) {
								if (mainClass.moderatorInfo
										.getModeratorButton() == MainClass.EModeratorButton.ModeratorIs) {
									if (!mainClass.featureItems.contains(new PojoFeature(EFeature.Moderator))) {
										mainClass.featureItems.add(0, new PojoFeature(EFeature.fromString("B44"),
												R.drawable.ic_new_moderator_btn,
												R.string.MODERATOR_BTN_TEXT,
												R.drawable.redrightarrow));
									}
								} else if (mainClass.moderatorInfo.getModeratorButton() == MainClass.EModeratorButton.LeaveModeration) {
									if (!mainClass.featureItems.contains(new PojoFeature(EFeature.Moderator))) {
										mainClass.featureItems.add(0, new PojoFeature(EFeature.fromString("B44"),
												R.drawable.ic_new_moderator_btn,
												R.string.MODERATOR_BTN_TEXT,
												R.drawable.redrightarrow));
									}
								} else if (mainClass.moderatorInfo
										.getModeratorButton() == MainClass.EModeratorButton.BecomeModerator) {
									if (!mainClass.featureItems.contains(new PojoFeature(EFeature.Moderator))) {
										mainClass.featureItems.add(0, new PojoFeature(EFeature.fromString("B44"),
												R.drawable.ic_new_moderator_btn,
												R.string.MODERATOR_BTN_TEXT,
												R.drawable.redrightarrow));
									}
								}
							}
						}

						// Recording is enabled when p3FinalStatus is "4" or the presence status
						// text contains "4", so a status of "34" also enables it. A null presence
						// publishes neither event.
						Presence presence = mainClass.login.presence;
						if (presence!=null) {
							String status = presence.getStatus();
							if (mainClass.p3FinalStatus.equals("4") ||
									(status != null && status.contains("4"))) {
								mainClass.notifyObserver("RECORDINGFEATUREENABLE");
							} else {
								mainClass.notifyObserver("RECORDINGFEATUREDISALBE");
							}
						}
					}
				}, 1000);
			} else {
				mainClass.exitPrefLoginView(getActivity());
			}
		}

		// While DND is on, both the grid and the strip are disabled, and otherwise both are
		// enabled.
		if(mainClass.isDNDEnabled) {
			featureGrid.setEnabled(false);
			featureRecyclerView.setEnabled(false);
		} else {
			featureGrid.setEnabled(true);
			featureRecyclerView.setEnabled(true);
		}
		// The same test as handler code 2039, run directly on resume.
		if (mainClass.lc!=null) {
			if (mainClass.lc.getModeratorStatus()==1){
				if (!mainClass.moderatorInfo.getIsModerator() ) {
					if (mainClass.moderatorInfo.getModeratorButton() != MainClass.EModeratorButton.ModeratorIs) {
						txt_moderator_status_alert.setVisibility(View.VISIBLE);

					}else{
						moderatorOffStatus();
					}
				}else{
					moderatorOffStatus();
				}
			}else{
				moderatorOffStatus();
			}
		}

		((CParticipantListActivity2) getActivity()).showHeader();


		// The same badge rule as handler code 2040.
		if ( mainClass.listOfTotalChtCnt.size() == 0) {
			notificationBadge.setVisibility(View.GONE);
		} else {
			notificationBadge.setVisibility(View.VISIBLE);
			notificationBadge.setText(String.valueOf(mainClass.listOfTotalChtCnt.size()));
		}
		recyclerFeatureAdapter.notifyDataSetChanged();
		featureGridAdapter.notifyDataSetChanged();

		mainClass.setUIChanged(true);
	}

	@Override
	public void onStart() {
		super.onStart();


	}

	@Override
	public void onStop() {
		super.onStop();
		// Unregisters again. java.util.Observable.deleteObserver has no effect when onPause
		// already removed this observer.
		mainClass.deleteObserver(this);

	}

	/**
	 * Acts only when p3FinalStatus is "3". LeaveModeration sends presence type 9 and turns DND off
	 * when this device is the DND moderator, and BecomeModerator sends presence type 4. It is
	 * reached from code 2029 after the label has been set.
	 */
	public void setModertorCase() {
		if (mainClass.p3FinalStatus.equals("3")) {
			switch (mainClass.moderatorInfo.getModeratorButton()) {
				case ModeratorIs:
					moderatorOffStatus();

					break;
				case LeaveModeration:
					if (!mainClass.isChatEnabled){

					}else{
					}
					mainClass.updateXMPPTypePresence(9);
					if (mainClass.isDNDEnabled && mainClass.isDNDModerator())
						mainClass.disableDND();
					break;
				case BecomeModerator:
					mainClass.updateXMPPTypePresence(4);
					break;
				default:
					break;
			}
		}
	}

	@SuppressLint("NotifyDataSetChanged")
	@Override
	public void update(Observable observable, Object data) {
		uiHandler.sendEmptyMessage(1000);
		uiHandler.sendEmptyMessage(1001);
		if(data.equals("MESSAGECOME")) {
			uiHandler.sendEmptyMessage(2040);

		}  if(data.equals("FullScreen")) {
			uiHandler.sendEmptyMessage(1001);
		} else if (data.equals("7|Full Screen")) {
			uiHandler.sendEmptyMessage(1002);
		} else if(data.equals("FULL") || data.equals("NOTFULL")) {
			uiHandler.sendEmptyMessage(1001);
		}else if(data.equals("MEDIAPLAYING")) {
			uiHandler.sendEmptyMessage(1002);
		}else if (data.equals("Present")) {
			// Set on the calling thread, ahead of the posted code.
			mainClass.mbDisplayMe = true;
			uiHandler.sendEmptyMessage(1004);
		} else if (data.equals("PresentStop")) {
			uiHandler.sendEmptyMessage(1002);
		} else if (data.equals("ConditionNine")) {
			uiHandler.sendEmptyMessage(1005);
		} else if (data.equals("PRESENTREQUESTCOME")) {
			uiHandler.sendEmptyMessage(1007);
		} else if (data.equals("CSKYDRIVEACTIVITYISVISIBLE")) {
			// Runs directly on the calling thread instead of through the handler.
			mainClass.showSkyDriveActivity(getActivity());
		} else if (data.equals(MainClass.DND_EVENT.NonDNDModeratorUpdate.getName())) {
			uiHandler.sendEmptyMessage(MainClass.DND_EVENT.NonDNDModeratorUpdate.getValue());
		} else if (data.equals(MainClass.DND_EVENT.DNDModeratorUpdate.getName())) {
			uiHandler.sendEmptyMessage(MainClass.DND_EVENT.DNDModeratorUpdate.getValue());
		} else if (data.equals(MainClass.DND_EVENT.UpdateDNDButton.getName())) {
			uiHandler.sendEmptyMessage(MainClass.DND_EVENT.UpdateDNDButton.getValue());
		} else if (data.equals(MainClass.DND_EVENT.SetDNDAdmin.getName())) {
			uiHandler.sendEmptyMessage(MainClass.DND_EVENT.SetDNDAdmin.getValue());
		} else if (data.equals(MainClass.DND_EVENT.UnSetDNDAdmin.getName())) {
			uiHandler.sendEmptyMessage(MainClass.DND_EVENT.UnSetDNDAdmin.getValue());
		} else if (data.equals(MainClass.POLL_EVENT.PollStarted.getName())) {
			uiHandler.sendEmptyMessage(MainClass.POLL_EVENT.PollStarted.getValue());
		} else if (data.equals(MainClass.POLL_EVENT.PollStopped.getName())) {
			uiHandler.sendEmptyMessage(MainClass.POLL_EVENT.PollStopped.getValue());
		}else if (data.equals("LeaveModerator")) {
			uiHandler.sendEmptyMessage(2023);
		}else if (data.equals("ENCODERSETTING")) {
			uiHandler.sendEmptyMessage(2121);
		}else if (data.equals("FeatureUIUpdate")) {
			uiHandler.sendEmptyMessage(2120);
		}else if (data.equals("RECORDINGFEATUREENABLE")) {
			uiHandler.sendEmptyMessage(2122);
		}else if (data.equals("RECORDINGFEATUREDISALBE")) {
			uiHandler.sendEmptyMessage(2123);
		} else if (data.equals("MDRBTNENABLE")) {
			uiHandler.sendEmptyMessage(2027);
		} else if (data.equals("MDRBTNDISABLE")) {
			// The view is touched directly on the calling thread before code 2028 also disables it
			// on the handler.
			txtBtnModerator.setEnabled(false);
			uiHandler.sendEmptyMessage(2028);
		} else if (data.equals("SETCASE")) {
			uiHandler.sendEmptyMessage(2029);
		}else if (data.equals("GETMODERATORTEXT")) {
			uiHandler.sendEmptyMessage(2030);
		}else if (data.equals("MIRRIORINGOPEN")) {
			uiHandler.sendEmptyMessage(2031);
		}else if (data.equals("MIRRIORINGCLOSED")) {
			uiHandler.sendEmptyMessage(2032);
		}else if (data.equals("OPENVMD")) {
			uiHandler.sendEmptyMessage(2033);
		}else if (data.equals("FEATUREAVAILABLE")) {
			moderatorOffStatus();
		}else if(data.toString().contains("DNDENABLE|")) {
			String[] strnmID = (data.toString()).split("\\|");
			if (strnmID.length > 1)
				mainClass.strDndText = strnmID[1];
			uiHandler.sendEmptyMessage(2037);
		}else if(data.toString().contains("DNDDISABLE|")) {
			mainClass.strDndText = "";
			uiHandler.sendEmptyMessage(2038);
		}else if(data.toString().contains("WAITINGFORMODERATORSTATUS")) {
			uiHandler.sendEmptyMessage(2039);
		}
		mainClass.setUIChanged(true);
	}

	public void updateAdapter() {
		try {
			// Refreshes only while logged in. Any exception is printed and swallowed.
			if (mainClass.isLoggedIn()) {
				featureGridAdapter.notifyDataSetChanged();
				recyclerFeatureAdapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Publishes to every observer, this fragment included, where the event becomes code 2037 or
	 * 2038.
	 */
	public void updateDndStatus() {
		if(mainClass.isDNDEnabled) {
			mainClass.notifyObserver("DNDENABLE|");
		}
		else {
			mainClass.notifyObserver("DNDDISABLE|");
		}
	}


	/**
	 * Sets the label directly, so it must be called on the UI thread. It then asks for the mirror
	 * list and marks the UI as changed.
	 */
	public void updateLeaveModeratorButton(String text) {
		moderatorOnStatus();
		txtBtnModerator.setText(text);
		mainClass.sendCommandForMirriorList();
		mainClass.setUIChanged(true);
	}

}
