/*
 * Supplies a fragment that only inflates the fragment_cspaces layout into its container, without
 * attaching it, and holds no other logic.
 */
package com.Welnonex.collaboration;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class CSpacesFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_cspaces, container, false);
	}
}
