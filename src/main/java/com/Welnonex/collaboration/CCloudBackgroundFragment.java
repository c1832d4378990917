/*
 * Fragment that shows the cloud dialog layout inside a CParticipantListActivity2 host and
 * registers itself as MainClass's current fragment. onCreate keeps the screen on and adjusts the
 * host layout. Each resume either schedules the cloud option dialog and shows the header, or, when
 * blocked for do-not-disturb, only flags the UI as changed.
 */
package com.Welnonex.collaboration;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.CalraDor.collab8.MainClass;

import java.util.Observable;
import java.util.Observer;

public class CCloudBackgroundFragment extends Fragment implements Observer
{
    MainClass mainObj;
    /**
     * The host activity must be a CParticipantListActivity2, or the cast fails.
     */
    private void layoutBelow()
    {
        @SuppressWarnings("unused")
        Fragment fragment = getFragmentManager().findFragmentById(R.id.container);
               ((CParticipantListActivity2)getActivity()).setLayoutBelowForVMD();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mainObj = MainClass.getMainObj();
        // The fragment that was current is kept in prev_fragment before this one replaces it.
        mainObj.prev_fragment = mainObj.currentFragment;
        mainObj.currentFragment = this;
        layoutBelow();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.cloud_dialog, container,false);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 100);
    }

    @Override
    public void onResume() {
        super.onResume();
        mainObj = MainClass.getMainObj();
        if (!mainObj.blockedForDND()) {
            mainObj.cloudFilesVisibilityCheck =true;
            // The dialog opens 300 ms later and reads cloudFilesVisibilityCheck when it runs, not
            // when it is posted.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mainObj.showCloudOptionDialog(mainObj.currentContext, mainObj.cloudFilesVisibilityCheck);
                }
            }, 300);
            ((CParticipantListActivity2)getActivity()).showHeader();
        } else {
            mainObj.setUIChanged(true);
        }
    }

    @Override
    public void update(Observable o, Object arg) {

    }
}
