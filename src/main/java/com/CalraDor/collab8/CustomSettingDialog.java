/*
 * A full-screen, transparent settings overlay that offers a button to clear the saved room-name
 * history. Closing it by the X button or by touching the two outer layouts dismisses the fragment
 * found under the tag "appsetting". The clear button opens a CommonDialogClass confirmation with
 * key CLEAR_SETTING. When that is confirmed and this object is registered as an Observer, update
 * receives "ClearRLMSetting" and posts message 1001 to the handler. The handler then clears the
 * search field through the callback and deletes the history from Mydb.
 */
package com.CalraDor.collab8;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.Welnonex.collaboration.CGetRoomNameFragment;
import com.Welnonex.collaboration.R;
import com.CalraDor.collab8.Utils.CollabUtility;
import com.database.Mydb;

import java.util.Observable;
import java.util.Observer;

public class CustomSettingDialog extends DialogFragment implements Observer {
    ImageView closeButton;
    MainClass mainObj;
    RelativeLayout disableLayout,spaceLayout;
    Button clearDbButton;
    Mydb database;

    /**
     * The callback from the room-name screen used to empty its search field. It is null when the
     * fragment is built with the no-argument constructor, and message 1001 calls it.
     */
    CGetRoomNameFragment.ClearSearchText clearSearchText;
    public CustomSettingDialog(){
    }

    public CustomSettingDialog(CGetRoomNameFragment.ClearSearchText clearSearchText){
        this.clearSearchText=clearSearchText;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The window only exists after the dialog has been created, so the animation style is set
        // here rather than in onCreate.
        getDialog().getWindow().getAttributes().windowAnimations = R.style.SettingDialogAnimation;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // setStyle is called before super.onCreateDialog so that the full-screen theme is applied
        // to the Dialog being built.
        setStyle(DialogFragment.STYLE_NORMAL,R.style.FullScreenDialog);
        return super.onCreateDialog(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,Bundle savedInstanceState) {
        View view =inflater.inflate(R.layout.fragment_setting_dialog,container,false);
        mainObj = MainClass.getMainObj();
        // The database helper is built from the shared context each time the view is created, and
        // the handler later uses it.
        database= new Mydb(mainObj.currentContext);
     closeButton=view.findViewById(R.id.closebtn);
     clearDbButton=view.findViewById(R.id.btn_db_clr);
     disableLayout=view.findViewById(R.id.disable_layout);
     spaceLayout=view.findViewById(R.id.spacelayout);
        // Full size, transparent background and no dimming make the dialog look like an overlay,
        // not a floating box.
        Window window = getDialog().getWindow();
       getDialog().setCanceledOnTouchOutside(false);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
     closeButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
             // The fragment is found by the tag "appsetting", so it closes only when it was shown
             // under that tag.
             Fragment fragment=getFragmentManager().findFragmentByTag("appsetting");
             if(fragment!=null){
                 CustomSettingDialog dialog=(CustomSettingDialog)fragment;
                 dialog.dismiss();
             }

         }
     });
     // Any touch on the outer layouts dismisses the dialog. Returning false leaves the event
     // unconsumed.
     disableLayout.setOnTouchListener(new View.OnTouchListener() {
         @Override
         public boolean onTouch(View view, MotionEvent motionEvent) {
             Fragment fragment=getFragmentManager().findFragmentByTag("appsetting");
             if(fragment!=null){
                 CustomSettingDialog dialog=(CustomSettingDialog)fragment;
                 dialog.dismiss();
             }
             return false;
         }
     });
        spaceLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                Fragment fragment=getFragmentManager().findFragmentByTag("appsetting");
                if(fragment!=null){
                    CustomSettingDialog dialog=(CustomSettingDialog)fragment;
                    dialog.dismiss();
                }
                return false;
            }
        });
     clearDbButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
             // Confirming this dialog leads to the ClearRLMSetting event that update handles.
             mainObj.openDialogForCommonFunction(CollabUtility.getResourceString(getActivity(), R.string.CLEAR_SETTING_DIALOG_TXT), "CLEAR_SETTING");
         }
     });
        return view;
    }
    /**
     * The no-argument Handler is bound to the looper of the thread that builds this fragment. Work
     * posted from update therefore runs on that thread whatever thread notifies the observer.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // 1001: clear the stored room name history
            if(msg.what==1001){
                clearSearchText.clearSearchTextField();
                database.deleteRoomNameHistory();
            }
        }
    };

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);



    }

    @Override
    public void update(Observable observable, Object o) {
        // The argument is compared by its toString(), so a null argument would throw here.
        if(o.toString().equals("ClearRLMSetting")){
            handler.sendEmptyMessage(1001);
        }
    }
}
