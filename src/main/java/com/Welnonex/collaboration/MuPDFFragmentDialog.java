package com.Welnonex.collaboration;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.CalraDor.collab8.MainClass;

/**
 * The PDF viewer of MuPDFFragment as a DialogFragment, for a PDF opened over the room display. It
 * takes the same arguments ("Filepath", "Filename"). While it is the current fragment, presenting
 * the phone's screen is refused; when it goes away the fragment before it is current again.
 */
public class MuPDFFragmentDialog extends DialogFragment {
    MainClass mainClass;
    private MuPDFFragment.PageViewer pageViewer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainClass = MainClass.getMainObj();
        mainClass.prev_fragment = mainClass.currentFragment;
        mainClass.currentFragment = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.mupdf_fragment, container, false);
        pageViewer = new MuPDFFragment.PageViewer(rootView, getArguments());
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        mainClass.setUIChanged(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        pageViewer.close();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mainClass.currentFragment == this) {
            mainClass.currentFragment = mainClass.prev_fragment;
        }
    }
}
