/*
 * Wraps one drawing Path. The constructor and setter keep the caller's reference, so later edits
 * to that Path show through here.
 */
package com.CalraDor.collab8.Pojo;

import android.graphics.Path;

public class PojoForDrawingSave {

    private Path drawPath;

    public PojoForDrawingSave() {

    }

    public PojoForDrawingSave(Path drawPath) {
        this.drawPath = drawPath;
    }

    public Path getDrawPath() {
        return drawPath;
    }

    public void setDrawPath(Path drawPath) {
        this.drawPath = drawPath;
    }
}
