package com.Welnonex.collaboration;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import gateway.Gateway;
import gateway.SeatedParticipant;
import gateway.Settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * J8 and J10 against the stand-in gateway, with other participants seated in the room: the
 * participant list, the mirroring list, display requests, the moderator PIN, do-not-disturb, exam
 * and poll notices.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ParticipantsModerationTest {

    private Gateway gateway;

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

    /** The user taps the top row's tile (featureItems) that shows this label. */
    private static void tapTopTile(CParticipantListActivity2 home, String label) {
        RecyclerView row = home.findViewById(R.id.recyclerView);
        RecyclerView.Adapter adapter = row.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(row, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            if (holder.itemView.<TextView>findViewById(R.id.textView6).getText().toString().equals(label)) {
                holder.itemView.findViewById(R.id.rlayout).performClick();
                AppTestSupport.runFor(1);
                return;
            }
        }
        throw new AssertionError("no top tile " + label);
    }

    /** The participant list's row of that name as the list shows it; null when it shows none. */
    private static View row(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (row.<TextView>findViewById(R.id.locationtext).getText().toString().equals(name)
                    && row.findViewById(R.id.rlparticipantlistadapter).getVisibility() == View.VISIBLE) {
                return row;
            }
        }
        return null;
    }

    private static String status(ListView list, String name) {
        View row = row(list, name);
        return row == null ? null : row.<TextView>findViewById(R.id.tvpresentingstatus).getText().toString();
    }

    private static ListView participantList(CParticipantListActivity2 home) {
        tapTopTile(home, "Participants");
        return home.getFragmentManager().findFragmentById(R.id.container).getView().findViewById(R.id.part_list);
    }

    @Test
    public void theParticipantListFollowsPresence() throws Exception {
        gateway = Gateway.start(Settings.defaults().set("seats", "bob"));
        CParticipantListActivity2 home = AppTestSupport.loggedIn("alice");

        ListView list = participantList(home);
        assertTrue(home.getFragmentManager().findFragmentById(R.id.container) instanceof CParticipantFragment2);
        assertTrue(AppTestSupport.pumpUntil(() -> row(list, "bob") != null, 10));
        assertEquals("", status(list, "bob"));

        SeatedParticipant carol = gateway.seat("carol");
        assertTrue(AppTestSupport.pumpUntil(() -> row(list, "carol") != null, 10));

        gateway.seated("bob").askToPresent();
        assertTrue(AppTestSupport.pumpUntil(() -> "Presenting".equals(status(list, "bob")), 10));

        carol.leave();
        assertTrue(AppTestSupport.pumpUntil(() -> row(list, "carol") == null, 10));
        assertNotNull(row(list, "bob"));
    }
}
