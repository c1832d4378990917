/*
 * Prepares and shows coach-mark dialogs for the app's screens, one entry per ECoachActivity key,
 * kept in a static list that every manager instance shares. A caller runs CoachMakerTask with a
 * key. On its worker thread the task finds or adds that key's entry and returns null when the
 * global do-not-show preference is set. Otherwise it fills the entry's data once from the matching
 * builder pair: a titled CoachData wrapping one or more CoachItem images with captions. Back on
 * the main thread, onPostExecute opens a CoachDialog tagged with the key's text unless one with
 * that tag is already present. Most builders use drawable resources, but the participant builder
 * renders layout views into 60 by 60 thumbnails through getThumbOfUI and inflatedView.
 */
package com.garmedor.coachmarks;

import android.app.FragmentManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;

import com.Welnonex.collaboration.R;
import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.Utils.CollabUtility;
import com.garmedor.coachmarks.Pojo.CoachData;
import com.garmedor.coachmarks.Pojo.CoachItem;
import com.garmedor.coachmarks.Pojo.CoachItemBmp;
import com.garmedor.coachmarks.Pojo.CoachItemRes;
import com.garmedor.coachmarks.Pojo.CoachMarks;
import com.garmedor.coachmarks.UI.CoachDialog;
import com.database.Mydb;

import java.util.ArrayList;

public class CoachMarksMgr {

    /**
     * Shared by all instances and not cleared by refresh(), so entries and their built data
     * persist across manager instances. getListCoachMarks hands out this same list.
     */
    static ArrayList<CoachMarks> coachMarksList = new ArrayList<>();
    /**
     * Created lazily by getCoachMarksMgr and replaced by refresh(); the task and the participant
     * builder call through this field rather than through the enclosing instance.
     */
    private static CoachMarksMgr coachMarksMgr;
    /**
     * Key of one global boolean in the default shared preferences; when true, every coach mark is
     * suppressed whatever its key.
     */
    private static final String PREFS_DO_NOT_SHOW_COACHMARKS = "PREFS_DO_NOT_SHOW_COACHMARKS";
    private static String Tag = "CoachMarksMgr";
    /**
     * Read once per instance at construction; caption lookups go through its chkcurrentActivity,
     * while inflation and preference access use its currentContext.
     */
    MainClass mainObj = MainClass.getMainObj();
    /**
     * Holds only the latest listener passed to registerFetchItemListener; each new CoachMakerTask
     * overwrites it.
     */
    private FetchItemListener fetchItemListener;

    /**
     * Private, so instances come only from getCoachMarksMgr or refresh().
     */
    private CoachMarksMgr() {

    }

    /**
     * Seeds one data-less entry per enum constant, None included, but only when the list is empty,
     * so a second call adds nothing. Example: an empty list grows to 16 entries, one per constant.
     */
    private void fillCoachList() {
        if (coachMarksList.size() <= 0) {
            for (ECoachActivity coachEum : ECoachActivity.values())
                coachMarksList.add(new CoachMarks(coachEum, null));
        }
    }

    /**
     * Pattern shared by every get...CoachDatas builder: a one-element list holding a CoachData
     * whose title comes from a string resource and whose items come from the matching get...Items
     * builder.
     */
    @NonNull
    private ArrayList<CoachData> getChatCoachDatas() {
        ArrayList<CoachData> dataList = new ArrayList<>();

        dataList.add(
                new CoachData(CollabUtility.getResourceString(mainObj.chkcurrentActivity, R.string.coach_title_chat), getCoachChatItems()));
        return dataList;
    }

    /**
     * Each resource-backed items builder returns a single CoachItemRes pairing a drawable with its
     * caption; only the participant builder mixes in bitmaps.
     */
    @NonNull
    private ArrayList<CoachItem> getCoachChatItems() {
        ArrayList<CoachItem> coachItems = new ArrayList<>();

        coachItems.add(new CoachItemRes(R.drawable.chat, CollabUtility.getResourceString(mainObj.chkcurrentActivity, R.string.coach_Chat_Chat)));

        return coachItems;
    }

    @NonNull
    private ArrayList<CoachItem> getCoachCollaborateItems() {
        ArrayList<CoachItem> coachItems = new ArrayList<>();
        coachItems.add(new CoachItemRes(R.drawable.startcollaboration_coach, CollabUtility.getResourceString(mainObj.chkcurrentActivity, R.string.coach_collaborate)));
        return coachItems;
    }

    /**
     * The title and the single item's caption both use the same coach_document string.
     */
    @NonNull
    private ArrayList<CoachData> getCoachDocumentItems() {
        ArrayList<CoachData> dataList = new ArrayList<>();
        dataList.add(new CoachData(CollabUtility.getResourceString(mainObj.chkcurrentActivity, R.string.coach_document), getCoachDocumentsItems()));
        return dataList;
    }

    @NonNull
    private ArrayList<CoachItem> getCoachDocumentsItems() {
        ArrayList<CoachItem> coachItems = new ArrayList<>();
        coachItems.add(new CoachItemRes(R.drawable.coach_document, CollabUtility.getResourceString(mainObj.chkcurrentActivity, R.string.coach_document)));
        return coachItems;
    }

    @NonNull
    private ArrayList<CoachItem> getCoachDropBoxItems() {
        ArrayList<CoachItem> coachItems = new ArrayList<>();
        coachItems.add(new CoachItemRes(R.drawable.dropbox, CollabUtility.getResourceString(mainObj.chkcurrentActivity, R.string.coach_dropbox)));
        return coachItems;
    }

    @NonNull
    private ArrayList<CoachItem> getCoachGoogleDriveItems() {
        ArrayList<CoachItem> coachItems = new ArrayList<>();
        coachItems.add(new CoachItemRes(R.drawable.googledrive, CollabUtility.getResourceString(mainObj.chkcurrentActivity, R.string.coach_googledrive)));
        return coachItems;
    }

    @NonNull
    private ArrayList<CoachItem> getCoachLoginItems() {
        ArrayList<CoachItem> coachItems = new ArrayList<>();
        coachItems.add(new CoachItemRes(R.drawable.login_coach, CollabUtility.getResourceString(mainObj.chkcurrentActivity, R.string.coach_login)));
        return coachItems;
    }

    /**
     * Creates the instance on the first call and returns it from then on; after refresh() this
     * returns the replacement instance.
     */
    public static CoachMarksMgr getCoachMarksMgr() {
        if (coachMarksMgr == null) {
            coachMarksMgr = new CoachMarksMgr();
        }
        return coachMarksMgr;
    }

    @NonNull
    private ArrayList<CoachItem> getCoachMultimediaItems() {
        ArrayList<CoachItem> coachItems = new ArrayList<>();
        coachItems.add(new CoachItemRes(R.drawable.multimedia_coach, CollabUtility.getResourceString(mainObj.chkcurrentActivity, R.string.coach_multimedia_multimedia)));
        return coachItems;
    }

    /**
     * Yields between two and five items: three header thumbnails, each added only when
     * getThumbOfUI returned a bitmap, then two drawable items that are always added. The order is
     * fixed, so a skipped thumbnail shifts the later items up by one position.
     */
    @NonNull
    private ArrayList<CoachItem> getCoachParticipantItems() {
        ArrayList<CoachItem> participantItems = new ArrayList<>();

        // Renders the featurepic view from the header1 layout; the coachmarksitem layout is
        // inflated only to check that its image view measures to a positive size.
        Bitmap bmp = coachMarksMgr.getThumbOfUI(R.layout.header1, R.id.featurepic, R.layout.coachmarksitem, R.id.img_item_shot);
        if (bmp != null)
            participantItems.add(new CoachItemBmp(bmp, CollabUtility.getResourceString(mainObj.chkcurrentActivity, R.string.coach_participant_feature)));

        bmp = coachMarksMgr.getThumbOfUI(R.layout.header1, R.id.switcherCenter, R.layout.coachmarksitem, R.id.img_item_shot);
        if (bmp != null)
            participantItems.add(new CoachItemBmp(bmp, CollabUtility.getResourceString(mainObj.chkcurrentActivity, R.string.coach_participant_present)));

        bmp = coachMarksMgr.getThumbOfUI(R.layout.header1, R.id.headerparticipantpic, R.layout.coachmarksitem, R.id.img_item_shot);

        if (bmp != null)
            participantItems.add(new CoachItemBmp(bmp, CollabUtility.getResourceString(mainObj.chkcurrentActivity, R.string.coach_participant_participants)));

        participantItems.add(new CoachItemRes(R.drawable.chat_coach, CollabUtility.getResourceString(mainObj.chkcurrentActivity, R.string.coach_participant_chat)));
        participantItems.add(new CoachItemRes(R.drawable.filetransfer_coach, CollabUtility.getResourceString(mainObj.chkcurrentActivity, R.string.coach_participant_fileshare)));
        return participantItems;
    }

    @NonNull
    private ArrayList<CoachItem> getCoachPhotoAlbmItems() {
        ArrayList<CoachItem> photoAlbms = new ArrayList<>();
        photoAlbms.add(new CoachItemRes(R.drawable.photoalbum, CollabUtility.getResourceString(mainObj.chkcurrentActivity, R.string.coach_photoalbum)));
        return photoAlbms;
    }

    @NonNull
    private ArrayList<CoachItem> getCoachRecordItems() {
        ArrayList<CoachItem> recordItems = new ArrayList<>();

        recordItems.add(new CoachItemRes(R.drawable.record_coach, CollabUtility.getResourceString(mainObj.chkcurrentActivity, R.string.coach_record)));
        return recordItems;
    }

    @NonNull
    private ArrayList<CoachItem> getCoachTPAItems() {
        ArrayList<CoachItem> tpaItems = new ArrayList<>();
        tpaItems.add(new CoachItemRes(R.drawable.tpa_coach, CollabUtility.getResourceString(mainObj.chkcurrentActivity, R.string.coach_trpa)));
        return tpaItems;
    }

    @NonNull
    private ArrayList<CoachItem> getCoachVMDItems() {
        ArrayList<CoachItem> coachItems = new ArrayList<>();
        coachItems.add(new CoachItemRes(R.drawable.vmd_coach, CollabUtility.getResourceString(mainObj.chkcurrentActivity, R.string.coach_VMD)));
        return coachItems;
    }

    @NonNull
    private ArrayList<CoachItem> getCoachWhiteboardItems() {
        ArrayList<CoachItem> coachItems = new ArrayList<>();

        // Reuses the collaborate drawable, paired with the whiteboard caption.
        coachItems.add(new CoachItemRes(R.drawable.startcollaboration_coach, CollabUtility.getResourceString(mainObj.chkcurrentActivity, R.string.coach_whiteboard)));
        return coachItems;
    }

    @NonNull
    private ArrayList<CoachData> getCollaborateCoachDatas() {
        ArrayList<CoachData> dataList = new ArrayList<>();
        dataList.add(new CoachData(CollabUtility.getResourceString(mainObj.chkcurrentActivity, R.string.coach_title_collaborate), getCoachCollaborateItems()));
        return dataList;
    }


    @NonNull
    private ArrayList<CoachData> getDropBoxCoachDatas() {
        ArrayList<CoachData> dataList = new ArrayList<>();

        dataList.add(
                new CoachData(CollabUtility.getResourceString(mainObj.chkcurrentActivity, R.string.coach_title_dropbox), getCoachDropBoxItems()));
        return dataList;
    }

    @NonNull
    private ArrayList<CoachData> getGoogleDriveCoachDatas() {
        ArrayList<CoachData> dataList = new ArrayList<>();
        dataList.add(
                new CoachData(CollabUtility.getResourceString(mainObj.chkcurrentActivity, R.string.coach_title_googledrive), getCoachGoogleDriveItems()));
        return dataList;
    }

    /**
     * Returns the live static list rather than a copy, so changes made by callers land in the
     * shared state.
     */
    public static ArrayList<CoachMarks> getListCoachMarks() {
        return coachMarksList;
    }

    @NonNull
    private ArrayList<CoachData> getLoginCoachDatas() {
        ArrayList<CoachData> dataList = new ArrayList<>();

        dataList.add(
                new CoachData(CollabUtility.getResourceString(mainObj.chkcurrentActivity, R.string.coach_title_login), getCoachLoginItems()));
        return dataList;
    }

    @NonNull
    private ArrayList<CoachData> getMultimediatCoachDatas() {
        ArrayList<CoachData> dataList = new ArrayList<>();
        dataList.add(new CoachData(CollabUtility.getResourceString(mainObj.chkcurrentActivity, R.string.coach_title_multimedia), getCoachMultimediaItems()));
        return dataList;
    }

    @NonNull
    private ArrayList<CoachData> getParticpantCoachDatas() {
        ArrayList<CoachData> dataList = new ArrayList<>();

        dataList.add(new CoachData(CollabUtility.getResourceString(mainObj.chkcurrentActivity, R.string.coach_title_participant), getCoachParticipantItems()));

        return dataList;
    }

    @NonNull
    private ArrayList<CoachData> getPhotoAlbmCoachDatas() {

        ArrayList<CoachData> dataList = new ArrayList<>();
        dataList.add(new CoachData(CollabUtility.getResourceString(mainObj.chkcurrentActivity, R.string.coach_title_photoalbum), getCoachPhotoAlbmItems()));
        return dataList;
    }


    @NonNull
    private ArrayList<CoachData> getRecordCoachDatas() {
        ArrayList<CoachData> dataList = new ArrayList<>();

        dataList.add(new CoachData(CollabUtility.getResourceString(mainObj.chkcurrentActivity, R.string.coach_title_record), getCoachRecordItems()));

        return dataList;
    }

    @NonNull
    private ArrayList<CoachData> getTPACoachDatas() {
        ArrayList<CoachData> dataList = new ArrayList<>();

        dataList.add(new CoachData(CollabUtility.getResourceString(mainObj.chkcurrentActivity, R.string.coach_title_trpa), getCoachTPAItems()));
        return dataList;
    }

    @NonNull
    private ArrayList<CoachData> getVMDCoachDatas() {
        ArrayList<CoachData> dataList = new ArrayList<>();
        dataList.add(new CoachData(CollabUtility.getResourceString(mainObj.chkcurrentActivity, R.string.coach_title_VMD), getCoachVMDItems()));
        return dataList;
    }

    @NonNull
    private ArrayList<CoachData> getWhiteboardCoachDatas() {
        ArrayList<CoachData> dataList = new ArrayList<>();

        dataList.add(new CoachData(CollabUtility.getResourceString(mainObj.chkcurrentActivity, R.string.coach_title_whiteboard), getCoachWhiteboardItems()));
        return dataList;
    }

    /**
     * Inflates a layout without a parent, then measures and lays out the whole tree with
     * unspecified constraints so each view takes its natural size. It then re-measures the
     * requested child on its own and places it at the origin so it can be drawn into a bitmap
     * sized to it. If the id is absent, findViewById returns null and the next call throws, which
     * getThumbOfUI catches.
     */
    private View inflatedView(int inflate, int view) {
        LayoutInflater inflater;
        View mView;
        inflater =
                (LayoutInflater) mainObj.currentContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a null root the attach flag has no effect, and the inflated root view itself is
        // returned.
        mView = inflater.inflate(inflate, null, true);

        // Passing the UNSPECIFIED mode constant as the whole spec means size zero with no limit,
        // so each view reports the size it wants.
        mView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        mView.layout(0, 0, mView.getMeasuredWidth(), mView.getMeasuredHeight());

        // The child's first layout placed it relative to its parent; this second pass puts it at
        // 0,0 so drawing starts at its own top-left corner.
        mView = mView.findViewById(view);
        mView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        mView.layout(0, 0, mView.getMeasuredWidth(), mView.getMeasuredHeight());

        return mView;
    }

    /**
     * Swaps in a fresh instance, which re-reads MainClass and starts with no listener, while
     * coachMarksList keeps all its entries.
     */
    public static CoachMarksMgr refresh() {
        coachMarksMgr = new CoachMarksMgr();
        return coachMarksMgr;
    }

    /**
     * Defaults to false, so coach marks show until setCoachMarksPref(Boolean) stores true.
     */
    public boolean getCoachmarksPref() {

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mainObj.currentContext);
		return pref.getBoolean(PREFS_DO_NOT_SHOW_COACHMARKS, false);
	}

    /**
     * Returns null when either target size is zero or negative; otherwise it scales without
     * bilinear filtering. Example: a 300 by 120 capture asked for at 60 by 60 becomes a square 60
     * by 60 bitmap, stretched rather than cropped.
     */
    public Bitmap getScaledBitmap(int newW, int newH, Bitmap bitmap1) {
        Bitmap scaledBitmap = null;
        if (newW > 0 && newH > 0) {
            scaledBitmap = Bitmap.createScaledBitmap(bitmap1, newW,
                    newH, false);
        }
        return scaledBitmap;
    }

    /**
     * Draws only the view found in the first layout; the second inflated view just has to measure
     * positive in both directions. Returns null when either size check fails, or when inflation,
     * lookup or drawing throws, which the catch logs and swallows.
     */
    public Bitmap getThumbOfUI(int layout, int mDocLayout, int viewLayout, int mViewId) {
        Bitmap bitmap1 = null;
        View mDocView, viewView;
        try {
            mDocView = inflatedView(layout, mDocLayout);
            viewView = inflatedView(viewLayout, mViewId);

            if (mDocView.getMeasuredWidth() <= 0 || mDocView.getMeasuredHeight() <= 0
                    || viewView.getMeasuredWidth() <= 0 || viewView.getMeasuredHeight() <= 0)
                return bitmap1;

            // ARGB_8888 takes four bytes per pixel, so a 400 by 100 view needs 160,000 bytes
            // before scaling down to 60 by 60, which needs 14,400.
            bitmap1 = Bitmap.createBitmap(
                    mDocView.getMeasuredWidth(), mDocView.getMeasuredHeight(),
                    Bitmap.Config.ARGB_8888);

            Canvas c = new Canvas(bitmap1);

            mDocView.draw(c);
            // Fixed thumbnail size whatever the view's aspect ratio.
            bitmap1 = getScaledBitmap(60, 60, bitmap1);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitmap1;
    }

    public void registerFetchItemListener(FetchItemListener fetchItemListener2) {
        fetchItemListener = fetchItemListener2;
    }

    /**
     * Records the per-item choice through the database helper, separately from the global
     * preference below.
     */
    public void setCoachMarksPref(CoachMarks coachMarks, Boolean b) {
        new Mydb(mainObj.currentContext).addCoachedItems(coachMarks, b);
    }

    /**
     * The value is stored under the do-not-show key, so passing true hides all coach marks on
     * every later task run.
     */
    public void setCoachMarksPref(Boolean bAllow) {

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(
                mainObj.currentContext).edit();
        editor.putBoolean(PREFS_DO_NOT_SHOW_COACHMARKS, bAllow);
        // commit() writes to disk synchronously on the calling thread before returning.
        editor.commit();
    }

    /**
     * As an AsyncTask, doInBackground runs on a worker thread and onPostExecute runs on the main
     * thread with its result; only params[0] is read, so pass one key.
     */
    public class CoachMakerTask extends AsyncTask<ECoachActivity, Void, CoachMarks> {
        FragmentManager fragmentManager;

        /**
         * Registers the listener on the shared instance held in coachMarksMgr, replacing any
         * earlier one.
         */
        public CoachMakerTask(FragmentManager supportFragmentManager, FetchItemListener fetchListener) {
            fragmentManager = supportFragmentManager;
            coachMarksMgr.registerFetchItemListener(fetchListener);
        }

        /**
         * Looks up an existing dialog by the key's display text, so running the task twice for one
         * screen adds only one dialog. commitAllowingStateLoss lets the add go through even after
         * the host saved its state, at the cost that the addition may not be restored.
         */
        private void onOpenDialog(CoachMarks coachMarksItem) {
            if (fragmentManager == null)
                return;

            CoachDialog coachDialog = (CoachDialog) fragmentManager.findFragmentByTag(coachMarksItem.getActivityKey().toString());

            if (coachDialog == null) {
                coachDialog = new CoachDialog(coachMarksItem);
                fragmentManager.beginTransaction().add(coachDialog, coachMarksItem.getActivityKey().toString()).commitAllowingStateLoss();
            }
        }

        @Override
        protected CoachMarks doInBackground(ECoachActivity... params) {

            // An index of -999 stands for nothing to show; any negative index makes the method
            // return null.
            Boolean coachmarkPrefs = false, bMatch = Boolean.FALSE;
            int index = -999;
            CoachMarks coachmarkItem = null;

            // adds an entry for an activity that is not in the list yet
            if (!coachMarksList.contains(new CoachMarks(params[0], null))) {
                coachmarkItem = new CoachMarks(params[0], null);
                coachMarksList.add(coachmarkItem);
                // New entries go to the end of the list, so the loop below finds them at this
                // position unless an earlier entry with the same key text matches first.
                index = coachMarksList.size() - 1;
            }

            // Stops at the first entry whose key text matches when the preference is off. When the
            // preference is on, no match is recorded, index is reset to -999 and the loop runs to
            // the end, leaving coachmarkItem at the last entry, which the index check then
            // discards. Example: with 16 seeded entries, key Chat and the preference false, the
            // match is at position 5, so index becomes 5.
            for (int loop = 0; loop < coachMarksMgr.getListCoachMarks().size() && !bMatch; loop++) {
                coachmarkItem = coachMarksMgr.getListCoachMarks().get(loop);
                if (coachmarkItem.getActivityKey().toString().equals(params[0].toString())) {

                    // The preference is global, so it gives the same answer for every matching
                    // entry.
                    coachmarkPrefs = coachMarksMgr.getCoachmarksPref();
                    if (coachmarkPrefs == null) {
                        coachmarkPrefs = false;
                    }
                    if (coachmarkPrefs) {
                        index = -999;
                    }
                    if (!coachmarkPrefs) {
                        index = loop;
                        bMatch = Boolean.TRUE;
                    }
                }
            }

            if (coachmarkItem != null) {

                // A negative index means either the do-not-show preference is set or no entry's
                // key text matched.
                if (index < 0)
                    return null;

                // Each case fills data only when the entry has none yet, so content built once is
                // reused on later runs; the set call writes the same object back at its index.
                // Feature yields null. None and ShareFiles fall to default, so if their data is
                // still null, onPostExecute shows nothing.
                switch (params[0]) {
                    case Login:
                        if (coachmarkItem.getCoachDatas() == null
                                || coachmarkItem.getCoachDatas().size() <= 0) {
                            coachmarkItem.setCoachDatas(getLoginCoachDatas());
                            coachMarksMgr.getListCoachMarks().set(index, coachmarkItem);
                        }
                        break;
                    case Participant:
                        if (coachmarkItem.getCoachDatas() == null
                                || coachmarkItem.getCoachDatas().size() <= 0) {
                            // The only case whose builder inflates and draws layouts; the others
                            // load resources and strings only.
                            coachmarkItem.setCoachDatas(getParticpantCoachDatas());
                            coachMarksMgr.getListCoachMarks().set(index, coachmarkItem);
                        }
                        break;
                    case Feature:
                        return null;
                    case MultiMedia:
                        if (coachmarkItem.getCoachDatas() == null
                                || coachmarkItem.getCoachDatas().size() <= 0) {
                            coachmarkItem.setCoachDatas(getMultimediatCoachDatas());
                            coachMarksMgr.getListCoachMarks().set(index, coachmarkItem);
                        }
                        break;
                    case Chat:
                        if (coachmarkItem.getCoachDatas() == null
                                || coachmarkItem.getCoachDatas().size() <= 0) {
                            coachmarkItem.setCoachDatas(getChatCoachDatas());
                            coachMarksMgr.getListCoachMarks().set(index, coachmarkItem);
                        }
                        break;
                    case VMD:
                        if (coachmarkItem.getCoachDatas() == null
                                || coachmarkItem.getCoachDatas().size() <= 0) {
                            ArrayList<CoachData> dataList = getVMDCoachDatas();
                            coachmarkItem.setCoachDatas(dataList);
                            coachMarksMgr.getListCoachMarks().set(index, coachmarkItem);
                        }
                        break;
                    case Collaborate:
                        if (coachmarkItem.getCoachDatas() == null
                                || coachmarkItem.getCoachDatas().size() <= 0) {
                            ArrayList<CoachData> dataList = getCollaborateCoachDatas();
                            coachmarkItem.setCoachDatas(dataList);
                            coachMarksMgr.getListCoachMarks().set(index, coachmarkItem);
                        }
                        break;
                    case Whiteboard:
                        if (coachmarkItem.getCoachDatas() == null
                                || coachmarkItem.getCoachDatas().size() <= 0) {
                            ArrayList<CoachData> dataList = getWhiteboardCoachDatas();
                            coachmarkItem.setCoachDatas(dataList);
                            coachMarksMgr.getListCoachMarks().set(index, coachmarkItem);
                        }
                        break;
                    case GoogleDrive:
                        if (coachmarkItem.getCoachDatas() == null
                                || coachmarkItem.getCoachDatas().size() <= 0) {
                            ArrayList<CoachData> dataList = getGoogleDriveCoachDatas();
                            coachmarkItem.setCoachDatas(dataList);
                            coachMarksMgr.getListCoachMarks().set(index, coachmarkItem);
                        }
                        break;
                    case Dropbox:
                        if (coachmarkItem.getCoachDatas() == null
                                || coachmarkItem.getCoachDatas().size() <= 0) {
                            ArrayList<CoachData> dataList = getDropBoxCoachDatas();
                            coachmarkItem.setCoachDatas(dataList);
                            coachMarksMgr.getListCoachMarks().set(index, coachmarkItem);
                        }
                        break;
                    case PhotoAlbum:
                        if (coachmarkItem.getCoachDatas() == null
                                || coachmarkItem.getCoachDatas().size() <= 0) {
                            ArrayList<CoachData> dataList = getPhotoAlbmCoachDatas();
                            coachmarkItem.setCoachDatas(dataList);
                            coachMarksMgr.getListCoachMarks().set(index, coachmarkItem);
                        }
                        break;
                    case ThirdPartyApp:
                        if (coachmarkItem.getCoachDatas() == null
                                || coachmarkItem.getCoachDatas().size() <= 0) {
                            ArrayList<CoachData> dataList = getTPACoachDatas();
                            coachmarkItem.setCoachDatas(dataList);
                            coachMarksMgr.getListCoachMarks().set(index, coachmarkItem);
                        }
                        break;
                    case Documents:
                        if (coachmarkItem.getCoachDatas() == null
                                || coachmarkItem.getCoachDatas().size() <= 0) {
                            ArrayList<CoachData> dataList = getCoachDocumentItems();
                            coachmarkItem.setCoachDatas(dataList);
                            coachMarksMgr.getListCoachMarks().set(index, coachmarkItem);
                        }
                        break;
                    case Record:
                        if (coachmarkItem.getCoachDatas() == null
                                || coachmarkItem.getCoachDatas().size() <= 0) {
                            ArrayList<CoachData> dataList = getRecordCoachDatas();
                            coachmarkItem.setCoachDatas(dataList);
                            coachMarksMgr.getListCoachMarks().set(index, coachmarkItem);
                        }
                        break;
                    default:
                        break;
                }
            }

            // The returned item may already hold data from an earlier run, built before any layout
            // or string change since then.
            return coachmarkItem;
        }

        @Override
        protected void onPostExecute(CoachMarks coachmarkitem) {
            super.onPostExecute(coachmarkitem);

            // Skips when the task suppressed display or when the entry never received data.
            if (coachmarkitem == null || coachmarkitem.getCoachDatas() == null)
                return;

            onOpenDialog(coachmarkitem);
        }
    }

    /**
     * Keys for each screen. toString returns the display text, which is both the fragment tag and
     * the string compared in doInBackground; for example, VMD.toString() gives "View Display".
     */
    public enum ECoachActivity {
        None("None"),
        Login("Login"),
        Participant("Participant List"),
        Feature("Features"),
        MultiMedia("MultiMedia"),
        Chat("Chat"),
        ShareFiles("Share Files"),
        VMD("View Display"),
        Collaborate("Collaborate"),
        Whiteboard("Whiteboard"),
        GoogleDrive("Google Drive"),
        Dropbox("Dropbox"),
        PhotoAlbum("PhotoAlbum"),
        ThirdPartyApp("ThirdPartyApp"),
        Documents("Documents"),
        Record("Record")

        ;

        private final String text;

        ECoachActivity(String s) {
            text = s;
        }

        /**
         * Overrides Enum.toString, so string concatenation and logging show the display text,
         * while name() still returns the constant name.
         */
        public String toString() {
            return this.text;
        }
    }

    /**
     * Callback that returns a bitmap for a given position; the manager stores it through
     * registerFetchItemListener.
     */
    public interface FetchItemListener {
        Bitmap getCoachedView(int position);
    }
}
