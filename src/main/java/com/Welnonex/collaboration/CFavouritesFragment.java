/*
 * Shows a fixed layout inflated from fragment_cfavourites; it keeps no state and sets no
 * listeners.
 */
package com.Welnonex.collaboration;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class CFavouritesFragment extends Fragment {


    public CFavouritesFragment() {
        // Required empty public constructor
    }


    /**
     * The attach flag is false, so the container supplies only layout parameters.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_cfavourites, container, false);
    }

}
