/*
 * Runs the app through its screens under a paused main looper against a gateway the test starts
 * with bob seated, and logs in as alice. Chat tests compare what bob heard with the lines the chat
 * list shows, and they also check the unread badge and the moderator's switch status. File tests
 * answer the chooser the app opened with a file of the app's folder. They then wait until bob's or
 * the admin's FileTransfers hold it complete, or until the transfers' dialog has emptied. Network
 * replies arrive on other threads, so every check after an action waits in pumpUntil, which keeps
 * running the main looper.
 */
package com.Welnonex.collaboration;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.CalraDor.collab8.MainClass;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import gateway.FileTransfers;
import gateway.Gateway;
import gateway.SeatedParticipant;
import gateway.Settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Against the stand-in gateway, with another participant (bob) seated in the room:
 * chat one-to-one and to everyone, kept and counted unread, turned off and on by the moderator;
 * files sent to one participant, to the room display and to everyone, a file received, saved and
 * opened, and transfers refused or taken back.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ChatFileTransferTest {

    /**
     * It is created in room(), which every test calls first, because tearDown stops it.
     */
    private Gateway gateway;
    private SeatedParticipant bob;
    /**
     * This is the session screen that loggedIn returned; front() and screen() read its container
     * on each call, so they follow each navigation.
     */
    private CParticipantListActivity2 home;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.freshApp();
        // This permission is granted on top of the ones freshApp allows, which do not include it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        // The app's connections are closed before the gateway they talk to stops.
        AppTestSupport.endApp();
        gateway.stop();
    }

    /** The room with bob in it (and the admin contact listed when hideAdmin is 0); alice logs in. */
    private void room(String hideAdmin) throws Exception {
        // With hideAdmin "0" the participant list also shows the admin row "viaadmin", which the
        // room-display and everyone options are reached through; with "1" only bob is listed.
        gateway = Gateway.start(Settings.defaults().set("seats", "bob").set("room.hideAdmin", hideAdmin));
        bob = gateway.seated("bob");
        home = AppTestSupport.loggedIn("alice");
        // loggedIn returns once the feature list is shown, but the participant list arrives
        // separately, so the test waits until bob is known before any test picks him.
        assertTrue(AppTestSupport.pumpUntil(() -> MainClass.getMainObj().ListOfParticipants.containsKey("bob"), 10));
    }

    private Fragment front() {
        return home.getFragmentManager().findFragmentById(R.id.container);
    }

    private View screen() {
        return front().getView();
    }

    /** The user taps the chat screen's target field and picks the name from its list. */
    private void chatWith(String name) {
        CChatFragment chat = (CChatFragment) front();
        screen().findViewById(R.id.chat_edit_list).performClick();
        // The row is chosen by its index in chat.displayUserNames. performItemClick with a null
        // view fires the popup list's item listener for that position, passing the same number as
        // the id.
        ListView names = (ListView) chat.userListPopup.getContentView();
        int position = chat.displayUserNames.indexOf(name);
        names.performItemClick(null, position, position);
        AppTestSupport.runFor(1);
        // The target field showing the name proves that the pick reached the chat screen.
        assertEquals(name, screen().<EditText>findViewById(R.id.chat_edit_list).getText().toString());
    }

    /** The user types the line and taps send. */
    private void type(String line) {
        screen().<EditText>findViewById(R.id.textSend).setText(line);
        screen().findViewById(R.id.send).performClick();
        AppTestSupport.runFor(1);
    }

    /**
     * Every visible TextView of each row is collected, so the result holds target headers such as
     * "To bob" as well as message texts.
     */
    private List<String> lines() {
        return AppTestSupport.shownTexts(screen().findViewById(R.id.chat_list1));
    }

    private String status() {
        return screen().<TextView>findViewById(R.id.txtChatStatus).getText().toString();
    }

    @Test
    public void chatWithOneParticipantIsSentShownAndKept() throws Exception {
        room("1");
        AppTestSupport.tapTile(home, "Chat");
        assertTrue(front() instanceof CChatFragment);
        chatWith("bob");
        type("Hello bob");
        // heard() prints as a list of "sender: text" entries, so this string means exactly one
        // line arrived, from alice.
        assertTrue(AppTestSupport.pumpUntil(() -> bob.heard().toString().equals("[alice: Hello bob]"), 10));

        bob.say("alice", "Hi alice");
        assertTrue(AppTestSupport.pumpUntil(() -> lines().contains("Hi alice"), 10));

        // Going back to the feature home and reopening Chat checks that both directions of the
        // conversation and its target header are kept.
        screen().findViewById(R.id.btnBack).performClick();
        AppTestSupport.runFor(1);
        assertTrue(front() instanceof CFeatureFragment);
        AppTestSupport.tapTile(home, "Chat");
        List<String> kept = lines();
        // The kept lines are the failure message, so a miss shows what the list held.
        assertTrue(kept.toString(), kept.contains("Hello bob") && kept.contains("Hi alice") && kept.contains("To bob"));
    }

    @Test
    public void unreadLinesAreCountedAndChatToEveryoneReachesTheRoom() throws Exception {
        room("1");
        bob.say("alice", "Are you there?");
        // Chat is not open here, so the badge belongs to the feature home in the container.
        View badge = screen().findViewById(R.id.badge);
        assertTrue(AppTestSupport.pumpUntil(() -> badge.getVisibility() == View.VISIBLE, 10));
        assertEquals("1", ((com.nex3z.notificationbadge.NotificationBadge) badge).getTextView().getText().toString());
        assertEquals("1", MainClass.getMainObj().fetchChatCount("bob"));

        AppTestSupport.tapTile(home, "Chat");
        assertTrue(lines().contains("Are you there?"));
        // Opening the chat screen shows the waiting line and resets bob's unread count from "1" to
        // "0".
        assertEquals("0", MainClass.getMainObj().fetchChatCount("bob"));

        chatWith("Everyone");
        // A line of spaces is tapped first. The exact check below then proves that only "Hello
        // everyone" was sent.
        type("   ");
        type("Hello everyone");
        assertTrue(AppTestSupport.pumpUntil(() -> !bob.heard().isEmpty(), 10));
        // After the first line arrives, one more second gives a second, unexpected line time to
        // reach bob before the exact comparison.
        AppTestSupport.runFor(1);
        assertEquals("[alice: Hello everyone]", bob.heard().toString());
        assertTrue(lines().contains("To Everyone"));
    }

    @Test
    public void theModeratorTurnsChatOffAndOn() throws Exception {
        room("1");
        AppTestSupport.tapTile(home, "Chat");
        chatWith("bob");
        assertEquals("Chat is enabled.", status());
        // The chat screen's switch, turned on as it opened, tells the gateway so; bob switches
        // after that has arrived (else the gateway takes bob's off first and alice's on after it).
        assertTrue(AppTestSupport.pumpUntil(() -> gateway.room().chatSwitchedBy().equals("alice"), 10));

        // bob turns the room's chat off as moderator, and alice's status text follows.
        bob.chat(false);
        assertTrue(AppTestSupport.pumpUntil(() -> status().equals("Chat is disabled by the moderator."), 10));
        type("Not now");
        // A line typed while chat is off does not appear in alice's list.
        assertFalse(lines().contains("Not now"));
        // bob's next switch again waits until the gateway records alice as the last to switch, for
        // the same ordering reason as above.
        assertTrue(AppTestSupport.pumpUntil(() -> gateway.room().chatSwitchedBy().equals("alice"), 10));

        bob.chat(true);
        assertTrue(AppTestSupport.pumpUntil(() -> status().equals("Chat is enabled."), 10));
        type("Now");
        assertTrue(AppTestSupport.pumpUntil(() -> bob.heard().toString().equals("[alice: Now]"), 10));
    }

    /** A file of the app's folder, as the user picks it in the chooser the app opened. */
    private File pick(String name, String text) throws Exception {
        // The app must already have asked for a chooser: tapRow or tapOption comes first, or the
        // next result request is not GET_CONTENT and the assertion fails.
        ShadowActivity.IntentForResult chooser = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.intent.getAction());
        File file = new File(MainClass.getMainObj().createInternalPathForStoreFile(), name);
        // The file is written into the app's own store folder and handed back as a file URI in an
        // OK result.
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        shadowOf(home).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        return file;
    }

    /** The participant list's row of that name (the file transfer feature's list). */
    private void tapRow(String name) {
        // Rows are matched by their locationtext label, and the click goes to the row's
        // rlparticipantlistadapter layout.
        ListView list = screen().findViewById(R.id.part_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (row.<TextView>findViewById(R.id.locationtext).getText().toString().equals(name)) {
                row.findViewById(R.id.rlparticipantlistadapter).performClick();
                AppTestSupport.runFor(1);
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** The room's option dialog's button of that label. */
    private void tapOption(String label) {
        // Only the latest dialog is searched, so the option dialog must be the newest one shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        for (int id : new int[]{R.id.cloudchat_share_display, R.id.cloudchat_share_all}) {
            TextView button = dialog.findViewById(id);
            if (button.getText().toString().equals(label)) {
                button.performClick();
                AppTestSupport.runFor(1);
                return;
            }
        }
        throw new AssertionError("no option " + label);
    }

    private static boolean stored(FileTransfers files, int count) {
        // The count must be exact and the last entry complete; with count 2 the second received
        // file, index 1, is checked. The count must be at least 1.
        return files.received().size() == count && files.received().get(count - 1).complete();
    }

    @Test
    public void filesGoToAParticipantToTheRoomDisplayAndToEveryone() throws Exception {
        room("0");
        AppTestSupport.tapTile(home, "File transfer");
        assertTrue(front() instanceof CParticipantFragment2);

        tapRow("bob");
        File notes = pick("notes.txt", "Minutes of the meeting");
        assertTrue(AppTestSupport.pumpUntil(() -> stored(bob.files(), 1), 20));
        FileTransfers.Received got = bob.files().received().get(0);
        // A file sent straight to a participant carries the description "normal"; the room display
        // gets "openOnly" and everyone gets "openAll".
        assertEquals("normal", got.description);
        assertArrayEquals(Files.readAllBytes(notes.toPath()), Files.readAllBytes(got.file.toPath()));
        // The transfers list has to be empty and its dialog closed before the next send starts.
        assertTrue(AppTestSupport.pumpUntil(this::noTransfers, 10));

        // Tapping the admin row opens the option dialog instead of the chooser; the chooser
        // follows the option.
        tapRow("viaadmin");
        tapOption("Show a file on the room display");
        pick("slides.txt", "Slide one");
        assertTrue(AppTestSupport.pumpUntil(() -> stored(gateway.adminFiles(), 1), 20));
        assertEquals("openOnly", gateway.adminFiles().received().get(0).description);

        tapRow("viaadmin");
        tapOption("Share a file with everyone");
        pick("agenda.txt", "Agenda");
        assertTrue(AppTestSupport.pumpUntil(() -> stored(gateway.adminFiles(), 2), 20));
        assertEquals("openAll", gateway.adminFiles().received().get(1).description);
        assertEquals("Agenda", new String(Files.readAllBytes(gateway.adminFiles().received().get(1).file.toPath()), StandardCharsets.UTF_8));
    }

    /** alice's full XMPP address, where a participant sends her a file. */
    private String alice() {
        // The full address, with its resource after the "@" part, is taken from the gateway's live
        // sessions; the first one starting with "alice@" is used.
        for (String address : gateway.xmppSessions()) {
            if (address.startsWith("alice@")) {
                return address;
            }
        }
        throw new AssertionError("alice is not online");
    }

    /** The first row of the transfers' dialog, as it shows now; null while the dialog is not up. */
    private View transferRow() {
        return AppTestSupport.transferRow(home);
    }

    private boolean noTransfers() {
        return AppTestSupport.noTransfers(home);
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aFileFromAParticipantIsSavedAndOpened() throws Exception {
        room("1");
        // A small PNG is written with ImageIO on the host, so the file received and saved is a
        // real image.
        File photo = File.createTempFile("photo", ".png");
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB);
        javax.imageio.ImageIO.write(image, "png", photo);
        bob.files().send(alice(), photo, "normal");

        // On the start command's phone, with the transfers' dialog up, the main thread goes idle.
        assertTrue(AppTestSupport.pumpUntil(() -> transferRow() != null, 10));
        View row = transferRow();
        assertEquals("bob", row.<TextView>findViewById(R.id.text_user_name).getText().toString());
        assertEquals(photo.getName(), row.<TextView>findViewById(R.id.text_view_name_type).getText().toString());
        // Saving takes time, so the wait is for the open button to show in the refreshed row, and
        // it allows 20 s.
        row.findViewById(R.id.savefilebtn).performClick();

        // The saved copy is expected in the app's store folder under the name bob sent, with
        // identical bytes.
        File saved = new File(MainClass.getMainObj().createInternalPathForStoreFile(), photo.getName());
        assertTrue(AppTestSupport.pumpUntil(() -> transferRow() != null
                && transferRow().findViewById(R.id.openfilebtn).getVisibility() == View.VISIBLE, 20));
        assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(saved.toPath()));
        transferRow().findViewById(R.id.openfilebtn).performClick();
        AppTestSupport.runFor(1);
        // Opening a saved image shows CGalleryImageFragment in the session container.
        assertTrue(front() instanceof CGalleryImageFragment);
    }

    @Test
    public void refusedCancelledAndTakenBackTransfersLeaveTheList() throws Exception {
        room("1");
        AppTestSupport.tapTile(home, "File transfer");
        // bob refuses the next offers. The offer is still recorded under its name, and alice's
        // transfer list must then empty on its own.
        bob.files().answer(FileTransfers.Answer.REFUSE);
        tapRow("bob");
        pick("refused.txt", "No thanks");
        assertTrue(AppTestSupport.pumpUntil(() -> bob.files().offered().contains("refused.txt"), 10));
        assertTrue(AppTestSupport.pumpUntil(this::noTransfers, 10));

        // With HOLD the offer stays unanswered, so the row stays up long enough for alice to tap
        // cancel, and bob records it as taken back.
        bob.files().answer(FileTransfers.Answer.HOLD);
        tapRow("bob");
        pick("draft.txt", "Not yet");
        assertTrue(AppTestSupport.pumpUntil(() -> transferRow() != null, 10));
        transferRow().findViewById(R.id.cancelfilebtn).performClick();
        assertTrue(AppTestSupport.pumpUntil(() -> bob.files().takenBack().contains("draft.txt"), 10));
        assertTrue(AppTestSupport.pumpUntil(this::noTransfers, 10));

        File offer = File.createTempFile("offer", ".txt");
        Files.write(offer.toPath(), "Take it back".getBytes(StandardCharsets.UTF_8));
        // bob's own offer to alice is withdrawn while her row shows; her list must then empty.
        org.jivesoftware.smackx.filetransfer.OutgoingFileTransfer sent = bob.files().send(alice(), offer, "normal");
        assertTrue(AppTestSupport.pumpUntil(() -> transferRow() != null, 10));
        bob.files().takeBack(sent);
        assertTrue(AppTestSupport.pumpUntil(this::noTransfers, 10));
        // None of these transfers makes bob hear a chat line.
        assertTrue(bob.heard().isEmpty());
    }
}
