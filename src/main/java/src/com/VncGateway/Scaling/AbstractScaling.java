/*
 * Base for the viewer's scaling modes. Each subclass passes its menu item id, which is kept as
 * scaleId, and getScale defaults to 1.0. A static table lists the three mode item ids.
 */
package src.com.VncGateway.Scaling;

import android.widget.ImageView;

import src.com.VncGateway.R;

public abstract class AbstractScaling {
    private static final int scaleModeIds[];
    private static AbstractScaling scalings[];
    private int scaleId;
    public float getScale()
    {
        return 1.0F;
    }
    protected AbstractScaling(int scaleId, ImageView.ScaleType scaleType)
    {
        this.scaleId = scaleId;
    }

    static
    {
        scaleModeIds = (new int[] {
            R.id.itemFitToScreen, R.id.itemOneToOne, R.id.itemZoomable
        });
    }
}
