/*
 * Makes the fragment's refresh image view clickable and enabled again; RoomCountUpdate posts it
 * 100 ms after a count completes.
 */
package com.Welnonex.collaboration;

class RoomCountResetTask implements Runnable {
   final RoomCountUpdate update;

   RoomCountResetTask(final RoomCountUpdate u) {
      update = u;
   }

   @Override
   public void run() {
      update.poller.fragment.refreshImageView.setClickable(true);
      update.poller.fragment.refreshImageView.setEnabled(true);
   }
}
