/*
 * A background thread that posts a RoomCountUpdate to the activity's UI thread every 500 ms until
 * it is interrupted, always carrying the fixed count it was given.
 */
package com.Welnonex.collaboration;

import android.app.Activity;

class RoomCountPoller extends Thread {
   final CGetRoomNameFragment fragment;

   final int count;

   RoomCountPoller(final CGetRoomNameFragment roomNameFragment, final int count) {
      fragment = roomNameFragment;
      this.count = count;
   }

   @Override
   public void run() {
      try {
         // An interrupt that arrives during sleep leaves the loop through the catch, which sets
         // the flag again.
         while (!Thread.currentThread().isInterrupted()) {
            Thread.sleep(500);
            ((Activity) fragment.mainClass.currentContext)
                     .runOnUiThread(new RoomCountUpdate(this));
         }
      }
      catch (final InterruptedException e) {
         e.printStackTrace();
         // Preserve interruption state
         Thread.currentThread().interrupt();
      }
   }
}
