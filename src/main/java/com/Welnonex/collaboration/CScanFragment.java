/*
 * Shows the fragment_cscan layout and adds no state or other behavior of its own.
 */
package com.Welnonex.collaboration;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class CScanFragment extends Fragment {



    /**
     * Empty public constructor, which the framework uses to re-create the fragment.
     */
    public CScanFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_cscan, container, false);
    }

}
