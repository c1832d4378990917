package com.CalraDor.collab8.Pojo.Listener;

import com.CalraDor.collab8.Pojo.PojoGetParticipantListUser;

/**
 * Told when one participant of the list changed, so the list can redraw it.
 */
public interface IPlistUpdateListener {
    void notifyDataSetChanged(PojoGetParticipantListUser pojoGetParticipantListUser);
}
