/*
 * Robolectric tests of the login activity: its room list filled from the Mydb database, saving a
 * nickname, refusing a blank one, and clearing remembered rooms through the settings dialog. Each
 * test opens the screen through start, which runs the activity's setup and then eleven runFor
 * steps. Where a remembered room is needed, rememberRoom runs the activity once through its whole
 * lifecycle, writes the room and resets MainClass, so the next start has to read the room back
 * from the database. Checks look at the fragment in the container, the list's texts and the
 * database itself.
 */
package com.Welnonex.collaboration;

import android.app.Activity;
import android.app.Fragment;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.CalraDor.collab8.CustomSettingDialog;
import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.Pojo.RoomNameListInformation;
import com.database.Mydb;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The start screen, the room list with the rooms remembered in the database, the nickname and
 * the settings dialog.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class RoomListTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.freshMainClass();
        AppTestSupport.allowPermissions();
    }

    @After
    public void tearDown() {
        AppTestSupport.endApp();
    }

    private static ActivityController<CLoginActivity> start() {
        // setup takes the activity through create, start and resume; the runFor steps after it let
        // the first screen settle.
        ActivityController<CLoginActivity> controller = Robolectric.buildActivity(CLoginActivity.class).setup();
        AppTestSupport.runFor(11);
        return controller;
    }

    private static Fragment shown(Activity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Remembers a room as a successful login does (CLoginActivity.update), in a first run.
     */
    private static Mydb rememberRoom() throws Exception {
        // A complete first run, destroyed before the row is written, so the room is added as if by
        // an earlier session.
        start().pause().stop().destroy();
        Mydb db = new Mydb(RuntimeEnvironment.getApplication());
        db.addUpdateRoomForLoginCount(
                new RoomNameListInformation("10.1.2.3", "Board Room", false, false, 0, new Date(), 1, 0, false, false));
        // MainClass is reset so the next start cannot reuse what this run held in memory.
        AppTestSupport.freshMainClass();
        return db;
    }

    private static boolean shows(ListView list, String text) {
        for (String shown : AppTestSupport.shownTexts(list)) {
            // Texts are matched by suffix, since a room row can put a prefix before the room name.
            if (shown.endsWith(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void startShowsTheRoomListWithARememberedRoom() throws Exception {
        rememberRoom();

        Activity activity = start().get();

        assertTrue(shown(activity) instanceof CGetRoomNameFragment);
        ListView rooms = activity.findViewById(R.id.roomNameList);
        assertTrue(AppTestSupport.shownTexts(rooms).toString(), shows(rooms, "Board Room"));
    }

    @Test
    public void aSavedNicknameSurvivesARestart() throws Exception {
        ActivityController<CLoginActivity> first = start();
        Activity activity = first.get();
        activity.<ImageButton>findViewById(R.id.edit_username).performClick();
        activity.<EditText>findViewById(R.id.login_username).setText("alice");
        activity.<ImageButton>findViewById(R.id.save_username).performClick();
        first.pause().stop().destroy();
        // MainClass is reset, so the nickname found after restarting must come from what was
        // saved.
        AppTestSupport.freshMainClass();

        Activity again = start().get();

        assertEquals("alice", again.<EditText>findViewById(R.id.login_username).getText().toString());
        assertEquals("alice", MainClass.getMainObj().appVariable.user_Nick_Name);
    }

    @Test
    public void anEmptyNicknameIsRefused() {
        Activity activity = start().get();
        activity.<ImageButton>findViewById(R.id.edit_username).performClick();
        // A nickname of spaces only must leave the login name empty and keep the save button
        // shown.
        activity.<EditText>findViewById(R.id.login_username).setText("   ");
        activity.<ImageButton>findViewById(R.id.save_username).performClick();

        assertEquals("", MainClass.getMainObj().getLoginUserName(activity));
        assertTrue(activity.findViewById(R.id.save_username).isShown());
    }

    @Test
    public void theSettingsDialogClearsTheRememberedRooms() throws Exception {
        Mydb db = rememberRoom();
        Activity activity = start().get();

        activity.<ImageButton>findViewById(R.id.setting).performClick();
        AppTestSupport.runFor(1);
        // The settings dialog is found by its fragment tag appsetting.
        CustomSettingDialog settings = (CustomSettingDialog) activity.getFragmentManager().findFragmentByTag("appsetting");
        assertNotNull(settings);
        settings.getView().findViewById(R.id.btn_db_clr).performClick();
        AppTestSupport.runFor(1);
        // Clearing asks for confirmation, answered with OK.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        AppTestSupport.runFor(1);

        // Remembered rooms are keyed by address, so the room must be gone under 10.1.2.3.
        assertFalse(db.getOfflineRoomList().containsKey("10.1.2.3"));
    }
}
