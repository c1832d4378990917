/*
 * Logs in as alice against a Gateway started with per-test Settings, then works the participant
 * screen under Robolectric with a paused looper: taps grid tiles, dialogs and buttons, and checks
 * both the flags on MainClass and what the gateway's room recorded, such as control states,
 * requests, volume, shared apps, presence and screens. loggedIn must run first in every test,
 * since it fills the gateway and home fields that tile, gatewayState and presence read. Waits go
 * through until, which pumps the looper against its condition and whose result each wait asserts.
 * The context setting is switched once for the class and switched back after it.
 */
package com.Welnonex.collaboration;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.CalraDor.collab8.MainClass;
import com.garmedor.CSoundNotificationDlg;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Map;

import gateway.Gateway;
import gateway.Settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Against the stand-in gateway: the room's controls (inputs, meeting apps, Wi-Fi
 * broadcast, session reset, sound, the encoder setting), third-party apps, the invite URL.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class RoomControlsTest {

    /**
     * Set by loggedIn; still null in tearDown only when a test failed before its gateway started.
     */
    private Gateway gateway;
    private CParticipantListActivity2 home;

    @BeforeClass
    public static void activityContexts() {
        AppTestSupport.activityContexts();
    }

    @AfterClass
    public static void plainContexts() {
        AppTestSupport.plainContexts();
    }

    @Before
    public void setUp() throws Exception {
        AppTestSupport.freshApp();
    }

    @After
    public void tearDown() {
        AppTestSupport.endApp();
        if (gateway != null) {
            gateway.stop();
        }
    }

    /**
     * The gateway starts before the login, which needs a room to join; a null home fails here
     * rather than later in a tile lookup.
     */
    private void loggedIn(Settings settings) throws Exception {
        gateway = Gateway.start(settings);
        home = AppTestSupport.loggedIn("alice");
        assertNotNull(home);
    }

    /** The grid tile that shows this label; null when none does. */
    private View tile(String label) {
        // getView with a null view builds a fresh tile from the adapter's current data rather than
        // returning the one on screen, so a label change shows as soon as the adapter has it. The
        // first match wins; null lets callers wait for a label to appear.
        GridView tiles = home.findViewById(R.id.gridFeature);
        for (int i = 0; i < tiles.getAdapter().getCount(); i++) {
            View tile = tiles.getAdapter().getView(i, null, tiles);
            if (tile.<TextView>findViewById(R.id.textView7).getText().toString().equals(label)) {
                return tile;
            }
        }
        return null;
    }

    private boolean gatewayState(String control) {
        // A control's on or off state as the gateway's room holds it, independent of what the app
        // shows.
        return gateway.room().isOn(control);
    }

    private boolean until(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Every wait in this class uses the same limit, 10.
        return AppTestSupport.pumpUntil(condition, 10);
    }

    @Test
    public void hdmiInputsAndPictureInPictureTurnOverAtTheGateway() throws Exception {
        loggedIn(Settings.defaults());
        MainClass main = MainClass.getMainObj();

        AppTestSupport.tapTile(home, "HDMI input 1");
        // The app's flag is awaited first; the gateway's state is then checked without waiting.
        assertTrue(until(() -> main.hdmi1StatusOnOFF));
        assertTrue(gatewayState("HDMI1"));

        AppTestSupport.tapTile(home, "HDMI input 2");
        // Taking input 2 drops input 1 at both ends, so the two inputs are exclusive.
        assertTrue(until(() -> main.hdmi2StatusOnOFF && !main.hdmi1StatusOnOFF));
        assertFalse(gatewayState("HDMI1"));
        // Gives the grid a turn to redraw; the icon is then compared by the resource it was
        // created from.
        AppTestSupport.runFor(1);
        ImageView icon = tile("HDMI input 2").findViewById(R.id.btnFeature);
        assertEquals(R.drawable.thirdpartyinput1on, shadowOf(icon.getDrawable()).getCreatedFromResId());

        AppTestSupport.tapTile(home, "Picture in picture");
        assertTrue(until(() -> main.pipStatusOnOFF));
        AppTestSupport.tapTile(home, "HDMI input 2");
        assertTrue(until(() -> !main.hdmi2StatusOnOFF));
        // With picture in picture on, the second tap on input 2 turns only that input off.
        assertTrue(gatewayState("PIP"));
        assertFalse(gatewayState("HDMI2"));
    }

    @Test
    public void zoomTeamsAndBlueJeansGoOnWithThePadAndOff() throws Exception {
        loggedIn(Settings.defaults());
        MainClass main = MainClass.getMainObj();
        // Each pair is a tile label and the control name the gateway's room keeps for that meeting
        // app; appOn is index-aligned with it.
        String[][] apps = {{"Zoom", "Zoom"}, {"Teams", "MST"}, {"BlueJeans", "BlueJeans"}};
        java.util.function.BooleanSupplier[] appOn = {() -> main.zoomFeatureStatus, () -> main.msTFeatureStatus, () -> main.blueJeansStatus};
        // The app's answers of the gateway on these apps' status (each read on a thread of its own).
        java.util.concurrent.atomic.AtomicInteger statuses = new java.util.concurrent.atomic.AtomicInteger();
        // Counts only status-update events; an AtomicInteger because the observer is notified from
        // other threads.
        main.addObserver((observable, event) -> statuses.addAndGet("ZOOMSTATUSUPDATE".equals(event) ? 1 : 0));
        for (int i = 0; i < apps.length; i++) {
            String[] app = apps[i];
            java.util.function.BooleanSupplier on = appOn[i];
            // Reset per app so the wait at the end of the round counts only this round's events.
            statuses.set(0);
            AppTestSupport.tapTile(home, app[0]);
            assertTrue(app[0], until(() -> gatewayState(app[1])));
            // The tile's next tap turns it off once the app has the gateway's status too.
            assertTrue(app[0], until(on));
            // While an app is on, the container shows the collaborate fragment and the gateway has
            // the start request.
            assertTrue(home.getFragmentManager().findFragmentById(R.id.container) instanceof CCollaborateFragment);
            assertTrue(gateway.room().requests().contains("CollaborationStart 15"));

            // Back to the tiles, then the same tile again turns the app off at the gateway and
            // returns the participant fragment.
            home.findViewById(R.id.btnBack).performClick();
            AppTestSupport.runFor(1);
            AppTestSupport.tapTile(home, app[0]);
            assertTrue(app[0], until(() -> !gatewayState(app[1])));
            assertTrue(home.getFragmentManager().findFragmentById(R.id.container) instanceof CParticipantFragment2);
            home.findViewById(R.id.ll_header_feature).performClick();
            AppTestSupport.runFor(1);
            // The features screen asks the three apps' status: the next tap comes once the app has read
            // those answers and the two to the taps (an answer read late undid the tap that followed).
            // Not asserted: when two threads notify at once, Observable can drop one of the events.
            AppTestSupport.pumpUntil(() -> statuses.get() == 5, 5);
        }
        // After three rounds none of the three app flags is left on.
        assertFalse(main.zoomFeatureStatus || main.msTFeatureStatus || main.blueJeansStatus);
    }

    @Test
    public void wifiBroadcastStartsAndStopsAndTheTileSaysWhich() throws Exception {
        loggedIn(Settings.defaults());

        AppTestSupport.tapTile(home, "Start Wi-Fi broadcast");
        // The wait needs both the gateway's state and the relabelled tile, which tile returns as
        // null until the adapter has the new label.
        assertTrue(until(() -> gatewayState("Wifi") && tile("Stop Wi-Fi broadcast") != null));
        // The relabelled tile must accept taps, or the stop below could not be sent.
        assertTrue(tile("Stop Wi-Fi broadcast").findViewById(R.id.rlayout).isClickable());

        AppTestSupport.tapTile(home, "Stop Wi-Fi broadcast");
        assertTrue(until(() -> !gatewayState("Wifi") && tile("Start Wi-Fi broadcast") != null
                && tile("Start Wi-Fi broadcast").findViewById(R.id.rlayout).isClickable()));
    }

    /**
     * Opens the reset dialog, checks its question and contrast, and hands the dialog back for the
     * caller to confirm or reject.
     */
    private Dialog resetDialog() {
        AppTestSupport.tapTile(home, "Session reset");
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView question = dialog.findViewById(R.id.txt_dia);
        assertEquals(home.getString(R.string.RESET_DIALOG_TEXT), question.getText().toString());
        // The question reads against the dialog's background (contrast of 4.5 to 1 at least).
        double text = Color.luminance(question.getCurrentTextColor());
        // The background must be a GradientDrawable or the cast throws; the default color of its
        // ColorStateList is the one measured.
        double back = Color.luminance(((GradientDrawable) dialog.findViewById(R.id.dlgRLayout).getBackground()).getColor().getDefaultColor());
        // For example, black text has luminance 0: on a background of 0.2 the ratio is 0.25 / 0.05
        // = 5 and passes; on 0.15 it is 0.20 / 0.05 = 4 and fails.
        assertTrue((Math.max(text, back) + 0.05) / (Math.min(text, back) + 0.05) >= 4.5);
        return dialog;
    }

    @Test
    public void sessionResetPutsTheRoomBackForEveryone() throws Exception {
        loggedIn(Settings.defaults());
        MainClass main = MainClass.getMainObj();
        AppTestSupport.tapTile(home, "HDMI input 1");
        AppTestSupport.tapTile(home, "Start Wi-Fi broadcast");
        assertTrue(until(() -> main.hdmi1StatusOnOFF && main.wifiStatusServer));

        resetDialog().findViewById(R.id.btn_ok).performClick();

        assertTrue(until(() -> !main.hdmi1StatusOnOFF && !main.wifiStatusServer));
        // Beyond the flags turning off, the gateway must have logged the reset request itself.
        assertTrue(gateway.room().requests().contains("SessionReset 25"));
        assertFalse(gatewayState("HDMI1") || gatewayState("Wifi"));
    }

    @Test
    public void aSessionResetCancelledInItsDialogChangesNothing() throws Exception {
        loggedIn(Settings.defaults());
        MainClass main = MainClass.getMainObj();
        AppTestSupport.tapTile(home, "HDMI input 1");
        assertTrue(until(() -> main.hdmi1StatusOnOFF));

        Dialog dialog = resetDialog();
        dialog.findViewById(R.id.btn_reject).performClick();
        // A condition that never holds: the looper runs for the whole limit, giving a late request
        // time to show up before the checks.
        AppTestSupport.pumpUntil(() -> false, 2);

        assertFalse(dialog.isShowing());
        assertFalse(gateway.room().requests().contains("SessionReset 25"));
        assertTrue(gatewayState("HDMI1") && main.hdmi1StatusOnOFF);
    }

    @Test
    public void theSoundButtonShowsAndSetsTheGatewaysVolume() throws Exception {
        // The room starts at level 30, not muted.
        loggedIn(Settings.defaults().set("volume", "30").set("mute", "0"));

        home.findViewById(R.id.ibSoundBtn).performClick();
        AppTestSupport.runFor(1);
        CSoundNotificationDlg sound = (CSoundNotificationDlg) ShadowDialog.getLatestDialog();
        SeekBar level = sound.findViewById(R.id.seek_mult_vol_dlg);
        // The seek bar moves to the gateway's level once the app has read it.
        assertTrue(until(() -> level.getProgress() == 30));

        level.setProgress(70);
        // setProgress alone does not call onStopTrackingTouch, so the end of a drag is sent by
        // hand.
        shadowOf(level).getOnSeekBarChangeListener().onStopTrackingTouch(level);
        // The gateway's volume line reads level then mute flag, as the values here show: 70|0
        // after the drag, 70|1 after the mute tap; the app's own current level must agree.
        assertTrue(until(() -> gateway.room().volumeLine().equals("70|0")
                && MainClass.getMainObj().mediaController.currentVol.equals("70")));

        sound.<ImageView>findViewById(R.id.btn_media_vol).performClick();
        assertTrue(until(() -> gateway.room().volumeLine().equals("70|1")));
        // Looked up again and waited on, since the icon may change only after the tap has
        // returned.
        ImageView mute = sound.findViewById(R.id.btn_media_vol);
        assertTrue(until(() -> shadowOf(mute.getDrawable()).getCreatedFromResId() == R.drawable.sound_mute));
    }

    @Test
    @Config(shadows = AppTestSupport.ScreenEncoder.class)
    public void theSettingTileChoosesTheEncoderOfTheNextDisplay() throws Exception {
        // A test device: the file that turns the encoder setting on.
        new File(Environment.getExternalStorageDirectory(), "viaencodertesting.txt").createNewFile();
        loggedIn(Settings.defaults());
        MainClass main = MainClass.getMainObj();

        AppTestSupport.tapTile(home, "Settings");
        // The choice opens on its first item; picking the second turns the app's encoder setting
        // on at once, with no wait.
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(0, choice.getListView().getCheckedItemPosition());
        shadowOf(choice).clickOnItem(1);
        assertTrue(main.encoderSetting);

        AppTestSupport.tapTile(home, "Settings");
        // Reopened, the dialog shows the stored choice.
        assertEquals(1, ShadowAlertDialog.getLatestAlertDialog().getListView().getCheckedItemPosition());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        // Starting the display: the capture request is granted, and the gateway must then hold one
        // screen that has sent frames; its port, 9987, is the value this test ties to the setting
        // chosen above.
        home.findViewById(R.id.displaypic).performClick();
        AppTestSupport.runFor(1);
        AppTestSupport.answerCapture(home, true);
        assertTrue(until(() -> gateway.screens().size() == 1 && gateway.screens().get(0).frames() > 0));
        assertEquals(9987, gateway.screens().get(0).port);
    }

    @Test
    public void aThirdPartyAppIsListedWithItsIconSharedAndStopped() throws Exception {
        // The gateway offers one third-party app, so the list must settle at one row.
        loggedIn(Settings.defaults().set("tpa", "Slides"));
        MainClass main = MainClass.getMainObj();

        AppTestSupport.tapTile(home, "Third-party apps");
        AppTestSupport.runFor(2);
        GridView apps = home.findViewById(R.id.gridThirdPartyAppFeature);
        assertTrue(until(() -> apps.getAdapter().getCount() == 1));
        View row = apps.getAdapter().getView(0, null, apps);
        assertEquals("Slides", row.<TextView>findViewById(R.id.btntrptext).getText().toString());
        assertNotNull(row.<ImageView>findViewById(R.id.btntrp).getDrawable());

        // Selecting the row and pressing open shares it; the gateway then maps the app to the user
        // who shared it.
        row.findViewById(R.id.ltpalayout).performClick();
        home.findViewById(R.id.btn_tpa_open).performClick();
        assertTrue(until(() -> main.tpaOnOffStatus));
        assertEquals(Map.of("Slides", "alice"), gateway.room().sharedApps());
        // startsWith keeps the two states apart: NotPresenting does not start with Presenting.
        assertTrue(until(() -> presence().startsWith("Presenting")));
        assertEquals(home.getString(R.string.CParticipant_display_on_status),
                home.<TextView>findViewById(R.id.txt_header_display_status).getText().toString());

        // The same button stops the share, emptying the gateway's map and turning the presence
        // back.
        home.findViewById(R.id.btn_tpa_open).performClick();
        assertTrue(until(() -> !main.tpaOnOffStatus));
        assertTrue(gateway.room().sharedApps().isEmpty());
        assertTrue(until(() -> presence().startsWith("NotPresenting")));
    }

    /** Alice's presence status as the room sees it. */
    private String presence() {
        // Alice is the only one logged in, so she is the room's first participant; an empty list
        // would throw here.
        return gateway.room().presenceOf(gateway.room().participants().get(0));
    }

    /**
     * A fixed screen of 411 by 891 dp at xxhdpi with native graphics, so the text measuring and
     * view widths below come out as real numbers.
     */
    @Test
    @Config(qualifiers = "w411dp-h891dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theInviteUrlIsShownCopiedMailedAndLogsInAsADeepLink() throws Exception {
        loggedIn(Settings.defaults());

        home.findViewById(R.id.btnInvite).performClick();
        AppTestSupport.runFor(1);
        DialogFragment invite = (DialogFragment) home.getFragmentManager().findFragmentByTag("invite");
        EditText url = invite.getDialog().findViewById(R.id.eTxtUrl);
        assertTrue(until(() -> url.getText().length() > 0));
        String link = url.getText().toString();
        // The link holds the scheme, the gateway's address and a trailing field, here 0.
        assertEquals("collaboration://127.0.0.1://0", link);
        // On the start command's phone the whole link shows, and the e-mail field is as wide.
        EditText email = invite.getDialog().findViewById(R.id.eTxtEmail);
        // The link's drawn width must fit in the field's width less its left and right padding.
        assertTrue(url.getPaint().measureText(link) <= url.getWidth() - url.getTotalPaddingLeft() - url.getTotalPaddingRight());
        assertEquals(url.getWidth(), email.getWidth());

        invite.getDialog().findViewById(R.id.btnCopy).performClick();
        ClipboardManager clipboard = (ClipboardManager) home.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy puts exactly the shown link on the clipboard.
        assertEquals(link, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        invite.getDialog().<EditText>findViewById(R.id.eTxtEmail).setText("bob@example.org");
        invite.getDialog().findViewById(R.id.btnEmail).performClick();
        // The mail goes out through a chooser, which lastMail unwraps.
        assertTrue(until(() -> lastMail() != null));
        Intent mail = lastMail();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:bob@example.org", mail.getData().toString());
        assertEquals(link, mail.getStringExtra(Intent.EXTRA_TEXT));

        // The one invited opens the link on their phone: the login shows the room, they give
        // their name and log in.
        AppTestSupport.endApp();
        // The first app is ended and MainClass reset while the gateway keeps running, so the link
        // is opened as a new login.
        AppTestSupport.freshMainClass();
        // Opened as a browser would hand a link over: a VIEW intent in the BROWSABLE category.
        Intent opened = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        View login = AppTestSupport.roomList(opened).getFragmentManager().findFragmentByTag("fragment_dialog").getView();
        // The room field is filled from the link's host, leaving only the user name to type.
        assertEquals("127.0.0.1", login.<EditText>findViewById(R.id.locname).getText().toString());
        login.<EditText>findViewById(R.id.login_username).setText("bob");
        login.findViewById(R.id.btn_login).performClick();
        assertNotNull(AppTestSupport.session(25));
        assertTrue(gateway.isOnline("bob"));
    }

    /**
     * Holds the last mail intent found, since each look at the started activities takes one off
     * the queue.
     */
    private Intent mailIntent;

    private Intent lastMail() {
        // Each call consumes one started intent; starts that are not choosers are dropped, and the
        // result stays the last mail found, or null before any.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (started != null && Intent.ACTION_CHOOSER.equals(started.getAction())) {
            mailIntent = started.getParcelableExtra(Intent.EXTRA_INTENT);
        }
        return mailIntent;
    }
}
