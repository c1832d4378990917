package com.CalraDor.collab8.Pojo.Listener;

import com.garmedor.cloud.AbstractCloudFile;

/**
 * Told when a drive file's transfer progress changed, with its position in the shown list.
 */
public interface UIListProgress {
    void updateRowItem(AbstractCloudFile file, int position);
}
