package com.Welnonex.collaboration;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.nfc.NdefRecord;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of a start, not a test: launches the launcher activity as Android does (the
 * phone's Wi-Fi and Bluetooth on, rooms found through DiscoveryHost), lets the first screen
 * settle, prints the texts it shows and writes target/start-screen.png. The user's part at a first
 * start, allowing the permissions the app asks for, is taken as done. Run it with
 * the README's start command; the test run leaves it out.
 *
 * What a user then does can be given as properties: start.nick (edit and save the nickname),
 * start.join (type an address into the room field and tap Join), start.user and start.password
 * (type them when the room asks for a user and password), start.link (open the app by a
 * deep link instead), start.qr (tap the QR button; the camera reads this text), start.nfc (hold
 * the phone to a tag whose text record holds this), start.room (tap the listed room of that
 * name). When the app asks Android for the session screen, the host starts it and prints it too
 * (target/session-screen.png). start.taps then taps, in the session, each of a comma-separated
 * list: a view by its id name (a header button, say) or a feature tile by its label, and prints
 * and pictures the screen after each (target/tap-1.png, ...). When a tap asks for the screen
 * capture (Present), the user allows it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w411dp-h891dp-xxhdpi", shadows = {DiscoveryHost.Nsd.class, DiscoveryHost.Radio.class,
        AppTestSupport.ScreenEncoder.class, TextureViewHost.class, PdfHost.Writer.class, PdfHost.Renderer.class,
        PdfHost.Page.class})
public class StartApp {

    @Test
    public void start() throws Exception {
        // The user allows what the first start asks for (location, Bluetooth, camera, accounts).
        AppTestSupport.allowPermissions();
        // and the storage the room display view (its drawings are saved as PDFs) and the media tiles ask for.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppTestSupport.androidSecurityProvider();
        DiscoveryHost.phoneOnThisMachine(RuntimeEnvironment.getApplication());
        AppTestSupport.activityContexts();
        // start.account=<name>:<token>: a Google account the user added to the device, the token its
        // account service answers; and what the Google Drive tile asks for, allowed.
        String[] account = System.getProperty("start.account", "").split(":", 2);
        if (account.length == 2) {
            AccountManager accounts = AccountManager.get(RuntimeEnvironment.getApplication());
            accounts.addAccountExplicitly(new Account(account[0], "com.google"), null, null);
            accounts.setAuthToken(new Account(account[0], "com.google"), "", account[1]);
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        String link = System.getProperty("start.link");
        Intent launch = link == null ? null : new Intent(Intent.ACTION_VIEW, Uri.parse(link))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        ActivityController<CLoginActivity> controller = (launch == null ? Robolectric.buildActivity(CLoginActivity.class)
                : Robolectric.buildActivity(CLoginActivity.class, launch)).setup();
        Activity activity = controller.get();
        run(Long.getLong("start.seconds", 12) * 1000);
        show(activity, "start-screen.png");

        String nick = System.getProperty("start.nick");
        if (nick != null) {
            activity.findViewById(R.id.edit_username).performClick();
            activity.<EditText>findViewById(R.id.login_username).setText(nick);
            activity.findViewById(R.id.save_username).performClick();
        }
        String address = System.getProperty("start.join");
        if (address != null) {
            activity.<EditText>findViewById(R.id.discovered_search_list).setText(address);
            activity.findViewById(R.id.btnJoin).performClick();
        }
        String user = System.getProperty("start.user");
        if (user != null) {
            AppTestSupport.signIn(activity, user, System.getProperty("start.password", ""));
        }
        String qr = System.getProperty("start.qr");
        if (qr != null && AppTestSupport.scan(controller, qr) == null) {
            System.out.println("== the scanner read no login from it");
        }
        String tag = System.getProperty("start.nfc");
        if (tag != null) {
            AppTestSupport.touchTag(controller, NdefRecord.createTextRecord("en", tag));
        }
        String room = System.getProperty("start.room");
        if (room != null) {
            ListView rooms = activity.findViewById(R.id.roomNameList);
            for (int i = 0; i < rooms.getAdapter().getCount(); i++) {
                List<String> texts = new ArrayList<>();
                AppTestSupport.collect(rooms.getAdapter().getView(i, null, rooms), texts);
                if (texts.contains("Room: " + room)) {
                    rooms.performItemClick(rooms.getAdapter().getView(i, null, rooms), i, i);
                }
            }
        }
        if (address != null || link != null || qr != null || tag != null || room != null) {
            Intent session = AppTestSupport.askedForSession(30);
            if (session == null) {
                System.out.println("== no session screen was asked for");
                show(activity, "login-screen.png");
                return;
            }
            CParticipantListActivity2 home = Robolectric.buildActivity(CParticipantListActivity2.class, session).setup().get();
            run(3000);
            show(home, "session-screen.png");
            String taps = System.getProperty("start.taps", "");
            int n = 0;
            for (String tap : taps.isEmpty() ? new String[0] : taps.split(",")) {
                int id = home.getResources().getIdentifier(tap.trim(), "id", home.getPackageName());
                View view = id == 0 ? null : home.findViewById(id);
                if (view != null) {
                    // A button that draws its own inner button (Google's sign-in button) is tapped there.
                    (view.hasOnClickListeners() || !(view instanceof ViewGroup) ? view : ((ViewGroup) view).getChildAt(0)).performClick();
                } else {
                    AppTestSupport.tapTile(home, tap.trim());
                }
                run(1000);
                if (shadowOf(home).peekNextStartedActivityForResult() != null
                        && shadowOf(home).peekNextStartedActivityForResult().requestCode == 986) {
                    System.out.println("== the user allows the screen capture");
                    AppTestSupport.answerCapture(home, true);
                }
                run(3000);
                ShadowActivity.IntentForResult asked = shadowOf(home).getNextStartedActivityForResult();
                if (asked != null && account.length == 2 && asked.intent.getComponent() != null
                        && asked.intent.getComponent().getClassName().endsWith("ChooseTypeAndAccountActivity")) {
                    // Android's account picker: the user picks the account.
                    shadowOf(home).receiveResult(asked.intent, Activity.RESULT_OK, new Intent()
                            .putExtra(AccountManager.KEY_ACCOUNT_NAME, account[0]).putExtra(AccountManager.KEY_ACCOUNT_TYPE, "com.google"));
                    run(5000);
                }
                show(home, "tap-" + (++n) + ".png");
            }
        }
    }

    /** Runs the main thread for that long while the app's network threads work. */
    private static void run(long millis) throws InterruptedException {
        for (long done = 0; done < millis; done += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    private static void show(Activity activity, String screenshot) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName() + " shows:");
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/" + screenshot);
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: " + png.getAbsolutePath());
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            if (text != null && text.length() > 0) {
                System.out.println(text);
            } else if (hint != null && hint.length() > 0) {
                System.out.println("[" + hint + "]");
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
