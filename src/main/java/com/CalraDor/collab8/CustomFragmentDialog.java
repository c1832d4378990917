/*
 * A dialog fragment that builds one of several ready-made progress dialogs, chosen by a type enum.
 * The type is saved in the fragment arguments and read back in onCreate, and onCreateDialog
 * switches on it. For DialogSource, the caller supplies the dialog through setDialog before the
 * fragment is shown.
 */
package com.CalraDor.collab8;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.os.Bundle;

import com.Welnonex.collaboration.R;
import com.CalraDor.collab8.Utils.CollabUtility;

public class CustomFragmentDialog extends DialogFragment {
    ShowDialType dialType;
    /**
     * Each value picks a branch in onCreateDialog. Message builds nothing, and the method returns
     * null for it.
     */
    public enum ShowDialType{
        PleaseWait,Theme,Loading,LoadingPleasWait,Message,DialogSource
    }
    /**
     * Kept only in this field and not in the arguments, so it must be set again through setDialog
     * whenever the fragment instance is new.
     */
    Dialog sourceDialog;
    /** The constructor Android calls when it makes the fragment again; the type is in its arguments. */
    public CustomFragmentDialog(){
    }
    /**
     * Storing the type in a Bundle under "dialType" lets onCreate restore it on any instance,
     * including one made through the no-argument constructor.
     */
    public CustomFragmentDialog(ShowDialType type){
        this.dialType = type;
        Bundle arguments = new Bundle();
        arguments.putSerializable("dialType", type);
        setArguments(arguments);
        MainClass.getMainObj();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This needs arguments that hold "dialType". Without them getArguments() returns null and
        // this line throws, and a null type would also throw in the switch below.
        dialType = (ShowDialType) getArguments().getSerializable("dialType");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        switch (dialType)
        {
            case PleaseWait:
                // PleaseWait is a spinner with a message that cannot be cancelled by Back or by an
                // outside touch. Theme and Loading can be cancelled both ways.
                ProgressDialog pleasWaitDial = new ProgressDialog(getActivity(), getTheme());
                pleasWaitDial.setMessage(CollabUtility.getStringResource(getActivity().getResources(),R.string.SHOWDIAL_PLEASE_WAIT_MESSAGE));
                pleasWaitDial.setIndeterminate(true);
                pleasWaitDial.setCancelable(false);
                pleasWaitDial.setCanceledOnTouchOutside(false);
                pleasWaitDial.setOwnerActivity(getActivity());
                pleasWaitDial.setProgressStyle(ProgressDialog.STYLE_SPINNER);
               return pleasWaitDial;
            case Theme:
                ProgressDialog pdial = new ProgressDialog(getActivity(), getTheme());
                pdial.setIndeterminate(true);
                pdial.setCancelable(true);
                pdial.setCanceledOnTouchOutside(true);
                pdial.setOwnerActivity(getActivity());
                pdial.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                return pdial;
            case Loading:
                ProgressDialog pdialver = new ProgressDialog(getActivity(), getTheme());
                pdialver.setMessage(CollabUtility.getStringResource(getActivity().getResources(),R.string.SHOWDIAL_LOADING_MESSAGE));
                pdialver.setIndeterminate(true);
                pdialver.setCancelable(true);
                pdialver.setCanceledOnTouchOutside(true);
                pdialver.setOwnerActivity(getActivity());
                pdialver.setProgressStyle(ProgressDialog.STYLE_SPINNER);
               return pdialver;
            case LoadingPleasWait:
                // LoadingPleasWait uses the Showdial subclass built with argument 0, with a
                // message, and can be cancelled.
                ProgressDialog pdial2 = new Showdial(getActivity(), 0);
                pdial2.setMessage(CollabUtility.getStringResource(getActivity().getResources(),R.string.LOADING_PLEASE_WAIT));
                pdial2.setCancelable(true);
              return pdial2;
            case Message:
                break;
            case DialogSource:
              return sourceDialog;
        }
        return null;
    }

    /**
     * Sets the dialog that onCreateDialog returns for DialogSource.
     */
    public void setDialog(Dialog dial){
        sourceDialog= dial;
    }
}
