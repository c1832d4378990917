package com.Welnonex.collaboration;

import android.Manifest;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.CalraDor.collab8.MainClass;

import org.conscrypt.Conscrypt;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.security.Security;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: a fresh app-wide MainClass for each test (Robolectric keeps static state
 * between tests), the main looper run forward, and the texts a list shows.
 */
final class AppTestSupport {

    private AppTestSupport() {
    }

    /**
     * What a user answers at the first start: the permissions the room list asks for are allowed.
     */
    static void allowPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.CAMERA, Manifest.permission.GET_ACCOUNTS);
    }

    /**
     * Android names its Conscrypt provider "AndroidOpenSSL" (SSLSocketClient asks for it by that
     * name); Robolectric registers Conscrypt under its own name, so the host adds the Android one.
     */
    static void androidSecurityProvider() {
        if (Security.getProvider("AndroidOpenSSL") == null) {
            Security.addProvider(Conscrypt.newProviderBuilder().setName("AndroidOpenSSL").build());
        }
    }

    static void freshMainClass() throws Exception {
        Field instance = MainClass.class.getDeclaredField("mainObj");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    static void runFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    static List<String> shownTexts(ListView list) {
        List<String> texts = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            collect(adapter.getView(i, null, list), texts);
        }
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
