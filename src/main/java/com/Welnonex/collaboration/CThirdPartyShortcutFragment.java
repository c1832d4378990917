/*
 * Shows a grid of third-party apps with one open button that starts or stops sharing the selected
 * app, with state shared through the MainClass singleton. The fragment stores itself and its
 * activity in MainClass, registers as its observer, and turns each event string it receives into
 * an integer message for its Handler. The Handler applies those codes on the main looper to
 * enable, disable or recolour the open button and to refresh the grid. The button's click path
 * depends on the user type, the current moderator and the tpaOnOffStatus and tpaSelfCLickedStatus
 * flags. Those flags also decide, when the fragment's view or the fragment itself is created or
 * destroyed, whether the selected app survives.
 */
package com.Welnonex.collaboration;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.Adapter.CCustomThirdPartyAppAdapter;
import com.CalraDor.collab8.AppVariables;
import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.Showdial;
import com.CalraDor.collab8.Utils.CollabUtility;
import com.javainterfaceClasses.PreviewListener;

import java.io.File;
import java.util.Observable;
import java.util.Observer;

public class CThirdPartyShortcutFragment extends Fragment implements
        View.OnClickListener, Observer {

    /**
     * Runs on the shared thread pool only when the app list is empty, showing a loading dialog for
     * the length of the task.
     */
    public class AsyncThirdPartyItemFetch extends AsyncTask<Void, File, Void> {

        @Override
        protected Void doInBackground(Void... params) {

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Hides the dialog only if it is still up, since onStop, onDestroy or a
            // THIRDPARTYLISTUPDATE event may already have dismissed it.
            if (mainClass.getShowDial() != null && mainClass.getShowDial().isShowing()) {
                mainClass.hideShowDial();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The new dialog is stored in MainClass, so later checks in this class read that
            // shared instance rather than a local one.
            Showdial dialog = new Showdial(getActivity(), 0);
            MainClass.getMainObj().setShowDial(dialog);
            MainClass.getMainObj()
                    .getShowDial()
                    .setMessage(
                            CollabUtility.getResourceString(getActivity(), R.string.LOADING_PLEASE_WAIT));
            if (MainClass.getMainObj().getShowDial() != null) {
                MainClass.getMainObj().getShowDial().show();
            }

        }

    }

    /**
     * Set in onCreate; the view fields below stay null until onCreateView, so Handler cases that
     * touch openButton assume the view exists.
     */
    MainClass mainClass;
    GridView gridView;
    ImageView arrowLogo;
    CCustomThirdPartyAppAdapter appAdapter;
    Button openButton;

    /**
     * Requires the host activity to be a CParticipantListActivity2, or the cast throws
     * ClassCastException.
     */
    private void layoutBelow() {
        FragmentManager fm = getFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.container);
        ((CParticipantListActivity2) getActivity()).setLayoutBelowForVMD();

    }

    /**
     * Dims the button to half opacity and blocks clicks; used while a share is running.
     */
    private void setButtonDisalbe(){
        openButton.setAlpha(.5f);
        openButton.setClickable(false);
        openButton.setEnabled(false);
    }

    private void setButtonEnable(){
        // Clearing the self-click flag here means the next non-presentation click takes the start
        // branch again.
        mainClass.tpaSelfCLickedStatus=false;
        // Queues the grey look as well as setting it directly below, so the grey look is applied
        // again after any pending colour message.
        handler.sendEmptyMessage(2024);
        openButton.setAlpha(1f);
        openButton.setClickable(true);
        openButton.setEnabled(true);
        openButton.setTextColor(ContextCompat.getColor(mainClass.currentContext, R.color.newLightGray));
        openButton.setBackground(mainClass.currentContext.getResources().getDrawable(R.drawable.edittext_border_change_white));
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only flags the UI as changed after re-reading orientation; the fragment itself is not
        // rebuilt here.
        mainClass.setOrientation(mainClass.currentContext);

        mainClass.setUIChanged(true);

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while the activity hosting this fragment is in front.
        getActivity().getWindow()
                .addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        mainClass = MainClass.getMainObj();
        mainClass.currentContext = getActivity();
        mainClass.chkcurrentActivity = getActivity();
        // The outgoing fragment is saved before this one replaces it as MainClass's current
        // fragment.
        mainClass.prev_fragment = mainClass.currentFragment;
        mainClass.currentFragment = this;
        // Must be matched by deleteObserver in onDestroy, or the singleton keeps notifying a dead
        // fragment.
        mainClass.addObserver(this);
        layoutBelow();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_cthirdpartyinput,
                container, false);
        mainClass.application_name = getActivity().getResources().getString(
                R.string.app_name);
        mainClass.fragTag = "thirdParty";
        // While this user's own share is active, the selected app is kept; otherwise each new view
        // starts with nothing selected.
        if(!mainClass.tpaSelfCLickedStatus){
            mainClass.tpaItemSelectedPosition.clear();
        }
        gridView = (GridView) view.findViewById(R.id.gridThirdPartyAppFeature);
        arrowLogo = (ImageView) view.findViewById(R.id.arrowlogo);
        openButton = (Button) view.findViewById(R.id.btn_tpa_open);


        // Leaves for the feature view, resetting chkForImageLoaded first so that screen reloads
        // its images.
        arrowLogo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mainClass.chkForImageLoaded = false;
                mainClass.setFeatureFragmentView(mainClass.currentContext);
            }
        });

        openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String str=mainClass.strTpaName;
                new StringBuilder().append(" strTPANAME ").append(str);

                // An empty name means no app is selected; strTpaName must not be null or equals
                // throws.
                if (!mainClass.strTpaName.equals("")) {
                    if(mainClass.appVariable.userType== AppVariables.UserType.PRESENTATION_USER){
                        // With no current moderator, a presentation user starts the app at once
                        // and message 2021 disables the button.
                        if(mainClass.moderatorInfo.getCurrentModerator().toString().equals("")){
                            mainClass.startTPA();
                            handler.sendEmptyMessage(2021);
                        }else{
                            // With a moderator present, a first click only marks the self-click
                            // and announces PRESENTREQUESTSENT; a click while sharing stops it and
                            // resets the button.
                            if(!mainClass.tpaOnOffStatus){
                                mainClass.tpaSelfCLickedStatus=true;
                                mainClass.notifyObserver("PRESENTREQUESTSENT");
                            }
                            else {
                                mainClass.stopTPA();
                                setButtonEnable();
                                mainClass.notifyObserver("ENCODERSETTING");
                            }
                        }
                    }else {

                        // Other users toggle on tpaSelfCLickedStatus: a first click sends code 10
                        // with the app name and marks presence as presenting, a second sends code
                        // 17 and undoes all of that.
                        if(!mainClass.tpaSelfCLickedStatus) {
                            mainClass.tpaSelfCLickedStatus = true;
                            mainClass.sendMessage(10, mainClass.strTpaName);

                            mainClass.setPresencePresenting(mainClass.displayCount);

                            mainClass.notifyObserver("STARTDISPLAYFROMTPA");
                        } else {
                            mainClass.tpaItemSelectedPosition.clear();
                            mainClass.tpaSelfCLickedStatus=false;
                            mainClass.sendMessage(17, mainClass.strTpaName);
                            mainClass.setPresenceNotPresenting();
                            mainClass.notifyObserver("STOPDISPLAYFROMTPA");

                            // The name is cleared only after the stop notifications, so observers
                            // of STOPDISPLAYFROMTPA still read the app that was shared.
                            mainClass.strTpaName = "";
                            mainClass.notifyObserver("ENCODERSETTING");
                        }
                    }
                } else
                {
                    CollabUtility.showThreadFreeToastLong(mainClass.currentContext, "Please select third party app to open.");
                }
            }
        });

        appAdapter=new CCustomThirdPartyAppAdapter(getActivity());
        gridView.setAdapter(appAdapter);

        // Skips the fetch when the list is already filled, so no loading dialog appears on later
        // visits.
        if (mainClass.thirdPartyFeatureList.size() <= 0) {
            AsyncThirdPartyItemFetch async = new AsyncThirdPartyItemFetch();
            async.executeOnExecutor(CollabUtility.getThreadPoolExecutor());
        }

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mainClass.deleteObserver(this);
        // Message 2019 is queued only when a dialog was actually dismissed.
        if (MainClass.getMainObj().getShowDial() != null
                && MainClass.getMainObj().getShowDial().isShowing()) {
            MainClass.getMainObj().getShowDial().dismiss();
            handler.sendEmptyMessage(2019);
        }
        // As in onCreateView, an active self-started share keeps its selection and name when the
        // fragment goes away.
        if(!mainClass.tpaSelfCLickedStatus) {
            mainClass.tpaItemSelectedPosition.clear();
            mainClass.strTpaName = "";
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mainClass.currentContext = getActivity();

        // Replaces MainClass's preview listener with one that ignores received bitmaps while this
        // screen is shown.
        mainClass.setPreviewListener(new PreviewListener() {

            @Override
            public void onReceived(Bitmap bmp, String selfID) {


            }
        });

        // Syncs the button with the share state: disabled (2021) while a third-party app is on,
        // otherwise enabled and grey (2022).
        handler.sendEmptyMessage(mainClass.tpaOnOffStatus?2021:2022);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (MainClass.getMainObj().getShowDial() != null
                && MainClass.getMainObj().getShowDial().isShowing()) {
            MainClass.getMainObj().getShowDial().dismiss();
            handler.sendEmptyMessage(2019);
        }
    }

    @Override
    public void update(Observable observable, Object data) {

        // Messages 1000 and 1001 are queued for every event, before the event-specific message.
        handler.sendEmptyMessage(1000);

        handler.sendEmptyMessage(1001);
        if (data.equals("BUTTONCOLORCHANGE")) {
            handler.sendEmptyMessage(2023);
        }else if(data.equals("BUTTONCOLORDISABLE")){
            handler.sendEmptyMessage(2024);
        }
        else if (data.equals("FullScreen")) {

            handler.sendEmptyMessage(1001);
        } else if (data.equals("7|Full Screen")) {

            handler.sendEmptyMessage(1002);
        } else if (data.equals("FULL") || data.equals("NOTFULL")) {

            handler.sendEmptyMessage(1001);
        } else if (data.equals("MEDIAPLAYING")) {
            handler.sendEmptyMessage(1002);
        } else if (data.equals("Present")) {
            mainClass.mbDisplayMe = true;
            handler
                    .sendEmptyMessage(1004);
        } else if (data.equals("PresentStop")) {

            handler.sendEmptyMessage(1002);
        } else if (data.equals("ConditionNine")) {

            handler.sendEmptyMessage(1005);

        } else if (data.equals("PRESENTREQUESTCOME")) {

            handler.sendEmptyMessage(1007);
        } else if(data.equals("CSKYDRIVEACTIVITYISVISIBLE")){

        } else if (data.equals(MainClass.DND_EVENT.NonDNDModeratorUpdate.getName())) {
            handler.sendEmptyMessage(MainClass.DND_EVENT.NonDNDModeratorUpdate.getValue());

        } else if (data.equals(MainClass.DND_EVENT.DNDModeratorUpdate.getName())) {
            handler.sendEmptyMessage(MainClass.DND_EVENT.DNDModeratorUpdate.getValue());

        } else if (data.equals(MainClass.DND_EVENT.UpdateDNDButton.getName())) {
            handler.sendEmptyMessage(MainClass.DND_EVENT.UpdateDNDButton.getValue());

        } else if (data.equals(MainClass.DND_EVENT.SetDNDAdmin.getName())) {
            handler.sendEmptyMessage(MainClass.DND_EVENT.SetDNDAdmin.getValue());

        } else if (data.equals(MainClass.DND_EVENT.UnSetDNDAdmin.getName())) {
            handler.sendEmptyMessage(MainClass.DND_EVENT.UnSetDNDAdmin.getValue());

        }else if (data.equals("THIRDPARTYLISTUPDATE")) {
            // Dismisses any loading dialog, then 2019 re-syncs the button and redraws the grid
            // with the new list.
            if(mainClass.getShowDial() != null
                    && MainClass.getMainObj().getShowDial().isShowing()) {
                MainClass.getMainObj().getShowDial().dismiss();
            }
            handler.sendEmptyMessage(2019);
        }


        // Marks the UI changed after every event, including ones that match no branch.
        mainClass.setUIChanged(true);
    }

    /**
     * Created with no looper, so messages run on the looper of the thread that constructs the
     * fragment.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Third party list updated: refresh button state and grid
                case 2019:{
                    // The button update is queued rather than run, so it takes effect after the
                    // grid refresh on the next line.
                    handler.sendEmptyMessage(mainClass.tpaOnOffStatus?2021:2022);
                    appAdapter.notifyDataSetChanged();
                }

                break;
                case 2020: {
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            new Handler().postDelayed(new Runnable() {


                                @Override
                                public void run() {
                                    MainClass.getMainObj().getShowDial();
                                }
                            }, 500);
                        }
                    });
                    // Like 2021, this disables the open button.
                    setButtonDisalbe();
                }
                break;
                case 2021: {
                    setButtonDisalbe();

                }
                break;
                case 2022: {
                    setButtonEnable();
                }
                break;
                // Green text and selected border show that an app is chosen; the enabled state is
                // not changed.
                case 2023:
                    openButton.setTextColor(ContextCompat.getColor(mainClass.currentContext, R.color.newGreen));
                    openButton.setBackground(mainClass.currentContext.getResources().getDrawable(R.drawable.tpa_border_selected));
                    break;
                // Restores the grey text and white-border look without changing whether the button
                // is enabled.
                case 2024: {
                    openButton
                            .setTextColor(ContextCompat.getColor(mainClass.currentContext, R.color.newLightGray));
                    openButton.setBackground(mainClass.currentContext.getResources().getDrawable(R.drawable.edittext_border_change_white));


                }
                break;

            }
            // Runs for every message, including codes with no case above.
            mainClass.setUIChanged(true);

            super.handleMessage(msg);
        }
    };


}
