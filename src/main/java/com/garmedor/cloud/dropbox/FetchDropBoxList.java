/*
 * Lists the direct children of one Dropbox folder in the background, leaving out deleted entries
 * and media info. onPreExecute shows a loading dialog stored in MainClass, and doInBackground runs
 * the list request. onPostExecute hides the dialog and marks the UI changed only when the
 * container fragment is the Dropbox fragment, then passes the result or the error to the Callback.
 * Only the first result page is fetched; no continuation request is made.
 */
package com.garmedor.cloud.dropbox;

import android.app.Fragment;
import android.os.AsyncTask;

import com.Welnonex.collaboration.CDropboxFragment;
import com.Welnonex.collaboration.R;
import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.Showdial;
import com.CalraDor.collab8.Utils.CollabUtility;
import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.ListFolderBuilder;
import com.dropbox.core.v2.files.ListFolderResult;

public class FetchDropBoxList extends AsyncTask<String, Void, ListFolderResult> {

    private final DbxClientV2 mDbxClient;
    private final Callback mCallback;
    private Exception mException;
    private String mFilePath;
    MainClass mainObj;

    public interface Callback {
        void onDataLoaded(ListFolderResult result);
        void onError(Exception e);
    }

    /**
     * filePath is the folder to list; the params given to execute are not used.
     */
    public FetchDropBoxList(DbxClientV2 dbxClient, String filePath, Callback callback) {
        mDbxClient = dbxClient;
        mCallback = callback;
        mFilePath = filePath;
        this.mainObj = MainClass.getMainObj();
    }

    @Override
    protected ListFolderResult doInBackground(String... params) {
        try {
            // Get files and folder metadata from the given Dropbox folder
            ListFolderBuilder builder = mDbxClient.files().listFolderBuilder(mFilePath);
            ListFolderResult result = builder
                    .withIncludeDeleted(false)
                    .withRecursive(false)
                    .withIncludeMediaInfo(false)
                    .start();
            return result;
        } catch (DbxException e) {
            mException = e;
        }

        return null;
    }

    @Override
    protected void onPostExecute(ListFolderResult result) {
        super.onPostExecute(result);

        // The container is looked up through the current fragment's manager, so currentFragment
        // must be non-null when the task finishes.
        Fragment frg = mainObj.currentFragment.getFragmentManager().findFragmentById(R.id.container);

        // When the container holds another fragment, the dialog is not hidden here.
        if ((mainObj.getShowDial()!=null
                &&  mainObj.getShowDial().isShowing() == true) && frg instanceof CDropboxFragment)
        {
            mainObj.hideShowDial();
        }
        if (frg instanceof CDropboxFragment)
        {
            mainObj.setUIChanged(true);
        }
        if (mException != null) {
            mCallback.onError(mException);
        } else {
            mCallback.onDataLoaded(result);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The new dialog replaces the one MainClass held, which is the one onPostExecute later
        // checks and hides.
        Showdial showdial = new Showdial(mainObj.currentContext, 0);
        showdial.setOwnerActivity(mainObj.currentFragment.getActivity());
        MainClass.getMainObj().setShowDial(showdial);
        MainClass.getMainObj().getShowDial().setMessage(CollabUtility.getStringResource(mainObj.currentContext.getResources(), R.string.LOADING_PLEASE_WAIT));
        MainClass.getMainObj().getShowDial().show();
    }
}
