/*
 * Shows the app's XMPP file transfers as list rows, one row per transfer, and acts on them from
 * the row buttons. resfreshUIList copies the manager's stream-ID keys into uiList, and that list
 * sets the row count. getView fills each row from getFileInfoAt(position) through fillUIDetails.
 * Each row button carries its transfer's stream ID as its tag, so a click looks the transfer up
 * again in the manager's live map and then accepts and saves it, cancels it, opens it in a viewer,
 * or rejects it. The adapter also reads and changes shared state on MainClass: the current
 * Activity context, the edited file name, observer messages and the UI-changed flag. It closes the
 * "fileTransfer" fragment when the list becomes empty or a file is opened.
 */
package com.Adapter;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.Welnonex.collaboration.CFileTransferFragment;
import com.Welnonex.collaboration.R;
import com.Connection.collaboration.LoginConnection;
import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.PermissionsUtil;
import com.CalraDor.collab8.Pojo.MediaFileType;
import com.CalraDor.collab8.Pojo.MediaImageInformation;
import com.CalraDor.collab8.Utils.CollabUtility;
import com.garsato.projectionlibrary.Logger;
import com.garmedor.xmppfiletransfer.CXmppFileTransferManager;
import com.garmedor.xmppfiletransfer.PojoXmppFile;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.apache.commons.io.FilenameUtils;

/**
 * The constructor, the overwrite dialog and the fragment lookups all cast main.currentContext to
 * Activity, so MainClass must hold an Activity there whenever this adapter is created or clicked.
 */
public class CFileTransferAdapter extends BaseAdapter {

    /**
     * Holds a snapshot of the manager's stream-ID keys. resfreshUIList replaces the whole list
     * rather than editing it, so getCount shows the map as it was at the last refresh.
     */
    private ArrayList<String> uiList = new ArrayList<String>();
    /**
     * Used to inflate rows, read resource strings and open the media and PDF views. The save,
     * cancel and fragment code uses main.currentContext instead.
     */
    private Context context;
    private static final String Tag = CFileTransferAdapter.class.getSimpleName();
    /**
     * Set in the constructor's UI-thread runnable. Every refresh, row bind and button click reads
     * it.
     */
    private CXmppFileTransferManager xmppFileManager;
    /**
     * Holds the overwrite dialog most recently built by saveFile. The dialog's three buttons close
     * it through this field.
     */
    private Dialog dlgCloudOption;
    private MainClass main;
    /**
     * The inflated content of the overwrite dialog. Its buttons are looked up in this view.
     */
    private View vuCloudOptionsDlg;

    /**
     * Gets the shared MainClass, then on its current Activity's UI thread takes the transfer
     * manager and builds the first key snapshot.
     */
    public CFileTransferAdapter(Context c) {
        context = c;
        main = MainClass.getMainObj();
        ((Activity)main.currentContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                xmppFileManager = main.getXMPPTransferManager();
                resfreshUIList();
            }
        });
        // The override below refreshes uiList first and then tells observers of the list.
        notifyDataSetChanged();

    }

    /**
     * Inflates the row with attachToRoot false, so the parent's layout params apply but the
     * ListView adds the row itself.
     */
    private View getInflatedLayoutView(ViewGroup viewGroup) {
        // Get the layout inflater
        LayoutInflater inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
         // Each call creates a new row. getView calls this only when there is no recycled view to
         // reuse.
         View inflatedLayout = inflater.inflate(

                R.layout.file_transfer_adapter, viewGroup, false);
        return inflatedLayout;
    }

    /**
     * Gives package-level access to the log tag. saveFile puts it in front of its log record.
     */
    static String getTag() {
        return Tag;
    }

    /**
     * All rows share these four listener instances. A listener knows which transfer was clicked
     * only from the stream-ID tag that setTag puts on the button, so setTag must run on every
     * bind.
     */
    private void setListeners(ViewHolder vuViewHolder) {

        vuViewHolder.saveButton.setOnClickListener(saveOnClickListener);
        vuViewHolder.cancelButton.setOnClickListener(cancelOnClickListener);
        vuViewHolder.openButton.setOnClickListener(openOnClickListener);
        vuViewHolder.removeButton.setOnClickListener(removeOnClickListener);
    }

    /**
     * Calls findViewById once per new row. Later binds of a recycled row reuse these references
     * through the holder stored as the row's tag.
     */
    private void setViewHolderReference(ViewHolder vuViewHolder,
                                        View inflatedLayout) {
        vuViewHolder.userNameText = (TextView) inflatedLayout
                .findViewById(R.id.text_user_name);
        vuViewHolder.fileDirectionText = (TextView) inflatedLayout
                .findViewById(R.id.tvFileDirection);
        vuViewHolder.fileNameTypeText = (TextView) inflatedLayout
                .findViewById(R.id.text_view_name_type);
        vuViewHolder.fullSizeText = (TextView) inflatedLayout
                .findViewById(R.id.text_view_full_size);
        vuViewHolder.currentSizeText = (TextView) inflatedLayout
                .findViewById(R.id.text_view_current_size);
        vuViewHolder.progressBar = (ProgressBar) inflatedLayout
                .findViewById(R.id.seekBar1);
        vuViewHolder.percentageText = (TextView) inflatedLayout
                .findViewById(R.id.currentPercentageOfDownload);
        vuViewHolder.saveButton = (Button) inflatedLayout
                .findViewById(R.id.savefilebtn);
        vuViewHolder.cancelButton = (Button) inflatedLayout
                .findViewById(R.id.cancelfilebtn);
        vuViewHolder.openButton = (Button) inflatedLayout
                .findViewById(R.id.openfilebtn);
        vuViewHolder.removeButton = (Button) inflatedLayout
                .findViewById(R.id.removefilebtn);
    }

    /**
     * Caches one row's views. getView stores it as the row's tag and reads it back when the row is
     * recycled.
     */
    public class ViewHolder {
        TextView userNameText;
        TextView fileDirectionText;
        TextView fileNameTypeText;
        TextView fullSizeText;
        TextView currentSizeText;
        TextView percentageText;
        Button saveButton;
        Button cancelButton;
        Button openButton;
        Button removeButton;
        ProgressBar progressBar;

    }

    /**
     * Binds one transfer to a row. It tags the buttons, gives the transfer this row's progress
     * views if it has none, and sets the name, file name and size. It then picks the direction
     * text, progress and button visibility from the direction and, for incoming kinds, from the
     * status. It returns early when the direction, or an incoming status, is null or not listed.
     * In that case the buttons keep whatever state the recycled row last had.
     */
    public void fillUIDetails(ViewHolder vuViewHolder, PojoXmppFile pojoSaveXmppFile) {
        // strFullJabberID, fileName1 and strID are read here but the bind below does not use them.
        String strFullJabberID = pojoSaveXmppFile.getNameWithFullJabberID();

        String fileName1 = pojoSaveXmppFile.getFileName();

        String strID = pojoSaveXmppFile.getStreamID();

        // The buttons are tagged before any early return, so even a partly bound row acts on the
        // transfer it now shows.
        setTag(vuViewHolder, pojoSaveXmppFile.getStreamID());
        // Only empty fields are filled. After the first bind the transfer keeps pointing at the
        // views of the row it first appeared in, even if that row is later recycled for another
        // transfer.
        if (pojoSaveXmppFile.getPbTransferProgress() == null) {
            pojoSaveXmppFile.setPbTransferProgress(vuViewHolder.progressBar);
        }
        if (pojoSaveXmppFile.getTvProgress() == null) {
            pojoSaveXmppFile.setTvProgress(vuViewHolder.percentageText);
        }
        if (pojoSaveXmppFile.getTvDataWritten() == null) {
            pojoSaveXmppFile.setTvDataWritten(vuViewHolder.currentSizeText);
        }


        // The local JID is split at "/" into bare JID and resource. Index 1 expects a resource
        // part to be present. If the resource contains "chrome", the row shows the local user
        // part: "user@host/chrome1" gives "user". Otherwise it shows the user part of the
        // transfer's sender or receiver.
        if (main.jabberID != null) {
            String fulljabberid[] = main.jabberID.split("/");

            if (fulljabberid[1].contains("chrome")) {
                String jabberid[] = fulljabberid[0].split("@");
                String strJabberName = jabberid[0].toString();
                vuViewHolder.userNameText.setText(strJabberName);

            } else {
                // The part before "@" is shown. A name with no "@" is shown whole.
                String strJabberName = pojoSaveXmppFile.getFileSenderReceiverName().split("@")[0];

                // The "viaadmin" account is shown as "Everyone" instead of its name.
                if (strJabberName.equals("viaadmin")) {
                    vuViewHolder.userNameText.setText("Everyone");
                } else {
                    vuViewHolder.userNameText.setText(strJabberName);
                }
            }
        } else {
            // With no local JID known, the other party's user part is shown without the "viaadmin"
            // check.
            String strJabberName = pojoSaveXmppFile.getFileSenderReceiverName().split("@")[0];

            vuViewHolder.userNameText.setText(strJabberName);
        }


        String temp_fileName = pojoSaveXmppFile.getFileName();
        vuViewHolder.fileNameTypeText.setTextColor(Color.parseColor("#000000"));
        // When strEditFileName is non-empty it replaces the file name on every row, not just one.
        // equals("") needs the field to be non-null.
        if (main.strEditFileName.equals("")) {
            vuViewHolder.fileNameTypeText.setText(pojoSaveXmppFile
                    .getFileName());
        } else {
            vuViewHolder.fileNameTypeText.setText(main.strEditFileName);
        }

        // The leading space separates the size from the label next to it in the layout.
        vuViewHolder.fullSizeText.setText(" "
                + pojoSaveXmppFile.getReadableFullSize());


        PojoXmppFile.TransferType _enumTransferType = pojoSaveXmppFile.getTransferDirection();
        PojoXmppFile.ProgressStatus _enumTransferStatus;
        long currentProgress;

        // A null direction stops the bind after the names and size. Progress and buttons are left
        // as they were.
        if (_enumTransferType == null) {
            return;
        }

        // Direction picks the layout. INCOMING and CLOUDINCOMING show "from" and use the status
        // switch. OUTGOING shows "to" with only Cancel. NULL and any other value return early.
        switch (_enumTransferType) {
            case INCOMING:

                _enumTransferStatus =  pojoSaveXmppFile.getProgressStatus();

                currentProgress = pojoSaveXmppFile
                        .getPercentOfDownload();

                vuViewHolder.fileDirectionText.setText(CollabUtility.getResourceString(context, R.string.FILE_TRANSFER_TEXT_FROM) + " ");
                // The bar is given the percentage plus one, so 49 sets the bar to 50. The text
                // next to it shows 49 unchanged.
                vuViewHolder.progressBar.setProgress((int) (currentProgress + 1));

                vuViewHolder.percentageText.setText(currentProgress + "% " + "Complete");
                vuViewHolder.currentSizeText.setText(pojoSaveXmppFile.getReadableDataWrite());

                // The progress text is already set at this point, so a null status still shows the
                // percentage but leaves the buttons untouched.
                if (_enumTransferStatus == null) {
                    return;
                }

                // REQUESTING shows an enabled Save plus Cancel. ACCEPTED and INPPROGRESS keep Save
                // visible but disabled, so it cannot be pressed twice. COMPLETED shows only Open.
                // Any other status returns before the final Remove line.
                switch (_enumTransferStatus) {
                    case REQUESTING:

                        vuViewHolder.saveButton.setVisibility(View.VISIBLE);

                            vuViewHolder.saveButton.setEnabled(true);


                        vuViewHolder.cancelButton.setVisibility(View.VISIBLE);
                        vuViewHolder.openButton.setVisibility(View.GONE);
                        vuViewHolder.removeButton.setVisibility(View.GONE);

                        break;
                    case ACCEPTED:

                        vuViewHolder.saveButton.setVisibility(View.VISIBLE);
                        vuViewHolder.saveButton.setEnabled(false);

                        vuViewHolder.cancelButton.setVisibility(View.VISIBLE);
                        vuViewHolder.openButton.setVisibility(View.GONE);
                        vuViewHolder.removeButton.setVisibility(View.GONE);

                        break;
                    case INPPROGRESS:

                        vuViewHolder.saveButton.setVisibility(View.VISIBLE);
                        vuViewHolder.saveButton.setEnabled(false);

                        vuViewHolder.cancelButton.setVisibility(View.VISIBLE);
                        vuViewHolder.openButton.setVisibility(View.GONE);
                        vuViewHolder.removeButton.setVisibility(View.GONE);

                        break;
                    case COMPLETED:

                        vuViewHolder.saveButton.setVisibility(View.GONE);
                        vuViewHolder.cancelButton.setVisibility(View.GONE);
                        vuViewHolder.openButton.setVisibility(View.VISIBLE);
                        vuViewHolder.removeButton.setVisibility(View.GONE);

                        break;
                    default:
                        return;

                }
                break;
            // Outgoing rows never read the status: whatever the progress, only Cancel is shown.
            case OUTGOING:

                currentProgress = pojoSaveXmppFile
                        .getPercentOfDownload();

                vuViewHolder.fileDirectionText.setText(CollabUtility.getResourceString(context, R.string.FILE_TRANSFER_TEXT_TO) + " ");
                vuViewHolder.progressBar.setProgress((int) (currentProgress + 1));

                vuViewHolder.percentageText.setText(currentProgress + "%  " + "Complete");
                vuViewHolder.currentSizeText.setText(pojoSaveXmppFile.getReadableDataWrite());

                vuViewHolder.saveButton.setVisibility(View.GONE);
                vuViewHolder.cancelButton.setVisibility(View.VISIBLE);
                    vuViewHolder.openButton.setVisibility(View.GONE);
                vuViewHolder.removeButton.setVisibility(View.GONE);

                break;
            // The NULL enum constant is treated like a null direction.
            case NULL:
                return;

            // Handled like INCOMING, except that REQUESTINGSIZE also counts as a request waiting
            // for the user to accept.
            case CLOUDINCOMING:

                _enumTransferStatus =  pojoSaveXmppFile.getProgressStatus();

                currentProgress = pojoSaveXmppFile
                        .getPercentOfDownload();

                vuViewHolder.progressBar.setProgress((int) (currentProgress + 1));
                vuViewHolder.fileDirectionText.setText(CollabUtility.getResourceString(context, R.string.FILE_TRANSFER_TEXT_FROM) + " ");

                vuViewHolder.percentageText.setText(currentProgress + "%  " + "Complete");
                vuViewHolder.currentSizeText.setText(pojoSaveXmppFile.getReadableDataWrite());

                if (_enumTransferStatus == null) {
                    return;
                }

                switch (_enumTransferStatus) {
                    case REQUESTING:
                    // REQUESTINGSIZE falls through to REQUESTING, so the user can already press
                    // Save while the size is still being asked for.
                    case REQUESTINGSIZE:

                        vuViewHolder.saveButton.setVisibility(View.VISIBLE);

                            vuViewHolder.saveButton.setEnabled(true);


                        vuViewHolder.cancelButton.setVisibility(View.VISIBLE);
                        vuViewHolder.openButton.setVisibility(View.GONE);
                        vuViewHolder.removeButton.setVisibility(View.GONE);

                        break;
                    case ACCEPTED:
                        vuViewHolder.saveButton.setVisibility(View.VISIBLE);
                        vuViewHolder.saveButton.setEnabled(false);
                        vuViewHolder.cancelButton.setVisibility(View.VISIBLE);
                        vuViewHolder.openButton.setVisibility(View.GONE);
                        vuViewHolder.removeButton.setVisibility(View.GONE);

                        break;
                    case INPPROGRESS:

                        vuViewHolder.saveButton.setVisibility(View.VISIBLE);
                        vuViewHolder.saveButton.setEnabled(false);

                        vuViewHolder.cancelButton.setVisibility(View.VISIBLE);
                        vuViewHolder.openButton.setVisibility(View.GONE);
                        vuViewHolder.removeButton.setVisibility(View.GONE);

                        break;
                    case COMPLETED:

                        vuViewHolder.saveButton.setVisibility(View.GONE);
                        vuViewHolder.cancelButton.setVisibility(View.GONE);
                        vuViewHolder.openButton.setVisibility(View.VISIBLE);
                        vuViewHolder.removeButton.setVisibility(View.GONE);

                        break;
                    default:
                        return;

                }
                break;
            default:
                return;
        }
        // Runs only after a listed direction and status, so Remove is hidden in every fully bound
        // state.
        vuViewHolder.removeButton.setVisibility(View.GONE);
    }
    
    
    @Override
    public int getCount() {
        // Counts the snapshot, not the live map, so rows added or removed since the last
        // notifyDataSetChanged do not appear until the next one.
        return uiList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Reuses the holder of a recycled row and binds the transfer at this position. It then tells
     * MainClass whether "cancel all" should show: 2 or more transfers send "CancelAllVisible",
     * while 0 or 1 send "CancelAllGone".
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder vuViewHolder = null;
        View inflatedLayout;
        // If inflation is necessary, else use the old view.
        if (convertView == null) {

            vuViewHolder = new ViewHolder();
            inflatedLayout = getInflatedLayoutView(parent);
            setViewHolderReference(vuViewHolder, inflatedLayout);
            setListeners(vuViewHolder);
        } else {

            inflatedLayout = convertView;
            // A recycled row always carries its holder, because every getView call stores the
            // holder as the tag before returning.
            vuViewHolder = (ViewHolder) convertView.getTag();
        }

        setFileTransferDetails(vuViewHolder, position);

        // Reads the manager's live size, so the cancel-all choice can differ from getCount until
        // the next refresh.
        if (xmppFileManager.getFileListForXmppSize() > 1) {
            main.notifyObserver("CancelAllVisible");
        } else {
            main.notifyObserver("CancelAllGone");
        }
        (main).setUIChanged(true);
        // The tag is set again on recycled rows too, so the next reuse always finds the holder.
        inflatedLayout.setTag(vuViewHolder);
        return inflatedLayout;
    }

    @Override
    public void notifyDataSetChanged() {
        // The snapshot is refreshed before the superclass call, so the ListView reads a count that
        // already matches the map when it re-queries.
        resfreshUIList();
        super.notifyDataSetChanged();
    }

    /**
     * Synchronized on the adapter so refreshes from different threads do not interleave. It builds
     * a new list and swaps the reference, so readers see either the old list or the new one,
     * whole. A null or empty map gives an empty list. Key order follows the map's keySet
     * iteration.
     */
    public synchronized void resfreshUIList() {

        ArrayList<String> tempList ;

        if (xmppFileManager.getFileListForXmpp() != null && xmppFileManager.getFileListForXmppSize() > 0) {

            tempList = new ArrayList<String>(xmppFileManager.getFileListForXmpp().keySet());
        } else {
            tempList = new ArrayList<String>();
        }
        uiList = tempList;
    }

    public void setFileTransferDetails(ViewHolder vuViewHolder, int position) {
        // The row content comes from the manager by position, not from uiList. A null result
        // leaves the recycled row as it was.
        PojoXmppFile pojoSaveXmppFile = xmppFileManager.getFileInfoAt(position);

        if (pojoSaveXmppFile != null) {

            if (main.isLogVisible()) {

                String fileName = pojoSaveXmppFile.getFileName();
            }

            fillUIDetails(vuViewHolder, pojoSaveXmppFile);

            // Checked after the bind. If the manager has emptied in the meantime, the transfer
            // dialog fragment is closed.
            if (xmppFileManager.getFileListForXmppSize() == 0) {

                Fragment prev = ((Activity) main.currentContext).getFragmentManager().findFragmentByTag("fileTransfer");

                if (prev != null) {

                    CFileTransferFragment df = (CFileTransferFragment) prev;

                    df.dismiss();
                }
            }
        }
    }

    /**
     * Puts the same stream ID on all four buttons. Each click looks it up in the live map, so a
     * transfer removed since the bind is noticed instead of acted on.
     */
    public void setTag(ViewHolder vuViewHolder, String id) {

        vuViewHolder.saveButton.setTag(id);
        vuViewHolder.cancelButton.setTag(id);
        vuViewHolder.openButton.setTag(id);
        vuViewHolder.removeButton.setTag(id);
    }

    /**
     * Needs WRITE_EXTERNAL_STORAGE. Without it, the click only asks for permissions and sends
     * "FileTransfer" to observers, so the user has to press Save again. With it, the stream ID is
     * looked up, the transfer is saved, and its progress is broadcast.
     */
    private View.OnClickListener saveOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (ContextCompat.checkSelfPermission(main.currentContext,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                String key = (String) v.getTag();

                PojoXmppFile pojoSaveXmppFile = null;

                // A stale row whose transfer has left the map is refreshed away and nothing is
                // saved.
                if (!xmppFileManager.getFileListForXmpp().containsKey(key))
                {
                    notifyDataSetChanged();
                    return;
                }

                try {
                    // Any exception from the lookup is printed and leaves the transfer null, so
                    // nothing is saved.
                    pojoSaveXmppFile = xmppFileManager.getFileListForXmpp().get(key);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (pojoSaveXmppFile != null) {
                    saveFile(pojoSaveXmppFile);
                    xmppFileManager.broadcastProgress(key);
                }

            }
            else
            {
                PermissionsUtil.requestReadWritePermission(main.chkcurrentActivity);
                main.notifyObserver("FileTransfer");
            }
        }

        // Has three outcomes, decided by whether the target file exists. An existing empty cloud
        // download is accepted at once. Any other existing file opens an overwrite dialog and
        // returns; the dialog's buttons then decide. A missing file is created, registered with
        // MediaStore by type, and accepted. Accepted transfers are put back through addToList when
        // the map still holds them.
        private void saveFile(PojoXmppFile pojo) {

            {
                File chkfile = new File(pojo.getFilePath());
                boolean isFileExist = chkfile.exists();
                if (isFileExist) {

                    // An empty cloud-incoming file counts as not yet written, so it is accepted
                    // without asking to overwrite.
                    if (pojo.getTransferDirection() == PojoXmppFile.TransferType.CLOUDINCOMING && chkfile.length() == 0) {
                        pojo.setProgressStatus(PojoXmppFile.ProgressStatus.ACCEPTED);


                    } else {

                        ContextThemeWrapper contextThemeWrapper = null;
                        // Picks the Holo light theme from API 11 and the plain light theme below
                        // it.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            contextThemeWrapper = new ContextThemeWrapper(main.currentContext, android.R.style.Theme_Holo_Light);
                        } else {
                            contextThemeWrapper = new ContextThemeWrapper(main.currentContext, android.R.style.Theme_Light);
                        }

                        AlertDialog.Builder a_builder = new AlertDialog.Builder(contextThemeWrapper);

                        vuCloudOptionsDlg = ((Activity) main.currentContext).getLayoutInflater().inflate(R.layout.file_overwrite_download_new, null);

                        a_builder.setView(vuCloudOptionsDlg);
                        RelativeLayout rl = (RelativeLayout) vuCloudOptionsDlg.findViewById(R.id.LinearLayout2);

                        Button btnOK = (Button) vuCloudOptionsDlg.findViewById(R.id.btn_ok);
                        // The stream ID goes on each dialog button, so the handlers look the
                        // transfer up again when clicked. A transfer that has left the map
                        // meanwhile is just skipped.
                        btnOK.setTag(pojo.getStreamID());

                        Button btnReject = (Button) vuCloudOptionsDlg.findViewById(R.id.btn_reject);
                        btnReject.setTag(pojo.getStreamID());

                        ImageButton imgBtnCancel = (ImageButton) vuCloudOptionsDlg.findViewById(R.id.imgBtnCancel);
                        imgBtnCancel.setTag(pojo.getStreamID());

                        // OK means overwrite. It removes the duplicate entry, deletes the existing
                        // file, marks the transfer ACCEPTED and adds it back to the manager, which
                        // is the same order used for a new file below.
                        btnOK.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                String key = (String) v.getTag();
                                PojoXmppFile pojoSaveXmppFile = null;
                                if (xmppFileManager.getFileListForXmpp().containsKey(key)) {
                                    pojoSaveXmppFile = xmppFileManager.getFileListForXmpp().get(key);
                                }

                                if (pojoSaveXmppFile != null) {

                                    xmppFileManager.removeDuplicateItemThread(pojoSaveXmppFile);
                                    File file = new File(pojoSaveXmppFile.getFilePath());
                                    file.delete();
                                    pojoSaveXmppFile.setProgressStatus(PojoXmppFile.ProgressStatus.ACCEPTED);
                                    xmppFileManager.addToList(pojoSaveXmppFile);
                                }

                                dlgCloudOption.dismiss();
                            }
                        });

                        // Reject and the cancel icon do the same thing: both reject the transfer
                        // through the manager. Every button closes the dialog, even when the
                        // transfer is no longer found.
                        btnReject.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                String key = (String) v.getTag();
                                PojoXmppFile pojoSaveXmppFile = null;
                                if (xmppFileManager.getFileListForXmpp().containsKey(key)) {
                                    pojoSaveXmppFile = xmppFileManager.getFileListForXmpp().get(key);
                                }

                                if (pojoSaveXmppFile != null) {

                                    main.getXMPPTransferManager().rejectTranferThread(pojoSaveXmppFile);
                                }

                                dlgCloudOption.dismiss();
                            }
                        });
                        imgBtnCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                String key = (String) v.getTag();
                                PojoXmppFile pojoSaveXmppFile = null;
                                if (xmppFileManager.getFileListForXmpp().containsKey(key)) {
                                    pojoSaveXmppFile = xmppFileManager.getFileListForXmpp().get(key);
                                }

                                if (pojoSaveXmppFile != null) {

                                    main.getXMPPTransferManager().rejectTranferThread(pojoSaveXmppFile);
                                }

                                dlgCloudOption.dismiss();
                            }
                        });

                        // The dialog is built after its listeners are attached.
                        // setCanceledOnTouchOutside(false) keeps a tap outside the dialog from
                        // closing it without a choice.
                        dlgCloudOption = a_builder.create();
                        dlgCloudOption.show();
                        dlgCloudOption.setCanceledOnTouchOutside(false);
                        // Returning here skips the re-add at the end. The OK handler adds the
                        // transfer back itself, and Reject or cancel reject it instead.
                        return;
                    }
                } else {

                    try {

                        String filename = chkfile.getName();
                        // FilenameUtils returns an empty string when the name has no extension.
                        // Such a name matches none of the type checks below.
                        String extension =  FilenameUtils.getExtension(filename);

                        // While a recording is downloading, the server version string is parsed. A
                        // value above 20 creates the file and fills image ContentValues named
                        // after main.recordID. A non-numeric version throws NumberFormatException,
                        // which the catch below takes.
                        if (main.recordingDownloading) {

                            if (Integer.parseInt(LoginConnection.srvrServerAppVersion) > 20) {

                                // Opening a FileOutputStream creates an empty file, which the
                                // transfer then writes into.
                                final FileOutputStream os = new FileOutputStream(chkfile);
                                os.flush();
                                os.close();

                                ContentValues values = new ContentValues();
                                values.put(MediaStore.Images.Media.TITLE,  CollabUtility.getResourceString(main.currentContext, R.string.app_name));
                                values.put(MediaStore.Images.Media.DISPLAY_NAME,main.recordID);
                                values.put(MediaStore.Images.Media.DESCRIPTION, "App Image");
                                values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis());
                                values.put(MediaStore.Images.Media.MIME_TYPE, "");
                                values.put(MediaStore.Images.ImageColumns.ORIENTATION, 0);

                                File f = chkfile.getParentFile();
                                // The bucket ID is the hash of the lowercased parent path, and the
                                // bucket name is the lowercased folder name.
                                values.put(MediaStore.Images.ImageColumns.BUCKET_ID,f.toString().toLowerCase().hashCode());
                                values.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, f.getName().toLowerCase());
                                values.put("_size", main.recordID.length());
                                values.put("_data", chkfile.getAbsolutePath());
                            }
                        }
                        else if (CollabUtility.supportedImageFileTypes.contains(extension.toLowerCase()))
                        {
                            final FileOutputStream os = new FileOutputStream(chkfile);
                            os.flush();
                            os.close();

                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.TITLE,  CollabUtility.getResourceString(main.currentContext, R.string.app_name));
                            values.put(MediaStore.Images.Media.DISPLAY_NAME, filename);
                            values.put(MediaStore.Images.Media.DESCRIPTION, "App Image");
                            // Divided by 1000 because this column holds seconds, not milliseconds.
                            values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
                            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpg");
                            values.put(MediaStore.Images.ImageColumns.ORIENTATION, 0);

                            File f = chkfile.getParentFile();
                            values.put(MediaStore.Images.ImageColumns.BUCKET_ID,f.toString().toLowerCase().hashCode());
                            values.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, f.getName().toLowerCase());
                            values.put("_size", chkfile.length());
                            values.put("_data", chkfile.getAbsolutePath());
                            // The image row is inserted only below Android 11 (API 30). On later
                            // versions the file is created but not inserted here.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                                ContentResolver cr = main.currentContext.getContentResolver();
                              cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                            }
                        }
                        else  if (CollabUtility.supportedVideoFileTypes.contains(extension.toLowerCase()))
                        {
                            ContentResolver mContentResolver = main.currentContext.getContentResolver();

                            ContentValues values = new ContentValues();

                            values.put(MediaStore.Video.Media.RELATIVE_PATH, chkfile.getAbsolutePath());
                            values.put(MediaStore.Video.Media.TITLE, CollabUtility.getResourceString(main.currentContext, R.string.app_name));
                            values.put(MediaStore.Video.Media.DISPLAY_NAME, filename);
                            values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
                            values.put(MediaStore.Video.Media.DATE_ADDED, System.currentTimeMillis() / 1000);

                            // Insert into MediaStore.
                            Uri uri = mContentResolver.insert(MediaStore.Video.Media
                                    .getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), values);

                            // Now we will update the video file using ContentResolver.
                            values.clear();
                            // Setting IS_PENDING to 0 makes the new video entry visible to other
                            // apps.
                            values.put(MediaStore.Video.Media.IS_PENDING, 0);
                            main.currentContext.getContentResolver().update(uri, values, null, null);

                        }
                    } catch (Exception e) {
                        // Any failure while creating or registering the file is printed and
                        // logged, and does not stop the acceptance below.
                        e.printStackTrace();
                        Logger.addRecordToLog(getTag() + "InFileNegotiator function inside run");
                    }

                    // The entry is removed, switched to ACCEPTED, and re-added below through
                    // addToList, the same order the overwrite dialog's OK handler uses.
                    xmppFileManager.removeDuplicateItemThread(pojo);
                    pojo.setProgressStatus(PojoXmppFile.ProgressStatus.ACCEPTED);

                    // Records the path in MainClass so the saved file can be highlighted later.
                    main.addPathForHighlight(pojo.getFilePath());

                }
            }


            // Reached only when no overwrite dialog was shown. A download that the ACCEPTED status
            // started may already have failed and ended the transfer: it is not put back then.
            if (xmppFileManager.getFileListForXmpp().containsKey(pojo.getStreamID()))
                xmppFileManager.addToList(pojo);
        }

    };


    /**
     * On the UI thread, looks up the clicked transfer. For an outgoing transfer that is not in
     * progress and whose peer is not the admin JID, it sends a cancel message, and it then rejects
     * every transfer it finds. Afterwards, an empty manager closes the fragment, and otherwise the
     * entry is removed from the map. The list is then refreshed.
     */
    private View.OnClickListener cancelOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // A one-element array lets the runnable assign the transfer it finds while the
            // variable stays effectively final for capture.
            final PojoXmppFile[] temp = {null};

            final String streamID = (String) v.getTag();
            StringBuilder  pojoSaveXmppFile=new StringBuilder();
            pojoSaveXmppFile.append("pojoSaveXmppFileStreamID=").append(streamID);
            ((Activity) main.currentContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Any exception during the lookup is printed and leaves temp[0] null, so
                        // no message is sent and nothing is rejected.
                        temp[0] = xmppFileManager.getFileListForXmpp().get(streamID);

                        StringBuilder  pojoSaveXmppFile12=new StringBuilder();
                        pojoSaveXmppFile12.append("pojoSaveXmppFileStreamID12=").append(streamID);
                        StringBuilder  pojoSaveXmppFilepojofile=new StringBuilder();
                        pojoSaveXmppFilepojofile.append("pojoSaveXmppFilepojofile=").append(temp[0]);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (null != temp[0]) {

                            // All three conditions must hold: the peer is not the admin, the
                            // transfer is outgoing, and its status is not INPPROGRESS. Only then
                            // is the peer sent a cancel message.
                            if (((!main.getAdminJabberID().equals(temp[0].getNameWithFullJabberID())) && temp[0].getTransferDirection() == PojoXmppFile.TransferType.OUTGOING) && (temp[0].getProgressStatus() != PojoXmppFile.ProgressStatus.INPPROGRESS)) {
                                main.getXMPPTransferManager().sendMessageForCancelFileTransfer(temp[0].getNameWithFullJabberID(), temp[0].getStreamID());
                            }


                    }
                    if (temp[0] != null) {

                        // Rejection runs for any transfer found, whatever its direction or status.
                        main.getXMPPTransferManager().rejectTranferThread(temp[0]);

                    }
                }
            });


            // Reads the size after the runnable. When nothing is left, the dialog fragment is
            // closed instead of removing an entry.
            if (xmppFileManager.getFileListForXmppSize() == 0) {
                android.app.Fragment prev =  ((Activity) main.currentContext).getFragmentManager().findFragmentByTag("fileTransfer");
                if (prev != null) {
                    CFileTransferFragment df = (CFileTransferFragment) prev;
                    df.dismiss();
                }
            } else {
                // The two-argument remove deletes the entry only while the stream ID still maps to
                // the transfer found above.
                xmppFileManager.getFileListForXmpp().remove(streamID, temp[0]);
            }

            // Refreshes the snapshot and redraws, so the cancelled row disappears once it has left
            // the map.
            CFileTransferAdapter.this.notifyDataSetChanged();
                main.setUIChanged(true);
        }
    };

    /**
     * Opens the clicked transfer's file in the app viewer that matches its extension, then closes
     * the transfer fragment. Video sets the media type and opens the multimedia view. Images go
     * into the gallery lists, and PDFs open in the PDF view. Any other extension shows a "not
     * supported" dialog.
     */
    private View.OnClickListener openOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            String key = (String) v.getTag();
            PojoXmppFile pojoSaveXmppFile = null;
            // A stale row is refreshed away, and the fragment stays open.
            if (!xmppFileManager.getFileListForXmpp().containsKey(key)) {
                notifyDataSetChanged();
                return;
            }

            pojoSaveXmppFile = xmppFileManager.getFileListForXmpp().get(key);

            if (pojoSaveXmppFile != null) {

                String path = pojoSaveXmppFile.getFilePath();

                File file = new File(path);
                String extension="",
                        mimeType=null;
                MimeTypeMap map =  MimeTypeMap.getSingleton();
                // The extension is everything after the last dot: "/dir/report.PDF" gives "PDF",
                // which is lowercased before the type checks. A path with no dot yields the whole
                // path, which matches no type.
                extension = path.substring(path.lastIndexOf('.') + 1, path.length());
                File chkfile = new File(pojoSaveXmppFile.getFilePath());

                mimeType =  map.getMimeTypeFromExtension(extension);


                if (CollabUtility.supportedVideoFileTypes.contains(extension.toLowerCase()))
                {
                    main.setMediaFileType(MediaFileType.Video);
                    main.setMultimediaView(context);
                }
                else if (CollabUtility.supportedImageFileTypes.contains(extension.toLowerCase())) {
                    // Adds the file to MainClass's media files only if it is not already there, so
                    // opening it again does not add it twice.
                    boolean containsFile = main.mediaListContainsFile(chkfile);
                    if (!containsFile) {
                        main.addPathToMediaFiles(chkfile);
                    }
                    String strTempFileName = FilenameUtils.removeExtension(path);
                    // The temp grid entry pairs the path without its extension with the full path.
                    main.mediaImageTempListGridView.add(new MediaImageInformation(strTempFileName, path));
                    System.gc();
                    main.setMediaFileType(MediaFileType.Image);
                    // Resets the selected image to 0 before the gallery opens.
                    main.selectedImagePosition = 0;
                    main.setGalleryImageControlView(context);
                }
                else if (CollabUtility.supportedPdfFile.contains(extension.toLowerCase())) {

                    main.setPdfView(context,path,file.getName(),false);

                }

                else
                {
                    main.openDialogForCommonFunction(CollabUtility.getResourceString(context, R.string.FILE_NOT_SUPPORTED),"FILESHAREOPEN");
                }
            }

            // Runs whenever the stream ID was found, whether or not a viewer was opened.
            android.app.Fragment prev =  ((Activity) main.currentContext).getFragmentManager().findFragmentByTag("fileTransfer");
            if (prev != null) {
                CFileTransferFragment df = (CFileTransferFragment) prev;
                df.dismiss();
            }

        }
    };


    /**
     * Rejects the clicked transfer through the manager. A stale stream ID only refreshes the list.
     */
    private View.OnClickListener removeOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            String key = (String) v.getTag();
            PojoXmppFile pojoSaveXmppFile;
            // As in the other listeners, a missing key means the row is out of date, so the list
            // is refreshed and nothing is rejected.
            if (!xmppFileManager.getFileListForXmpp().containsKey(key)) {
                notifyDataSetChanged();
                return;
            }

            pojoSaveXmppFile = xmppFileManager.getFileListForXmpp().get(key);
            (main).getXMPPTransferManager().rejectTranferThread(pojoSaveXmppFile);
        }
    };
    }
