/*
 * Shows a Google sign-in screen that makes itself the current fragment in the shared MainClass
 * object once its view is created. Its back arrow returns to the feature view. Its sign-in button
 * opens the Google Drive activity only when blockedForDND returns false and both the accounts and
 * external-storage permissions are already granted. Arguments passed to newInstance are read back
 * into mParam1 and mParam2 in onCreate.
 */
package com.Welnonex.collaboration;

import android.Manifest;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.CalraDor.collab8.MainClass;
import com.google.android.gms.common.SignInButton;

/**
 * Use the {@link Fragment_GoogleSignIn#newInstance} factory method to
 * create an instance of this fragment.
 */
public class Fragment_GoogleSignIn extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Set when the fragment is constructed and fetched again in onCreateView, so the view logic
     * uses the instance current at that time.
     */
    MainClass mainObj = MainClass.getMainObj();
    private String mParam1;
    private String mParam2;
    private ImageView ivBack;

    public Fragment_GoogleSignIn() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment Fragment_GoogleSignIn.
     */
    public static Fragment_GoogleSignIn newInstance(String param1, String param2) {
        Fragment_GoogleSignIn fragment = new Fragment_GoogleSignIn();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        // Arguments set through setArguments survive the system recreating the fragment, unlike
        // constructor parameters.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is null when the fragment was built with the empty constructor instead of
        // newInstance, which leaves both parameters null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View output = inflater.inflate(R.layout.fragment_google_sign_in, container, false);
        mainObj = MainClass.getMainObj();
        mainObj.currentContext = getActivity();
        mainObj.chkcurrentActivity = getActivity();
        // The previous fragment must be saved before currentFragment is overwritten, or the
        // earlier reference is lost.
        mainObj.prev_fragment = mainObj.currentFragment;
        mainObj.currentFragment = this;
        mainObj.chkcurrentActivity = getActivity();
        SignInButton mGoogleBtn = (SignInButton) output.findViewById(R.id.sign_in_button);
        ivBack = (ImageView) output.findViewById(R.id.arrowlogo);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mainObj.setFeatureFragmentView(mainObj.currentContext);
            }
        });
        mGoogleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!mainObj.blockedForDND()) {
                    // Despite its name, this holds the GET_ACCOUNTS check; the next line holds the
                    // storage check.
                    int readStoragePermission = ContextCompat.checkSelfPermission(mainObj.currentContext, Manifest.permission.GET_ACCOUNTS);
                    int writeStoragePermission = ContextCompat.checkSelfPermission(mainObj.currentContext, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    // If either permission is missing the click does nothing; no permission
                    // request is made here.
                    if ((readStoragePermission == PackageManager.PERMISSION_GRANTED) && (writeStoragePermission == PackageManager.PERMISSION_GRANTED)) {
                        mainObj.showGoogleDriveActivity(mainObj.currentContext);
                    }
                }
            }
        });
        return output;
    }


}
