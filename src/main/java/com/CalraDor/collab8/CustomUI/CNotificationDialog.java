/*
 * Shows a prompt for another participant's display or share request, with its buttons chosen by
 * the DisplayRequestType and by whether the requester's id host part contains "IOSMIRRORNAME". The
 * constructor registers the dialog as an Observer of the shared MainClass object and installs a
 * preview listener. That listener switches between the button layout and an enlarged image view on
 * the UI thread. Each choice button sends a numbered message to MainClass with the requester's
 * jabber id, clears strJabberIDForDismissDialog, stops observing and dismisses. Observer
 * notifications are posted to displayHandler rather than touching views inside update.
 */
package com.CalraDor.collab8.CustomUI;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.Welnonex.collaboration.R;
import com.Connection.collaboration.LoginConnection;
import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.Pojo.PojoGetParticipantListUser;
import com.CalraDor.collab8.Utils.CollabUtility;
import com.javainterfaceClasses.PreviewListener;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Prompt for an incoming display or share request from another participant. It observes MainClass
 * for "CLOSE" and "NAMEUPDATE" notifications and stops observing when it is dismissed or the
 * countdown ends.
 */
public class CNotificationDialog extends Dialog implements View.OnClickListener, Observer, DialogInterface.OnDismissListener {
    private static final String Tag = "CNotificationDialog";
    /**
     * Caller name as passed in; shown in the labels, where only the text before its first "@" is
     * kept when there is more after it.
     */
    private String userCallerName = "";
    /**
     * Requester's jabber id; it is the target of every message this dialog sends and is parsed for
     * the mirror check.
     */
    private String userJabberId = "";
    /**
     * Presence sender of the first participant whose user name equals the caller name exactly,
     * with case counting; stays null when none matches.
     */
    String presenceFrom = null;
    Context dialogContext;
    MainClass mainObj;
    Button firstButton, secondButton, thirdButton, fourthButton;
    TextView callerNameText1, callerNameText2, callerNameLabel1, callerNameLabel2, countDownText;
    ImageView previewImage;
    Bitmap previewBitmap;
    ImageButton okButton;

    RelativeLayout mainLayout;
    private RelativeLayout rlimg_preview;
    ImageView zoomImage;
    BsyProgressBar progressBar;
    /**
     * Decides which of the first three buttons are shown and how they are labelled.
     */
    DisplayRequestType requestType;

    /**
     * The context should be an Activity, since the preview listener and the timer cast
     * mainObj.currentContext to Activity. LoginConnection.srvrServerAppVersion must parse as an
     * int. For the four GDARequest types, strJabberId needs an "@" followed by at least one
     * character, because deviceSplit[1] is read.
     */
    public CNotificationDialog(Context con, String strJabberId, String strUserName, DisplayRequestType type) {
        super(con);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_cdialog_common_new);
        dialogContext = getContext();
        mainObj = MainClass.getMainObj();
        // Makes this dialog's context the shared current context; the preview and timer callbacks
        // later use it to reach the UI thread.
        mainObj.currentContext = con;
        // Observation ends in onClick, in dismiss and when the countdown ends.
        mainObj.addObserver(this);
        // A bitmap tagged "SetPreview" goes to the button layout, and one tagged
        // "SetEnlargedPreview" goes to the enlarged view; any other tag is ignored.
        mainObj.setPreviewListener(new PreviewListener() {
            @Override
            public void onReceived(final Bitmap bitmap, String image) {
                if (image.equalsIgnoreCase("SetPreview")) {
                    ((Activity) mainObj.currentContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            previewBitmap = bitmap;
                            showRLDialog();
                            previewImage.setImageBitmap(bitmap);
                            mainObj.setUIChanged(true);
                        }
                    });
                } else if (image.equalsIgnoreCase("SetEnlargedPreview")) {
                    ((Activity) mainObj.currentContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Stored before showImagePreview runs, because that method reads
                            // previewBitmap for the zoom image.
                            previewBitmap = bitmap;
                            showImagePreview();
                            previewImage.setImageBitmap(bitmap);
                            mainObj.setUIChanged(true);
                        }
                    });
                }
            }
        });

        userCallerName = strUserName;
        userJabberId = strJabberId;
        requestType = type;

        // Copies the map values into a list so they can be scanned; the scan stops at the first
        // name match.
        ArrayList<PojoGetParticipantListUser> ListOfUsers = new ArrayList<PojoGetParticipantListUser>(mainObj.ListOfParticipants.values());
        for (PojoGetParticipantListUser Obj : ListOfUsers) {
            if (Obj.getUserName().equals(userCallerName)) {
                presenceFrom = Obj.getPresence().getFrom();
                break;
            }
        }

        if (presenceFrom != null) {
            String Suffix[] = presenceFrom.split("/");
        }

        mainLayout = (RelativeLayout) findViewById(R.id.l1);
        rlimg_preview = (RelativeLayout) findViewById(R.id.rl_image_preview);
        zoomImage = (ImageView) findViewById(R.id.img_zoom);
        progressBar = (BsyProgressBar) findViewById(R.id.bsyAdd);


        firstButton = (Button) findViewById(R.id.button1);
        secondButton = (Button) findViewById(R.id.button2);
        thirdButton = (Button) findViewById(R.id.button3);
        fourthButton = (Button) findViewById(R.id.button4);
        callerNameText1 = (TextView) findViewById(R.id.editText1);
        callerNameText2 = (TextView) findViewById(R.id.editText2);
        callerNameLabel1 = (TextView) findViewById(R.id.txtUserName);
        callerNameLabel2 = (TextView) findViewById(R.id.txtUserName2);
        previewImage = (ImageView) findViewById(R.id.img_preview);
        okButton = (ImageButton) findViewById(R.id.btnOk);
        countDownText = (TextView) findViewById(R.id.txtTimer);

        // With "alice@host" the label reads "[alice]"; with no "@" it shows the whole name.
        // "alice@" also splits to one element, so it shows "[alice@]".
        String split[] = userCallerName.split("@");

        if (split.length > 1) {
            callerNameText1.setText("[" + split[0] + "]");
        } else {
            callerNameText1.setText("[" + userCallerName + "]");
        }
        callerNameText2.setVisibility(View.VISIBLE);

        firstButton.setOnClickListener(this);
        secondButton.setOnClickListener(this);
        thirdButton.setOnClickListener(this);
        fourthButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        previewImage.setOnClickListener(this);
        // The fourth button appears only for server app version 21 or higher; "20" hides it and
        // "21" shows it.
        if (Integer.parseInt(LoginConnection.srvrServerAppVersion) < 21) {
            fourthButton.setVisibility(View.GONE);
        } else {
            fourthButton.setVisibility(View.VISIBLE);
        }



        // Splits on every "@", so deviceSplit[1] is the text between the first and second "@".
        String[] deviceSplit = strJabberId.split("@");

        // In each GDARequest branch, a mirror host shows the mirror icon and starts the countdown
        // with countDownListener. Any other host cancels a running countdown and hides the timer
        // text.
        if (requestType == DisplayRequestType.GDARequestShare) {
            if (deviceSplit[1].contains("IOSMIRRORNAME")) {
                previewImage.setImageResource(R.drawable.ic_new_mirror_icon);
                firstButton.setText(CollabUtility.getStringResource(dialogContext.getResources(), R.string.CNOTIFICATIONDIALOG_ALLOW_FULL));
                firstButton.setVisibility(View.VISIBLE);
                secondButton.setVisibility(View.GONE);
                thirdButton.setVisibility(View.VISIBLE);
                thirdButton.setText(CollabUtility.getStringResource(dialogContext.getResources(), R.string.LAYOUT_DIALOG_ALLOW_AUTO_POSITION_NEW));
                mainObj.initCountDown(countDownListener);
            } else {
                mainObj.cancelCountDown();
                countDownText.setVisibility(View.GONE);
                firstButton.setText(CollabUtility.getStringResource(dialogContext.getResources(), R.string.CNOTIFICATIONDIALOG_ALLOW_FULL));
                firstButton.setVisibility(View.VISIBLE);
                secondButton.setVisibility(View.GONE);
                thirdButton.setVisibility(View.VISIBLE);
                thirdButton.setText(CollabUtility.getStringResource(dialogContext.getResources(), R.string.LAYOUT_DIALOG_ALLOW_AUTO_POSITION_NEW));
            }
        }

        // Shows the first three buttons and keeps the texts the layout gives them.
        if (requestType == DisplayRequestType.GDARequestShareTwo) {
            if (deviceSplit[1].contains("IOSMIRRORNAME")) {
                firstButton.setVisibility(View.VISIBLE);
                previewImage.setImageResource(R.drawable.ic_new_mirror_icon);
                secondButton.setVisibility(View.VISIBLE);
                thirdButton.setVisibility(View.VISIBLE);
                mainObj.initCountDown(countDownListener);
            } else {
                mainObj.cancelCountDown();
                countDownText.setVisibility(View.GONE);
                firstButton.setVisibility(View.VISIBLE);
                secondButton.setVisibility(View.VISIBLE);
                thirdButton.setVisibility(View.VISIBLE);
            }
        }

        // Shows the first two buttons and hides the third.
        if (requestType == DisplayRequestType.GDARequestShareFull) {
            if (deviceSplit[1].contains("IOSMIRRORNAME")) {
                previewImage.setImageResource(R.drawable.ic_new_mirror_icon);
                firstButton.setVisibility(View.VISIBLE);
                secondButton.setVisibility(View.VISIBLE);
                thirdButton.setVisibility(View.GONE);
                mainObj.initCountDown(countDownListener);
            } else {
                mainObj.cancelCountDown();
                countDownText.setVisibility(View.GONE);
                firstButton.setVisibility(View.VISIBLE);
                secondButton.setVisibility(View.VISIBLE);
                thirdButton.setVisibility(View.GONE);
            }
        }

        // Leaves only the first button, relabelled as a plain allow.
        if (requestType == DisplayRequestType.GDARequestFull) {
            if (deviceSplit[1].contains("IOSMIRRORNAME")) {
                previewImage.setImageResource(R.drawable.ic_new_mirror_icon);
                firstButton.setVisibility(View.VISIBLE);
                firstButton.setText(CollabUtility.getStringResource(dialogContext.getResources(), R.string.LAYOUT_DIALOG_ALLOW));
                secondButton.setVisibility(View.GONE);
                thirdButton.setVisibility(View.GONE);
                mainObj.initCountDown(countDownListener);
            } else {
                mainObj.cancelCountDown();
                countDownText.setVisibility(View.GONE);
                firstButton.setVisibility(View.VISIBLE);
                firstButton.setText(CollabUtility.getStringResource(dialogContext.getResources(), R.string.LAYOUT_DIALOG_ALLOW));
                secondButton.setVisibility(View.GONE);
                thirdButton.setVisibility(View.GONE);
            }
        }

        // The GDAGrant branches check no host and neither start nor cancel the countdown, so the
        // timer text keeps the visibility it has in the layout. GDARequestShare2 matches no branch
        // and keeps the layout defaults.
        if (requestType == DisplayRequestType.GDAGrantShare) {
            firstButton.setVisibility(View.VISIBLE);
            firstButton.setText(CollabUtility.getStringResource(dialogContext.getResources(), R.string.CNOTIFICATIONDIALOG_ALLOW_FULL));
            thirdButton.setVisibility(View.VISIBLE);
            thirdButton.setText(CollabUtility.getStringResource(dialogContext.getResources(), R.string.LAYOUT_DIALOG_ALLOW_AUTO_POSITION_NEW));
            secondButton.setVisibility(View.GONE);
        }

        if (requestType == DisplayRequestType.GDAGrantShareTwo) {
            firstButton.setVisibility(View.VISIBLE);
            secondButton.setVisibility(View.VISIBLE);
            thirdButton.setVisibility(View.VISIBLE);
        }

        if (requestType == DisplayRequestType.GDAGrantShareFull) {
            firstButton.setVisibility(View.VISIBLE);
            thirdButton.setVisibility(View.VISIBLE);
            firstButton.setText(CollabUtility.getStringResource(dialogContext.getResources(), R.string.CNOTIFICATIONDIALOG_ALLOW_FULL));
            thirdButton.setText(CollabUtility.getStringResource(dialogContext.getResources(), R.string.LAYOUT_DIALOG_ALLOW_AUTO_POSITION_NEW));
            secondButton.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the progress bar started by a preview tap, shows the enlarged area with previewBitmap
     * and hides the button layout. It posts 1001, so the label set below is later replaced by the
     * name before "@" when there is one.
     */
    private void showImagePreview() {
        progressBar.setVisibility(View.GONE);
        rlimg_preview.setVisibility(View.VISIBLE);
        displayHandler.sendEmptyMessage(1001);
        String userRequestingTxt = CollabUtility.getStringResource(dialogContext.getResources(), R.string.CNOTIFICATIONDIALOG_CALLERUSERNAME_REQUESTING_FOR_DISPLAY);
        callerNameLabel1.setText("[" +  userCallerName  + "]");
        callerNameLabel2.setVisibility(View.VISIBLE);
        zoomImage.setImageBitmap(previewBitmap);
        mainLayout.setVisibility(View.GONE);
    }

    /**
     * Returns to the button layout and hides the enlarged area.
     */
    private void showRLDialog() {
        mainLayout.setVisibility(View.VISIBLE);
        rlimg_preview.setVisibility(View.GONE);
    }

    // 1000: close request, 1001: refresh the caller name labels
    Handler displayHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 1000:
                    updateDisplayDialog();
                    break;
                case 1001:
                    String userRequestingTxt = CollabUtility.getStringResource(dialogContext.getResources(), R.string.CNOTIFICATIONDIALOG_CALLERUSERNAME_REQUESTING_FOR_DISPLAY);
                    // Without an "@", spli[0] is the whole name, so both branches then show the
                    // same text.
                    String[] spli = userCallerName.split("@");
                    if (spli.length > 1) {
                        callerNameText1.setText("[" + spli[0] + "]");
                        callerNameText2.setVisibility(View.VISIBLE);
                        callerNameLabel1.setText("[" +  spli[0] + "]");
                    } else {
                        callerNameText1.setText("[" +  spli[0] + "]");
                        callerNameText2.setVisibility(View.VISIBLE);
                        callerNameLabel1.setText("[" +  userCallerName +  "]");
                    }
                    callerNameLabel2.setVisibility(View.VISIBLE);
                    break;
            }
            super.handleMessage(message);
        }

        private void updateDisplayDialog() {

        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button1:
                mainObj.strJabberIDForDismissDialog = "";
                mainObj.sendMessage(5, dialogContext, userJabberId);
                mainObj.deleteObserver(this);
                dismiss();
                break;

            case R.id.button2:
                mainObj.strJabberIDForDismissDialog = "";
                mainObj.sendMessage(6, dialogContext, userJabberId);
                mainObj.deleteObserver(this);
                dismiss();
                break;

            case R.id.button3:
                mainObj.strJabberIDForDismissDialog = "";
                mainObj.sendMessage(7, dialogContext, userJabberId);
                mainObj.deleteObserver(this);
                dismiss();
                break;

            case R.id.button4:
                mainObj.strJabberIDForDismissDialog = "";
                mainObj.sendMessage(8, dialogContext, userJabberId);
                mainObj.deleteObserver(this);
                dismiss();
                break;

            case R.id.btnOk:
                mainObj.strJabberIDForDismissDialog = "";
                mainObj.deleteObserver(this);
                dismiss();
                break;
            // The progress bar stays visible until a "SetEnlargedPreview" bitmap hides it, or
            // until the timer below fires after 7000 ms.
            case R.id.img_preview:
                progressBar.setVisibility(View.VISIBLE);
                final Timer timer = new Timer();
                // hide the progress bar again after 7 seconds
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        ((Activity) mainObj.currentContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (progressBar != null) {
                                    progressBar.setVisibility(View.GONE);
                                }
                            }
                        });
                        // Cancels the timer after its single run so its background thread ends.
                        timer.cancel();
                    }
                }, 1000 * 7);
                String enlargedScreenPreviewRequest = "";
                // From server app version 40, the nickname in From is hex-encoded with
                // convertStringToHex; older servers get it as is. Both forms append "@" and the
                // location IP.
                if (Integer.parseInt(LoginConnection.srvrServerAppVersion) >= 40) {
                    enlargedScreenPreviewRequest =
                            "<Request><From>" + MainClass.convertStringToHex(mainObj.appVariable.user_Nick_Name) + "@" + mainObj.appVariable.mstrLocationIp + "</From>" +
                                    "<To>" + userJabberId + "</To><Mediator>viaadmin</Mediator><Subject>GetEnlargedPreview</Subject><Body></Body>" +
                                    "<Type></Type><Data></Data></Request>";
                } else {
                    enlargedScreenPreviewRequest =
                            "<Request><From>" + mainObj.appVariable.user_Nick_Name + "@" + mainObj.appVariable.mstrLocationIp + "</From>" +
                                    "<To>" + userJabberId + "</To><Mediator>viaadmin</Mediator><Subject>GetEnlargedPreview</Subject><Body></Body>" +
                                    "<Type></Type><Data></Data></Request>";
                }
                // Code 14 sends the request string built above to the requester named in To.
                mainObj.sendMessage(14, enlargedScreenPreviewRequest);
                break;
        }
    }

    /**
     * The countdown shows each tick as "[n]", so 5 becomes "[5]". When it ends, the dialog stops
     * observing but stays on screen.
     */
    MainClass.IUpdateUI countDownListener = new MainClass.IUpdateUI() {
        @Override
        public void onEnd() {
            mainObj.deleteObserver(CNotificationDialog.this);
        }

        @Override
        public void updateTextOnTick(int number) {
            String text = "[" + number + "]";
            countDownText.setText(String.valueOf(text));
        }
    };

    @Override
    public void setOnDismissListener(@Nullable OnDismissListener listener) {
        super.setOnDismissListener(listener);
        if (mainObj.getUserListUpdate() != null) {
            mainObj.getUserListUpdate().onListUpdate();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (mainObj != null) {
            mainObj.deleteObserver(this);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (mainObj != null) {
            mainObj.cancelCountDown();
            mainObj.strJabberIDForDismissDialog = "";
        }
    }

    /**
     * getValue returns the number given to each constant, from 1 to 8.
     */
    public enum DisplayRequestType {
        GDARequestShare(1), GDARequestShareTwo(2), GDARequestFull(3), GDAGrantShare(4), GDAGrantShareTwo(5), GDAGrantShareFull(6), GDARequestShareFull(7), GDARequestShare2(8);
        private int value;

        DisplayRequestType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    @Override
    public void update(Observable observable, Object o) {
        if (o.equals("CLOSE")) {
            displayHandler.sendEmptyMessage(1000);
        }
        if (o.equals("NAMEUPDATE")) {
            displayHandler.sendEmptyMessage(1001);
        }
    }
}
