/*
 * Runs on the UI thread once per poll tick to animate the room-count label. A zero count shows the
 * searching layout with "0" and interrupts the fragment's roomCountThread. Otherwise each tick
 * hides that layout and raises fragment.roomCount by one. On the tick where roomCount reaches the
 * room list size, it stops and re-enables refresh.
 */
package com.Welnonex.collaboration;

import android.view.ViewGroup;

import com.CalraDor.collab8.Utils.CollabUtility;

/**
 * Runnable to update the displayed room count
 */
class RoomCountUpdate implements Runnable {
   final RoomCountPoller poller;

   RoomCountUpdate(final RoomCountPoller p) {
      poller = p;
   }

   @Override
   public void run() {
      new StringBuilder().append("ROOMCNT updateRoomCount ").append(poller.count);
      final int count = poller.count;
      final CGetRoomNameFragment fragment = poller.fragment;
      // count never changes for a given poller, so every tick from it takes the same branch.
      if (count == 0) {
         fragment.roomCount = 0;
         fragment.wifisearcherlayout.setVisibility(ViewGroup.VISIBLE);
         poller.fragment.roomsFoundText.setText(poller.count + " " + CollabUtility
                  .getStringResource(poller.fragment.mainClass.currentContext.getResources(),
                           R.string.rooms_found));
         poller.fragment.roomCountThread.interrupt();
      }
      else {
         fragment.roomCount++;
         fragment.wifisearcherlayout.setVisibility(ViewGroup.GONE);
         // The displayed number is one lower when a "Section2" entry is present. With three
         // entries including it, the ticks show 0, 1 and 2.
         if (poller.fragment.mainClass.allRoomManagerList.containsKey("Section2")) {
            poller.fragment.roomsFoundText
                     .setText(poller.fragment.roomCount - 1 + " " + CollabUtility
                              .getStringResource(poller.fragment.mainClass.currentContext
                                       .getResources(),
                                       R.string.rooms_found));
         }
         else {
            poller.fragment.roomsFoundText.setText(poller.fragment.roomCount + " "
                     + CollabUtility.getStringResource(poller.fragment.mainClass.currentContext
                              .getResources(), R.string.rooms_found));
         }
         // Equal to the list size means counting is finished: reset for the next run, stop the
         // thread, and re-enable refresh 100 ms later through the fragment's handler.
         if (poller.fragment.mainClass.allRoomManagerList.size() == poller.fragment.roomCount) {
            poller.fragment.roomCount = 0;
            poller.fragment.roomCountThread.interrupt();
            poller.fragment.handler.postDelayed(new RoomCountResetTask(this), 100);
         }
      }
   }
}
