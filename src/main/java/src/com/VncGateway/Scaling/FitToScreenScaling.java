/*
 * Fit-to-screen scaling mode registered under the itemFitToScreen id. Its scale starts at 0.0 and
 * getScale returns it unchanged, while resetMatrix rebuilds the matrix from the offsets.
 */
package src.com.VncGateway.Scaling;

import android.graphics.Matrix;
import android.widget.ImageView;

import src.com.VncGateway.R;

class FitToScreenScaling extends AbstractScaling
{

    private Matrix matrix;
    int offsetX;
    int offsetY;
    float scale;

    public FitToScreenScaling()
    {
        super(R.id.itemFitToScreen, ImageView.ScaleType.FIT_CENTER);
        matrix = new Matrix();
        scale = 0.0F;
    }

    private void resetMatrix()
    {
        matrix.reset();
        matrix.preTranslate(offsetX, offsetY);
    }

    @Override
    public float getScale()
    {
        return scale;
    }
}
