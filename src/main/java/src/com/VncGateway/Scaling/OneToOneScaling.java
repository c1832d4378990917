/*
 * One-to-one scaling mode registered under the itemOneToOne id. It keeps a scale of 1.0, which
 * getScale returns, and resetMatrix rebuilds the matrix as a pure translation by offsetX and
 * offsetY.
 */
package src.com.VncGateway.Scaling;

import android.graphics.Matrix;
import android.widget.ImageView;

import src.com.VncGateway.R;

class OneToOneScaling extends AbstractScaling
{

    private Matrix matrix;
    int offsetX;
    int offsetY;
    float scale;

    public OneToOneScaling()
    {
        super(R.id.itemOneToOne, ImageView.ScaleType.CENTER);
        matrix = new Matrix();
        scale = 1.0F;
    }

    private void resetMatrix()
    {
        matrix.reset();
        matrix.preTranslate(offsetX, offsetY);
    }

    private void resolveZoom()
    {
    }

    @Override
    public float getScale()
    {
        return scale;
    }
}
