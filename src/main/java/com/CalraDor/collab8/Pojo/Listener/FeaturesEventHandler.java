/*
 * Sets up the feature buttons of a menu or drawer and turns a click on one of them into an action
 * on the shared MainClass object. Each ...ButtonUI method makes a button's container, icon and
 * caption visible. It also loads a drawable and a localised caption and stores an EFeature value
 * as the tag of the container and the icon. onClick reads that tag back, tells observers the
 * drawer closed, restores the participant list header unless the remote canvas fragment is
 * current, and then switches on the feature. Most branches check storage permission and
 * blockedForDND, clear isBackOn before opening a screen, or flip toggle flags held on MainClass,
 * so the effect of a click depends on state left by earlier clicks.
 */
package com.CalraDor.collab8.Pojo.Listener;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.Welnonex.collaboration.CParticipantListActivity2;
import com.Welnonex.collaboration.R;
import com.Welnonex.collaboration.bVNC.RemoteCanvasActivity;
import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.PermissionsUtil;
import com.CalraDor.collab8.Pojo.EFeature;
import com.CalraDor.collab8.Pojo.PojoFeature;
import com.CalraDor.collab8.Utils.CollabUtility;
import com.garmedor.coachmarks.CoachMarksMgr;
import com.javainterfaceClasses.IInternetAvailibilityListener;

/**
 * Keeps no state of its own apart from the MainClass reference, so a single instance can act as
 * the click listener for many buttons. Its behaviour comes entirely from the shared object and
 * from the tag on the clicked view.
 */
public class FeaturesEventHandler implements View.OnClickListener{

    /**
     * Fetched once when the handler is created. Every branch of onClick reads and writes flags on
     * this shared object, so a flag changed by one click, such as zoomFeatureStatus, decides what
     * the next click on the same button does.
     */
    MainClass mainObj = MainClass.getMainObj();

    /**
     * Asks for both permissions that the GoogleDrive branch of onClick checks before it opens the
     * drive screen.
     */
    private void requestGoogleDrivePermission() {
        String[] permissions;
        // Both permissions go into one request, so the system can prompt for them together.
        permissions = new String[2];
        permissions[0] = Manifest.permission.GET_ACCOUNTS;
        permissions[1] = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        // The outcome comes back to the activity in chkcurrentActivity through its
        // onRequestPermissionsResult callback, under request code 1001. Nothing in this method
        // opens the drive screen after a grant.
        ActivityCompat.requestPermissions(mainObj.chkcurrentActivity, permissions, 1001);
    }

    /**
     * Prepares the session reset button; unlike the others, its icon is an ImageButton. The
     * SessionReset tag sends a click to the branch that opens a confirmation dialog keyed
     * "RESETBUTTON" instead of resetting at once.
     */
    public void ResetButtonUI(Context context, LinearLayout resetImageLayout, ImageButton resetImage, TextView textResetDialog, TextView textViewTabName, boolean menuClick) {
        resetImage.setVisibility(View.VISIBLE);
        resetImage.refreshDrawableState();
        resetImageLayout.setVisibility(View.VISIBLE);
        // The container and the icon get the same tag, so onClick resolves the same feature
        // whichever of the two views is the clicked one.
        resetImageLayout.setTag(EFeature.SessionReset);
        textResetDialog.setVisibility(View.VISIBLE);
        // On a menu click the tab-name caption is hidden. INVISIBLE keeps the caption's space in
        // the layout, whereas GONE would collapse it. With menuClick false the caption is left
        // exactly as it was. Every ...ButtonUI method applies the same rule.
        if (menuClick) {
            textViewTabName.setVisibility(View.INVISIBLE);
        }
        textResetDialog.refreshDrawableState();
        resetImage.setImageResource(R.drawable.session_reset);
        resetImage.setTag(EFeature.SessionReset);
        textResetDialog.setText(CollabUtility.getResourceString(context, R.string.LAYOUT_PARTICIPANT_SESSION_RESET));
    }

    /**
     * Prepares the web browser button. A click with this tag opens the browser activity on its
     * home URL, unless blockedForDND reports a block.
     */
    public void browserButtonUI(Context context,LinearLayout menuBrowserLayout, ImageView browser, TextView textViewBrowser, TextView textViewTabName, boolean menuClick) {
        browser.setVisibility(View.VISIBLE);
        browser.refreshDrawableState();
        menuBrowserLayout.setVisibility(View.VISIBLE);
        menuBrowserLayout.setTag(EFeature.WebBrowser);
        textViewBrowser.setVisibility(View.VISIBLE);
        textViewBrowser.refreshDrawableState();
        if (menuClick) {
            textViewTabName.setVisibility(View.INVISIBLE);
        }
        browser.setImageResource(R.drawable.ic_img_web_browser);
        browser.setTag(EFeature.WebBrowser);
        textViewBrowser.setText(CollabUtility.getResourceString(context, R.string.MODULE_NAME_WEB_BROWSER));
    }

    /**
     * Prepares the chat button; here the container is tagged after the icon, which gives the same
     * end state as the other methods. A click opens the chat view when DND does not block it.
     */
    public void chatButtonUI(Context context, LinearLayout menuChatLayout, ImageView chat, TextView textViewChat, TextView textViewTabName, boolean menuClick) {
        chat.setVisibility(View.VISIBLE);
        chat.refreshDrawableState();
        menuChatLayout.setVisibility(View.VISIBLE);
        textViewChat.setVisibility(View.VISIBLE);
        textViewChat.refreshDrawableState();
        if (menuClick) {
            textViewTabName.setVisibility(View.INVISIBLE);
        }
        chat.setImageResource(R.drawable.chat);
        chat.setTag(EFeature.Chat);
        menuChatLayout.setTag(EFeature.Chat);
        textViewChat.setText(CollabUtility.getResourceString(context, R.string.MODULE_NAME_CHAT));
    }

    /**
     * Prepares the cloud transfer button. Its branch in onClick needs storage permission and
     * refuses to share files while the connection type is "2".
     */
    public void cloudTransferButtonUI(Context context, LinearLayout cloudfileLayout, ImageView cloudTransfer, TextView textViewCloudTransfer, TextView textViewTabName, boolean menuClick) {
        cloudTransfer.setVisibility(View.VISIBLE);
        cloudTransfer.refreshDrawableState();
        cloudfileLayout.setVisibility(View.VISIBLE);
        cloudfileLayout.setTag(EFeature.Cloud);
        textViewCloudTransfer.setVisibility(View.VISIBLE);
        textViewCloudTransfer.refreshDrawableState();
        if (menuClick) {
            textViewTabName.setVisibility(View.INVISIBLE);
        }
        cloudTransfer.setImageResource(R.drawable.cloud);
        cloudTransfer.setTag(EFeature.Cloud);
        textViewCloudTransfer.setText(CollabUtility.getResourceString(context, R.string.MODULE_NAME_CLOUD));
    }

    /**
     * Prepares the collaboration button. Its click clears isBackOn, sends message 15 with
     * "COLLBSTRT" and then switches to the collaborate view.
     */
    public void collaborationButtonUI(Context context, LinearLayout menuCollaboartionLayout, ImageView collaboration, TextView textViewCollaboration, TextView textViewTabName, boolean menuClick) {
        collaboration.setVisibility(View.VISIBLE);
        collaboration.refreshDrawableState();
        menuCollaboartionLayout.setVisibility(View.VISIBLE);
        menuCollaboartionLayout.setTag(EFeature.Collaboration);
        textViewCollaboration.setVisibility(View.VISIBLE);
        textViewCollaboration.refreshDrawableState();
        if (menuClick) {
            textViewTabName.setVisibility(View.INVISIBLE);
        }
        collaboration.setImageResource(R.drawable.ic_img_collaboration);
        collaboration.setTag(EFeature.Collaboration);
        textViewCollaboration.setText(CollabUtility.getResourceString(context, R.string.MODULE_NAME_START_COLLOBORATION));
    }

    /**
     * Prepares the documents button. Its click path starts the multimedia status request on first
     * use and then shows the document view.
     */
    public void documentsButtonUI(Context context,LinearLayout menuDocumentsLayout, ImageView documents, TextView textViewDocuments, TextView textViewTabName, boolean menuClick) {
        documents.setVisibility(View.VISIBLE);
        documents.refreshDrawableState();
        menuDocumentsLayout.setVisibility(View.VISIBLE);
        menuDocumentsLayout.setTag(EFeature.Documents);
        textViewDocuments.setVisibility(View.VISIBLE);
        textViewDocuments.refreshDrawableState();
        if (menuClick) {
            textViewTabName.setVisibility(View.INVISIBLE);
        }
        documents.setImageResource(R.drawable.img_documents);
        documents.setTag(EFeature.Documents);
        textViewDocuments.setText(CollabUtility.getResourceString(context, R.string.LAYOUT_CANVAS_DOCUMENTS_BUTTON));
    }

    /**
     * Prepares the Dropbox button. Its click resets cancelledVerify before the cloud activity is
     * shown, as long as storage permission is held.
     */
    public void dropBoxButtonUI(Context context,LinearLayout dropboxLayout, ImageView dropbox, TextView textViewDropbox, TextView textViewTabName, boolean menuClick) {
        dropbox.setVisibility(View.VISIBLE);
        dropbox.refreshDrawableState();
        dropboxLayout.setVisibility(View.VISIBLE);
        dropboxLayout.setTag(EFeature.DropBox);
        textViewDropbox.setVisibility(View.VISIBLE);
        textViewDropbox.refreshDrawableState();
        if (menuClick) {
            textViewTabName.setVisibility(View.INVISIBLE);
        }
        dropbox.setImageResource(R.drawable.ic_img_dropbox);
        dropbox.setTag(EFeature.DropBox);
        textViewDropbox.setText(CollabUtility.getResourceString(context, R.string.MODULE_NAME_DROPBOX));
    }

    /**
     * Prepares the poll button. Its click opens the web browser activity in Poll mode, with no
     * permission or DND check.
     */
    public void ePollButtonUI(Context context, LinearLayout menuEpollLayout, ImageView ePoll, TextView textViewEPoll, TextView textViewTabName, boolean menuClick) {
        ePoll.setVisibility(View.VISIBLE);
        ePoll.refreshDrawableState();
        menuEpollLayout.setVisibility(View.VISIBLE);
        menuEpollLayout.setTag(EFeature.Poll);
        textViewEPoll.setVisibility(View.VISIBLE);
        if (menuClick) {
            textViewTabName.setVisibility(View.INVISIBLE);
        }
        textViewEPoll.refreshDrawableState();
        ePoll.setImageResource(R.drawable.e_poll);
        ePoll.setTag(EFeature.Poll);
        textViewEPoll.setText(CollabUtility.getResourceString(context, R.string.MODULE_NAME_EPOLL_SHORTCUT));
    }

    /**
     * Prepares the recording button. The caption, text colour and icon reflect the recording state
     * at the moment of the call.
     */
    public void eRecordButtonUI(Context context, LinearLayout menuERecordLayout, ImageView eRecord, TextView textViewERecord, TextView textViewTabName, boolean menuClick) {
        eRecord.setVisibility(View.VISIBLE);
        eRecord.refreshDrawableState();
        menuERecordLayout.setVisibility(View.VISIBLE);
        menuERecordLayout.setTag(EFeature.Record);
        textViewERecord.setVisibility(View.VISIBLE);
        if (menuClick) {
            textViewTabName.setVisibility(View.INVISIBLE);
        }
        textViewERecord.refreshDrawableState();
        eRecord.setTag(EFeature.Record);
        // isRecordingRunning is read only here. The button does not update itself when recording
        // starts or stops, so this method has to run again to show a change.
        if (mainObj.isRecordingRunning) {
            textViewERecord.setText(CollabUtility.getResourceString(context, R.string.MODULE_NAME_RECORDING_SHORTCUT_NEW));
            // The text colour is set in both branches, so a label reused after a state change
            // never keeps the other state's colour.
            textViewERecord.setTextColor(Color.parseColor("#FF5E84"));
            eRecord.setImageResource(R.drawable.ic_new_start_recording);
        } else {
            textViewERecord.setText(CollabUtility.getResourceString(context, R.string.MODULE_NAME_RECORD_SHORTCUT_NEW));
            eRecord.setImageResource(R.drawable.ic_new_recording);
            textViewERecord.setTextColor(Color.parseColor("#C7C7C7"));
        }
    }

    /**
     * Prepares the settings button. Its click clears isBackOn and then calls
     * setEncoderConfiguration, with no DND check.
     */
    public void eSettingButtonUI(Context context, LinearLayout menuEsettingLayout, ImageView eSetting, TextView textViewESetting, TextView textViewTabName, boolean menuClick) {
        eSetting.setVisibility(View.VISIBLE);
        eSetting.refreshDrawableState();
        menuEsettingLayout.setVisibility(View.VISIBLE);
        menuEsettingLayout.setTag(EFeature.Setting);
        textViewESetting.setVisibility(View.VISIBLE);
        if (menuClick) {
            textViewTabName.setVisibility(View.INVISIBLE);
        }
        textViewESetting.refreshDrawableState();
        eSetting.setImageResource(R.drawable.settings);
        eSetting.setTag(EFeature.Setting);
        textViewESetting.setText(CollabUtility.getResourceString(context, R.string.MODULE_NAME_SETTING_SHORTCUT));
    }

    /**
     * Prepares the YouTube button. Its caption is set before its image, which has no effect on the
     * final state.
     */
    public void eYouTubeButtonUI(Context context,LinearLayout menuYoutubeLayout, ImageView eYoutube, TextView textViewEYoutube, TextView textViewTabName, boolean menuClick) {
        eYoutube.setVisibility(View.VISIBLE);
        eYoutube.refreshDrawableState();
        menuYoutubeLayout.setVisibility(View.VISIBLE);
        menuYoutubeLayout.setTag(EFeature.YouTube);
        textViewEYoutube.setVisibility(View.VISIBLE);
        if (menuClick) {
            textViewTabName.setVisibility(View.INVISIBLE);
        }
        textViewEYoutube.refreshDrawableState();
        eYoutube.setTag(EFeature.YouTube);
        textViewEYoutube.setText(CollabUtility.getResourceString(context, R.string.MODULE_NAME_YOUTUBE_MODERATOR_SHORTCUT));
        eYoutube.setImageResource(R.drawable.ic_img_youtube);
    }

    /**
     * Prepares the file transfer button. Its click path needs storage permission and decides
     * between the transfer list and the participant view based on the XMPP file list.
     */
    public void fileTransferButtonUI(Context context, LinearLayout menuFileTransferLayout, ImageView fileTransfer, TextView textViewFileTransfer, TextView textViewTabName, boolean menuClick) {
        fileTransfer.setVisibility(View.VISIBLE);
        fileTransfer.refreshDrawableState();
        menuFileTransferLayout.setVisibility(View.VISIBLE);
        menuFileTransferLayout.setTag(EFeature.FileTransfer);
        textViewFileTransfer.setVisibility(View.VISIBLE);
        textViewFileTransfer.refreshDrawableState();
        if (menuClick) {
            textViewTabName.setVisibility(View.INVISIBLE);
        }
        fileTransfer.setImageResource(R.drawable.filetransfer);
        fileTransfer.setTag(EFeature.FileTransfer);
        textViewFileTransfer.setText(CollabUtility.getResourceString(context, R.string.MODULE_NAME_FILE_TRANSFER));
    }

    /**
     * Prepares the gateway button, using the main display drawable and the view-gateway caption.
     */
    public void gatewayButtonUI(Context context, LinearLayout gatewayLayout, ImageView gateway, TextView textViewGateway, TextView textViewTabName, boolean menuClick) {
        gateway.setVisibility(View.VISIBLE);
        gateway.refreshDrawableState();
        gatewayLayout.setVisibility(View.VISIBLE);
        gatewayLayout.setTag(EFeature.ViewGateway);
        // A view holds one default tag, so this call replaces ViewGateway on the container. The
        // container ends up with ViewGatewayNew, while the icon is tagged ViewGateway further
        // down. Which value onClick reads therefore depends on which of the two views received the
        // click.
        gatewayLayout.setTag(EFeature.ViewGatewayNew);
        textViewGateway.setVisibility(View.VISIBLE);
        textViewGateway.refreshDrawableState();
        if (menuClick) {
            textViewTabName.setVisibility(View.INVISIBLE);
        }
        gateway.setImageResource(R.drawable.ic_img_main_display);
        gateway.setTag(EFeature.ViewGateway);
        textViewGateway.setText(CollabUtility.getResourceString(context, R.string.MODULE_NAME_VIEW_GATEWAY));
    }

    /**
     * Prepares the Google Drive button. Its click checks DND first and then requires both
     * GET_ACCOUNTS and WRITE_EXTERNAL_STORAGE.
     */
    public void googledriveButtonUI(Context context, LinearLayout googledrveLayout, ImageView googledrive, TextView textViewGooglefDrive, TextView textViewTabName, boolean menuClick) {
        googledrive.setVisibility(View.VISIBLE);
        googledrive.refreshDrawableState();
        googledrveLayout.setVisibility(View.VISIBLE);
        googledrveLayout.setTag(EFeature.GoogleDrive);
        textViewGooglefDrive.setVisibility(View.VISIBLE);
        textViewGooglefDrive.refreshDrawableState();
        if (menuClick) {
            textViewTabName.setVisibility(View.INVISIBLE);
        }
        googledrive.setImageResource(R.drawable.ic_img_google_drive);
        googledrive.setTag(EFeature.GoogleDrive);
        textViewGooglefDrive.setText(CollabUtility.getResourceString(context, R.string.MODULE_NAME_GOOGLE_DRIVE));
    }

    /**
     * Prepares the multimedia button. It shares the media-status handling of the documents button
     * but ends in the multimedia view.
     */
    public void multimediaButtonUI(Context context, LinearLayout menumultimediaLayout, ImageView multimedia, TextView textViewMultimedia, TextView textViewTabName, boolean menuClick) {
        multimedia.setVisibility(View.VISIBLE);
        multimedia.refreshDrawableState();
        menumultimediaLayout.setVisibility(View.VISIBLE);
        menumultimediaLayout.setTag(EFeature.Multimedia);
        textViewMultimedia.setVisibility(View.VISIBLE);
        textViewMultimedia.refreshDrawableState();
        if (menuClick) {
            textViewTabName.setVisibility(View.INVISIBLE);
        }
        multimedia.setImageResource(R.drawable.ic_img_multimedia);
        multimedia.setTag(EFeature.Multimedia);
        textViewMultimedia.setText(CollabUtility.getResourceString(context, R.string.MODULE_NAME_MULTIMEDIA));
    }

    /**
     * Runs when a feature button is clicked and turns the EFeature tag into the matching action.
     * Two common steps come first, then the switch. Actions are started through MainClass calls,
     * not returned.
     */
    @Override
    @SuppressLint("SourceLockedOrientationActivity")
    public void onClick(View v) {
        // The tag must be an EFeature set by one of the ...ButtonUI methods. Any other non-null
        // tag makes this cast throw a ClassCastException.
        EFeature eFeature = (EFeature) v.getTag();
        PojoFeature featureObj = new PojoFeature(eFeature);

        // The drawer-closed notice goes out before any branch runs, including branches that then
        // stop because of DND or a missing permission.
        mainObj.notifyObserver("DRAWERCLOSED");
        // Outside the remote canvas fragment, chkcurrentActivity must be a
        // CParticipantListActivity2, or the cast throws. Its header is shown again before the
        // chosen screen opens.
        if (!(mainObj.currentFragment instanceof RemoteCanvasActivity)) {
            CParticipantListActivity2 customListViewAdapter = (CParticipantListActivity2) mainObj.chkcurrentActivity;
            customListViewAdapter.showHeader();
        }

        // A tag with no matching case gets nothing beyond the drawer notice and header step above.
        switch (featureObj.geteFeature()) {
            case ThirdPartyAppsNew:
            case ThirdPartyApps:
                // ThirdPartyApps and ThirdPartyAppsNew share this branch, and DND blocks all of
                // it.
                if (!mainObj.blockedForDND()) {
                    if (mainObj.isThirdPartyAppCall == false) {
                        if (mainObj.isBackOn) {
                            mainObj.isBackOn = false;
                        }
                        // The no-argument Handler posts to the looper of the calling thread, which
                        // here is the click thread. getThirdPartyShortcutList therefore runs about
                        // 2000 ms later, after showThirdPartyShortcutActivity below has already
                        // been called.
                        Handler handler11 = new Handler();
                        handler11.postDelayed(new Runnable() {
                            public void run() {
                                mainObj.getThirdPartyShortcutList();
                            }
                        }, 2000);
                    }
                    mainObj.showThirdPartyShortcutActivity(mainObj.currentContext);
                }
                break;
            case FileTransfer:
                // Storage permission is checked before anything else. Without it, the rest of the
                // branch is skipped and read/write permission is requested in its place. The
                // Cloud, Documents, Multimedia, DropBox, OneDrive and PhotoAlbum branches follow
                // the same pattern.
                if (ContextCompat.checkSelfPermission(mainObj.currentContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    if (mainObj.isBackOn) {
                        mainObj.isBackOn = false;
                    }
                    if (!mainObj.blockedForDND()) {
                        // Only a connection type of "2" shows the dual-network toast and stops the
                        // transfer. An empty string or any other value falls through to the
                        // transfer logic.
                        if (!mainObj.appVariable.strChkConnectionType.equals("") && mainObj.appVariable.strChkConnectionType.equals("2")) {
                            CollabUtility.showToastLong(mainObj.currentContext, CollabUtility.getStringResource(mainObj.currentContext.getResources(), R.string.DUAL_NETWORK_FILE_SHARE_NOT_ALLOW));
                        } else {
                            // If at least one file is queued in the XMPP transfer manager, the
                            // transfer list screen opens. With an empty list (size 0), the
                            // participant view is shown instead.
                            if (mainObj.getXMPPTransferManager().getFileListForXmpp().size() > 0) {
                                mainObj.showCFileTransferActivity(mainObj.currentContext);
                            } else {
                                mainObj.setParticipantFragmentView(mainObj.currentContext);
                            }
                        }
                    }
                } else {
                    PermissionsUtil.requestReadWritePermission(mainObj.chkcurrentActivity);
                }
                break;
            case Cloud:
                if (ContextCompat.checkSelfPermission(mainObj.currentContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    if (!mainObj.blockedForDND()) {
                        // The flag is set before the connection-type test, so it stays true even
                        // when the dual-network toast stops the branch.
                        mainObj.cloudFilesVisibilityCheck = true;
                        if (!mainObj.appVariable.strChkConnectionType.equals("") && mainObj.appVariable.strChkConnectionType.equals("2")) {
                            CollabUtility.showToastLong(mainObj.currentContext, CollabUtility.getStringResource(mainObj.currentContext.getResources(), R.string.DUAL_NETWORK_FILE_SHARE_NOT_ALLOW));
                        } else {
                            if (!mainObj.blockedForDND()) {
                                // Message code 26 is sent before the cloud file list activity is
                                // opened, and both happen only when DND passes this second check.
                                mainObj.sendMessage(26);
                                mainObj.showCloudFileListActivity(mainObj.currentContext);
                            }
                        }
                    }
                } else {
                    PermissionsUtil.requestReadWritePermission(mainObj.chkcurrentActivity);
                }
                break;
            case Documents:
                if (ContextCompat.checkSelfPermission(mainObj.currentContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    if (!mainObj.blockedForDND()) {
                        // The multimedia status is requested only while mediaCheck is Null.
                        // Marking it Pending means a repeated click before the status comes back
                        // does not call getStatusForMultimedia again.
                        if (mainObj.mediaCheck == MainClass.MediaCheck.Null) {
                            mainObj.getStatusForMultimedia();
                            mainObj.mediaCheck = MainClass.MediaCheck.Pending;
                        }
                        // Set to true in both the Documents and Multimedia branches, before the
                        // view switch.
                        mainObj.chkMultimedia_pdf = true;
                        if (mainObj.isBackOn) {
                            mainObj.isBackOn = false;
                        }
                        mainObj.setDocumentView(mainObj.currentContext);
                    }
                } else {
                    PermissionsUtil.requestReadWritePermission(mainObj.chkcurrentActivity);
                }
                break;
            case Multimedia:
                if (ContextCompat.checkSelfPermission(mainObj.currentContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    if (!mainObj.blockedForDND()) {
                        // Same Null-to-Pending guard as the Documents branch, so whichever of the
                        // two buttons is clicked first starts the single status request.
                        if (mainObj.mediaCheck == MainClass.MediaCheck.Null) {
                            mainObj.getStatusForMultimedia();
                            mainObj.mediaCheck = MainClass.MediaCheck.Pending;
                        }
                        mainObj.chkMultimedia_pdf = true;
                        if (mainObj.isBackOn) {
                            mainObj.isBackOn = false;
                        }
                        mainObj.setMultimediaView(mainObj.currentContext);
                    }
                } else {
                    PermissionsUtil.requestReadWritePermission(mainObj.chkcurrentActivity);
                }
                break;
            case DropBox:
                if (ContextCompat.checkSelfPermission(mainObj.currentContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    if (!mainObj.blockedForDND()) {
                        // cancelledVerify is reset on every permitted Dropbox click, before the
                        // cloud activity is shown.
                        mainObj.cancelledVerify = false;
                        mainObj.showCloudActivity(mainObj.currentContext);
                    }
                } else {
                    PermissionsUtil.requestReadWritePermission(mainObj.chkcurrentActivity);
                }
                break;
            case GoogleDrive:
                if (!mainObj.blockedForDND()) {
                    // Here DND is checked before the permissions. While DND blocks, no permission
                    // prompt appears, unlike the storage-gated branches, which can prompt first.
                    int permissionCheck = ContextCompat.checkSelfPermission(mainObj.currentContext, Manifest.permission.GET_ACCOUNTS);
                    int permissionCheck2 = ContextCompat.checkSelfPermission(mainObj.currentContext, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (permissionCheck == PackageManager.PERMISSION_GRANTED && permissionCheck2 == PackageManager.PERMISSION_GRANTED) {
                        mainObj.showGoogleDrive(mainObj.currentContext);
                    } else {
                        // With either permission missing, both are requested again together and
                        // the drive screen is not shown on this click.
                        requestGoogleDrivePermission();
                    }
                }
                break;
            case SessionReset:
                // The reset itself is left to the dialog. This branch has no DND or permission
                // check and only passes the localised prompt with the "RESETBUTTON" key.
                mainObj.openDialogForCommonFunction(CollabUtility.getResourceString(mainObj.currentContext, R.string.RESET_DIALOG_TEXT), "RESETBUTTON");
                break;
            case AUDIENCERESPONSE:
                if (mainObj.isBackOn) {
                    mainObj.isBackOn = false;
                }
                // Audience response and Poll only differ in the BrowserActivityType they pass;
                // neither checks DND.
                mainObj.showWebBrowserActivity(mainObj.currentContext, MainClass.BrowserActivityType.AudienceResponse);
                break;
            case Poll:
                if (mainObj.isBackOn) {
                    mainObj.isBackOn = false;
                }
                mainObj.showWebBrowserActivity(mainObj.currentContext, MainClass.BrowserActivityType.Poll);
                break;
            case Setting:
                if (mainObj.isBackOn) {
                    mainObj.isBackOn = false;
                }
                // The settings click leads to the encoder configuration screen.
                mainObj.setEncoderConfiguration(mainObj.currentContext);
                break;
            case OneDrive:
                if (ContextCompat.checkSelfPermission(mainObj.currentContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    // The availability check is asked to ping the address stored in the
                    // skydrive__ping_link resource and reports back through the listener.
                    CollabUtility.checkInternetAvailablity(mainObj.currentContext.getResources().getString(R.string.skydrive__ping_link), new IInternetAvailibilityListener() {
                        @Override
                        public void internetStatus(boolean status, String message) {
                            // currentContext must be an Activity, or this cast throws. The
                            // callback hands its work to runOnUiThread so the activity is started
                            // on the main thread.
                            Activity activity = (Activity) mainObj.currentContext;
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    // The status and message passed to the callback are not read.
                                    // DND is checked when the posted runnable runs, not at click
                                    // time.
                                    if (!mainObj.blockedForDND()) {
                                        mainObj.showSkyDriveActivity(mainObj.currentContext);
                                    }
                                }
                            });
                        }
                    });
                } else {
                    PermissionsUtil.requestReadWritePermission(mainObj.chkcurrentActivity);
                }
                break;
            case WebBrowser:
                if (!mainObj.blockedForDND()) {
                    if (!mainObj.blockedForDND()) {
                        if (mainObj.isBackOn) {
                            mainObj.isBackOn = false;
                        }
                        mainObj.showWebBrowserActivity(mainObj.currentContext, MainClass.BrowserActivityType.BrowseHomeUrl);
                    }
                }
                break;
            case YouTube:
                if (mainObj.isBackOn) {
                    mainObj.isBackOn = false;
                }
                // urlToLoad is set before the browser activity is started, so that activity can
                // find the YouTube address already in place when it opens in YouTubeBrowser mode.
                mainObj.urlToLoad = mainObj.currentContext.getResources().getString(R.string.webview_youtube_link);
                mainObj.showWebBrowserActivity(mainObj.currentContext, MainClass.BrowserActivityType.YouTubeBrowser);
                break;
            case PIP:
                // PIP, HDMI1 and HDMI2 only send a numeric code: 1, 0 and 3 respectively. There is
                // no DND or permission check.
                mainObj.sendMessage(1);
                break;
            case HDMI1:
                mainObj.sendMessage(0);
                break;
            case HDMI2:
                mainObj.sendMessage(3);
                break;
            case PhotoAlbum:
                if (ContextCompat.checkSelfPermission(mainObj.currentContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    if (!mainObj.blockedForDND()) {
                        if (mainObj.isBackOn) {
                            mainObj.isBackOn = false;
                        }
                        // The photo album opens only with storage permission and when DND does not
                        // block it. isBackOn is cleared first.
                        mainObj.showPhotoAlbumActivity(mainObj.currentContext);
                    }
                } else {
                    PermissionsUtil.requestReadWritePermission(mainObj.chkcurrentActivity);
                }
                break;

            case Chat:
                if (!mainObj.blockedForDND()) {
                    mainObj.setChatView(mainObj.currentContext);
                }
                break;

            case Collaboration:
                if (!mainObj.blockedForDND()) {
                    // isBackOn is cleared unconditionally here. Message 15 with "COLLBSTRT" goes
                    // out before the collaborate view is set, and the Zoom, MSTFeature and
                    // BlueJeans branches repeat this pair when they switch on.
                    mainObj.isBackOn = false;
                    mainObj.sendMessage(15, "COLLBSTRT");
                    mainObj.setCollaborateView(mainObj.currentContext, CoachMarksMgr.ECoachActivity.Collaborate);
                }
                break;

            case WIFIBROADCASTING:
                // wifiStatusHold is set in both directions. The branch reads wifiStatusServer but
                // writes wifiStatusClient: with the server flag true, the client flag becomes
                // false and "WifiStop" is sent; with it false, the client flag becomes true and
                // "WifiStart" is sent.
                mainObj.wifiStatusHold = true;
                if (mainObj.wifiStatusServer) {
                    mainObj.wifiStatusClient = false;
                    // Observers are notified before setStatusOfWIFIBroadCast runs, so they see the
                    // new client flag first.
                    mainObj.notifyObserver("WIFIBROADCASTINGSTATUS");
                    mainObj.setStatusOfWIFIBroadCast("WifiStop");
                } else {
                    mainObj.wifiStatusClient = true;
                    mainObj.notifyObserver("WIFIBROADCASTINGSTATUS");
                    mainObj.setStatusOfWIFIBroadCast("WifiStart");
                }
                break;

            case Zoom:
                // Toggle: with zoomFeatureStatus false, a click sends 15 with "COLLBSTRT", opens
                // the collaborate view, sets the flag to true and sends 32. The next click shows
                // the participant view, sets it back to false and sends 33. The flag changes
                // before observers are told, so they read the new value.
                if (mainObj.zoomFeatureStatus) {
                    mainObj.setParticipantFragmentView(mainObj.currentContext);
                    mainObj.zoomFeatureStatus = false;
                    mainObj.sendMessage(33);
                    mainObj.notifyObserver("ZOOMFEATURESTATUS");
                } else {
                    mainObj.sendMessage(15, "COLLBSTRT");
                    mainObj.setCollaborateView(mainObj.currentContext, CoachMarksMgr.ECoachActivity.Collaborate);
                    mainObj.zoomFeatureStatus = true;
                    mainObj.sendMessage(32);
                    mainObj.notifyObserver("ZOOMFEATURESTATUS");
                }
                break;
            case MSTFeature:
                // Same toggle as Zoom, but it uses msTFeatureStatus and codes 38 and 39. It
                // notifies with the same "ZOOMFEATURESTATUS" name.
                if (mainObj.msTFeatureStatus) {
                    mainObj.setParticipantFragmentView(mainObj.currentContext);
                    mainObj.msTFeatureStatus = false;
                    mainObj.sendMessage(39);
                    mainObj.notifyObserver("ZOOMFEATURESTATUS");
                } else {
                    mainObj.sendMessage(15, "COLLBSTRT");
                    mainObj.setCollaborateView(mainObj.currentContext, CoachMarksMgr.ECoachActivity.Collaborate);
                    mainObj.msTFeatureStatus = true;
                    mainObj.sendMessage(38);
                    mainObj.notifyObserver("ZOOMFEATURESTATUS");
                }
                break;

            case BlueJeans:
                // Same toggle with blueJeansStatus and codes 35 and 36, but with no observer
                // notification, so listeners of "ZOOMFEATURESTATUS" are not told about this
                // change.
                if (mainObj.blueJeansStatus) {
                    mainObj.setParticipantFragmentView(mainObj.currentContext);
                    mainObj.blueJeansStatus = false;
                    mainObj.sendMessage(36);
                } else {
                    mainObj.sendMessage(15, "COLLBSTRT");
                    mainObj.setCollaborateView(mainObj.currentContext, CoachMarksMgr.ECoachActivity.Collaborate);
                    mainObj.blueJeansStatus = true;
                    mainObj.sendMessage(35);
                }
                break;
        }
    }

    /**
     * Prepares the photo album button. Its click needs storage permission, respects DND and clears
     * isBackOn before the album opens.
     */
    public void photoalbumButtonUI(Context context, LinearLayout photoAlbumLayout, ImageView photoAlbum, TextView textViewPhotoAlbum, TextView textViewTabName, boolean menuClick) {
        photoAlbum.setVisibility(View.VISIBLE);
        photoAlbum.refreshDrawableState();
        photoAlbumLayout.setVisibility(View.VISIBLE);
        photoAlbumLayout.setTag(EFeature.PhotoAlbum);
        textViewPhotoAlbum.setVisibility(View.VISIBLE);
        textViewPhotoAlbum.refreshDrawableState();
        if (menuClick) {
            textViewTabName.setVisibility(View.INVISIBLE);
        }
        photoAlbum.setImageResource(R.drawable.ic_img_photo_album);
        photoAlbum.setTag(EFeature.PhotoAlbum);
        textViewPhotoAlbum.setText(CollabUtility.getResourceString(context, R.string.MODULE_NAME_PHOTO_ALBUM));
    }

    /**
     * Prepares the picture-in-picture button. Its click sends message code 1 and nothing else.
     */
    public void pipmodeButtonUI(Context context, LinearLayout pipModeLayout, ImageView pipMode, TextView textViewPipMode, TextView textViewTabName, boolean menuClick) {
        pipMode.setVisibility(View.VISIBLE);
        pipMode.refreshDrawableState();
        pipModeLayout.setVisibility(View.VISIBLE);
        pipModeLayout.setTag(EFeature.PIP);
        textViewPipMode.setVisibility(View.VISIBLE);
        textViewPipMode.refreshDrawableState();
        if (menuClick) {
            textViewTabName.setVisibility(View.INVISIBLE);
        }
        pipMode.setImageResource(R.drawable.picturesinpictures);
        pipMode.setTag(EFeature.PIP);
        textViewPipMode.setText(CollabUtility.getResourceString(context, R.string.MODULE_NAME_PIP));
    }

    /**
     * Prepares the cloud drive button that is tagged OneDrive. Its click needs storage permission
     * and goes through the internet availability check before the activity appears.
     */
    public void skydriveButtonUI(Context context, LinearLayout skydriveLayout, ImageView skydrive, TextView textViewSkydrive, TextView textViewTabName, boolean menuClick) {
        skydrive.setVisibility(View.VISIBLE);
        skydrive.refreshDrawableState();
        skydriveLayout.setVisibility(View.VISIBLE);
        skydriveLayout.setTag(EFeature.OneDrive);
        textViewSkydrive.setVisibility(View.VISIBLE);
        textViewSkydrive.refreshDrawableState();
        if (menuClick) {
            textViewTabName.setVisibility(View.INVISIBLE);
        }
        skydrive.setImageResource(R.drawable.skydrive);
        skydrive.setTag(EFeature.OneDrive);
        textViewSkydrive.setText(CollabUtility.getResourceString(context, R.string.MODULE_NAME_SKY_DRIVE));
    }

    /**
     * Prepares the third-party shortcut button, using the thirdpartyapps drawable and the shortcut
     * caption.
     */
    public void thirdPartyShortcutButtonUI(Context context, LinearLayout thirdPartyLayout, ImageView thirdPartyShortcut, TextView textViewThirdPartyShortcut, TextView textViewTabName, boolean menuClick) {
        thirdPartyShortcut.setVisibility(View.VISIBLE);
        thirdPartyShortcut.refreshDrawableState();
        thirdPartyLayout.setVisibility(View.VISIBLE);
        thirdPartyLayout.setTag(EFeature.ThirdPartyApps);
        // This replaces the ThirdPartyApps tag on the container, so the container carries
        // ThirdPartyAppsNew and the icon carries ThirdPartyApps. Both values share one case in
        // onClick, so either view gives the same action.
        thirdPartyLayout.setTag(EFeature.ThirdPartyAppsNew);
        textViewThirdPartyShortcut.setVisibility(View.VISIBLE);
        textViewThirdPartyShortcut.refreshDrawableState();
        if (menuClick) {
            textViewTabName.setVisibility(View.INVISIBLE);
        }
        thirdPartyShortcut.setImageResource(R.drawable.thirdpartyapps);
        thirdPartyShortcut.setTag(EFeature.ThirdPartyApps);
        textViewThirdPartyShortcut.setText(CollabUtility.getResourceString(context, R.string.MODULE_NAME_THIRD_PARTY_SHORTCUT));
    }

    /**
     * Prepares the first external input button. Its click sends message code 0.
     */
    public void thirdpartyinput1ButtonUI(Context context, LinearLayout thirdPartyInput1Layout, ImageView thirdPartyInput1, TextView textViewThirdPartyInput1, TextView textViewTabName, boolean menuClick) {
        thirdPartyInput1.setVisibility(View.VISIBLE);
        thirdPartyInput1.refreshDrawableState();
        thirdPartyInput1Layout.setVisibility(View.VISIBLE);
        thirdPartyInput1Layout.setTag(EFeature.HDMI1);
        textViewThirdPartyInput1.setVisibility(View.VISIBLE);
        textViewThirdPartyInput1.refreshDrawableState();
        if (menuClick) {
            textViewTabName.setVisibility(View.INVISIBLE);
        }
        thirdPartyInput1.setImageResource(R.drawable.thirdpartyinput1);
        thirdPartyInput1.setTag(EFeature.HDMI1);
        textViewThirdPartyInput1.setText(CollabUtility.getResourceString(context, R.string.MODULE_NAME_HDMI_INPUT1));
    }

    /**
     * Prepares the second external input button. Its click sends message code 3, and its caption
     * comes from the MODULE_NAME_HDMI_INPUT1 resource.
     */
    public void thirdpartyinput2ButtonUI(Context context, LinearLayout thirdPartyInput2Layout, ImageView thirdPartyInput2, TextView textViewThirdPartyInput2, TextView textViewTabName, boolean menuClick) {
        thirdPartyInput2.setVisibility(View.VISIBLE);
        thirdPartyInput2.refreshDrawableState();
        thirdPartyInput2Layout.setVisibility(View.VISIBLE);
        thirdPartyInput2Layout.setTag(EFeature.HDMI2);
        textViewThirdPartyInput2.setVisibility(View.VISIBLE);
        textViewThirdPartyInput2.refreshDrawableState();
        if (menuClick) {
            textViewTabName.setVisibility(View.INVISIBLE);
        }
        thirdPartyInput2.setImageResource(R.drawable.thirdpartyinput2);
        thirdPartyInput2.setTag(EFeature.HDMI2);
        textViewThirdPartyInput2.setText(CollabUtility.getResourceString(context, R.string.MODULE_NAME_HDMI_INPUT1));
    }

    /**
     * Prepares the whiteboard button. The tab-name caption is hidden before the button caption is
     * made visible, which leaves the same final state as the other methods.
     */
    public void whiteBoardButtonUI(Context context, LinearLayout whiteBoardLayout, ImageView whiteBoard, TextView textViewWhiteBoard, TextView textViewTabName, boolean menuClick) {
        whiteBoard.setVisibility(View.VISIBLE);
        whiteBoard.refreshDrawableState();
        whiteBoardLayout.setVisibility(View.VISIBLE);
        whiteBoardLayout.setTag(EFeature.WhiteBoard);
        if (menuClick) {
            textViewTabName.setVisibility(View.INVISIBLE);
        }
        textViewWhiteBoard.setVisibility(View.VISIBLE);
        textViewWhiteBoard.refreshDrawableState();
        whiteBoard.setImageResource(R.drawable.ic_img_whiteboard);
        whiteBoard.setTag(EFeature.WhiteBoard);
        textViewWhiteBoard.setText(CollabUtility.getResourceString(context, R.string.MODULE_NAME_WHITEBOARD));
    }
}
