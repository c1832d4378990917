/*
 * Drives MainClass's stanza handling with Smack Message and Presence objects under Robolectric,
 * then checks the fields it sets and the codes it sends to its observers. setUp clears the static
 * instance, builds a new one with an activity as context and a user named alice, and records each
 * code observers receive. fromGateway wraps its four arguments into a Request XML chat body sent
 * from the gateway's full JID.
 */
package com.CalraDor.collab8;

import com.CalraDor.collab8.CustomUI.CNotificationDialog;
import com.CalraDor.collab8.Pojo.EFeature;
import com.CalraDor.collab8.Pojo.PojoFeature;
import com.Connection.collaboration.XMPPLoginConfig;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * MainClass's stanza handler: each kind of gateway message becomes state and the notification
 * codes the screens handle (stubs/gateway/README.md).
 */
@RunWith(RobolectricTestRunner.class)
public class GatewayMessagesTest {

    private MainClass main;
    private final List<Object> codes = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Clears the static mainObj field before getMainObj is called, so the instance under test
        // is not one an earlier test left set.
        Field instance = MainClass.class.getDeclaredField("mainObj");
        instance.setAccessible(true);
        instance.set(null, null);
        main = MainClass.getMainObj();
        main.currentContext = Robolectric.setupActivity(android.app.Activity.class);
        // The Moderator test's "alice" and the self-presence JID are meant to match these two
        // values.
        main.jabberID = "alice@127.0.0.1/Tablet_1_x";
        main.appVariable.user_Nick_Name = "alice";
        // codes is a list, so repeated codes are all kept; the tests only use contains, so order
        // and repeats go unchecked.
        main.addObserver((Observer) (observable, code) -> codes.add(code));
    }

    /**
     * Subject, body, type and data are pasted into the XML without escaping, so arguments must not
     * hold markup characters.
     */
    private void fromGateway(String subject, String body, String type, String data) {
        Message message = new Message("alice@127.0.0.1", Message.Type.chat);
        message.setFrom("viaadmin@127.0.0.1/gateway");
        message.setBody("<Request><From>viaadmin@127.0.0.1</From><To>alice@127.0.0.1</To><Mediator>viaadmin</Mediator><Subject>"
                + subject + "</Subject><Body>" + body + "</Body><Type>" + type + "</Type><Data>" + data + "</Data></Request>");
        main.processPacket(message);
    }

    @Test
    public void theFeatureListGivesTilesAndTheTopList() {
        // Four known codes and an unknown one go in; the test expects two feature tiles, four
        // top-list entries and the chat and moderator flags set.
        fromGateway("FeatureList", "", "", "B2,B7,B32,B44,Nope");

        assertEquals(2, main.featureList.size());
        assertTrue(main.featureList.contains(new PojoFeature(EFeature.Chat)));
        assertTrue(main.featureList.contains(new PojoFeature(EFeature.Multimedia)));
        assertEquals(4, main.featureListForTop.size());
        assertTrue(main.featureListForTop.contains(new PojoFeature(EFeature.Record)));
        assertTrue(main.isChatEnabledFeatureAvailable);
        assertTrue(main.isModeratorButtonAvailable);
        assertTrue(codes.contains("FEATUREAVAILABLE"));
    }

    @Test
    public void theModeratorIsThisUserOrSomeoneElse() {
        // Three cases run in turn. The user's own nickname makes them moderator with
        // LeaveModeration, another name gives ModeratorIs with that name, and an empty body offers
        // BecomeModerator.
        fromGateway("Moderator", "alice", "", "");
        assertTrue(main.moderatorInfo.getIsModerator());
        assertEquals(MainClass.EModeratorButton.LeaveModeration, main.moderatorInfo.getModeratorButton());
        assertTrue(codes.contains("UpdateModerator"));
        assertTrue(codes.contains(MainClass.DND_EVENT.DNDModeratorUpdate.getName()));

        fromGateway("Moderator", "bob", "", "");
        assertFalse(main.moderatorInfo.getIsModerator());
        assertEquals(MainClass.EModeratorButton.ModeratorIs, main.moderatorInfo.getModeratorButton());
        assertEquals("bob", main.moderatorInfo.getCurrentModerator());

        fromGateway("Moderator", "", "", "");
        assertEquals(MainClass.EModeratorButton.BecomeModerator, main.moderatorInfo.getModeratorButton());
    }

    @Test
    public void doNotDisturbCarriesItsBanner() {
        // Body 1 or 0 switches do-not-disturb; the code carries the banner text after a pipe,
        // which is empty when disabling.
        fromGateway("DND", "1", "", "Exam in progress");
        assertTrue(main.isDNDEnabled);
        assertEquals("Exam in progress", main.strDndText);
        assertTrue(codes.contains("DNDENABLE|Exam in progress"));

        fromGateway("DND", "0", "", "");
        assertFalse(main.isDNDEnabled);
        assertTrue(codes.contains("DNDDISABLE|"));
    }

    @Test
    public void aDisplayRequestIsRecordedForTheDialog() {
        fromGateway("DisplayRequest", "Bob", "GDARequestFull", "bob@127.0.0.1/Tablet_1_Ym9i");
        assertEquals("bob@127.0.0.1/Tablet_1_Ym9i", main.displayRequestJid);
        assertEquals("Bob", main.displayRequestName);
        assertEquals(CNotificationDialog.DisplayRequestType.GDARequestFull, main.displayRequestType);
        assertTrue(codes.contains("PRESENTREQUESTCOME"));

        // An unrecognised Type falls back to GDARequestShare.
        fromGateway("DisplayRequest", "Bob", "Unknown", "bob@127.0.0.1/x");
        assertEquals(CNotificationDialog.DisplayRequestType.GDARequestShare, main.displayRequestType);
    }

    @Test
    public void statusMessagesSetTheRoomControls() {
        // Body is the new state and Type the control it applies to: Record and Stop toggle
        // recording, 1 turns HDMI2 on and Failed clears streaming.
        fromGateway("Status", "Record", "Recording", "");
        assertTrue(main.isRecordingRunning);
        assertTrue(codes.contains("SetRecord"));
        assertTrue(codes.contains("RECORDRUNNING"));

        fromGateway("Status", "Stop", "Recording", "");
        assertFalse(main.isRecordingRunning);
        assertTrue(codes.contains("SetNotRecord"));

        fromGateway("Status", "1", "HDMI2", "");
        assertTrue(main.hdmi2StatusOnOFF);
        assertTrue(codes.contains("HDMISTATUSUPDATE"));

        fromGateway("Status", "Failed", "Streaming", "");
        assertFalse(main.isRecordStreaming);
        assertTrue(codes.contains("STREAMINGFAILED"));
    }

    @Test
    public void examAndPollNoticesCarryTheirPage() {
        // The Data field becomes the page to load.
        fromGateway("Exam", "ExamStarted", "", "http://127.0.0.1/exam");
        assertEquals(MainClass.EExam_EVENT.ExamStarted, main.eeExam_EVENT_status);
        assertEquals("http://127.0.0.1/exam", main.urlToLoad);
        assertTrue(codes.contains("ExamStarted"));

        fromGateway("Poll", "PollStopped", "", "");
        assertEquals(MainClass.POLL_EVENT.PollStopped, main.poll_Event_Status);
        assertTrue(codes.contains("PollStopped"));
    }

    @Test
    public void aParticipantsChatIsCountedUnreadForItsSender() {
        main.login = new XMPPLoginConfig();
        Message chat = new Message("alice@127.0.0.1", Message.Type.chat);
        chat.setFrom("bob@127.0.0.1/Smack");
        chat.setBody("hello");

        // The same stanza sent twice gives bob the count "2", keyed by the JID's local part and
        // stored as a string.
        main.processPacket(chat);
        main.processPacket(chat);

        assertEquals("2", main.ListOfParticipantsChatCnt.get("bob"));
        assertTrue(main.listOfChatUser.contains("bob"));
        assertTrue(codes.contains("CHATLISTUPDATE"));
    }

    @Test
    public void presenceKeepsTheParticipantListAndFindsTheAdmin() {
        main.login = new XMPPLoginConfig();
        Presence online = new Presence(Presence.Type.available);
        online.setFrom("bob@127.0.0.1/Smack");
        // Participants are keyed by the sender's local part. The gateway's presence sets the admin
        // name, unavailable removes an entry, and the user's own JID is not added.
        main.InCommingMsg(online);
        assertTrue(main.ListOfParticipants.containsKey("bob"));
        assertTrue(codes.contains("LISTUPDATE"));

        Presence admin = new Presence(Presence.Type.available);
        admin.setFrom("viaadmin@127.0.0.1/gateway");
        main.InCommingMsg(admin);
        assertEquals("viaadmin", main.appVariable.getAdminName(false));
        assertTrue(codes.contains("AdminFound"));

        Presence offline = new Presence(Presence.Type.unavailable);
        offline.setFrom("bob@127.0.0.1/Smack");
        main.InCommingMsg(offline);
        assertFalse(main.ListOfParticipants.containsKey("bob"));

        Presence self = new Presence(Presence.Type.available);
        self.setFrom("alice@127.0.0.1/Tablet_1_x");
        main.InCommingMsg(self);
        assertFalse(main.ListOfParticipants.containsKey("alice"));
    }
}
