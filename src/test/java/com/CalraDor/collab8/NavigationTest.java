/*
 * Checks both routes of MainClass's screen navigation under Robolectric. Opening the file-transfer
 * screen from an unrelated activity starts CParticipantListActivity2 with the tag "fileTransfer"
 * in its "notification_fragment" extra. Setting the feature view on a running session activity
 * places a CFeatureFragment in its container under the tag "feature".
 */
package com.CalraDor.collab8;

import android.app.Activity;
import android.content.Intent;

import com.Welnonex.collaboration.CFeatureFragment;
import com.Welnonex.collaboration.CParticipantListActivity2;
import com.Welnonex.collaboration.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * MainClass's navigation: a screen goes into the session screen's container under the tag that
 * screen switches on; from elsewhere the session screen is opened on that tag.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    @Before
    public void setUp() throws Exception {
        // The static mainObj field is reached by reflection, and setAccessible lets the write
        // through whatever its access modifier is.
        Field instance = MainClass.class.getDeclaredField("mainObj");
        instance.setAccessible(true);
        // The null receiver is used because the field is static; writing null drops the instance
        // an earlier test left behind.
        instance.set(null, null);
    }

    @Test
    public void fromOutsideTheSessionTheSessionScreenOpensOnTheTag() {
        Activity elsewhere = Robolectric.setupActivity(Activity.class);

        MainClass.getMainObj().showCFileTransferActivity(elsewhere);

        // The intent is read from the shadow of the activity that made the call, not from the
        // application.
        Intent started = shadowOf(elsewhere).getNextStartedActivity();
        assertEquals(CParticipantListActivity2.class.getName(), started.getComponent().getClassName());
        assertEquals("fileTransfer", started.getStringExtra("notification_fragment"));
    }

    @Test
    public void insideTheSessionTheFragmentGoesIntoTheContainer() {
        MainClass.getMainObj().logConnection(RuntimeEnvironment.getApplication());
        CParticipantListActivity2 session = Robolectric.buildActivity(CParticipantListActivity2.class).create().get();

        MainClass.getMainObj().setFeatureFragmentView(session);
        // Fragment transactions commit later on the main looper, so they are run now for the
        // lookups below to see the fragment.
        session.getFragmentManager().executePendingTransactions();

        assertTrue(session.getFragmentManager().findFragmentByTag("feature") instanceof CFeatureFragment);
        assertTrue(session.getFragmentManager().findFragmentById(R.id.container) instanceof CFeatureFragment);
    }
}
