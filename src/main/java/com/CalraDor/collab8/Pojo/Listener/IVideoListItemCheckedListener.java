package com.CalraDor.collab8.Pojo.Listener;

/**
 * Told when a list row's check state changes, with the row position and the new state.
 */
public interface IVideoListItemCheckedListener {
    void onVideoListItemChecked(Integer position, Boolean isChecked);
}
