/*
 * Inflates the vmdclientviewer layout into this RelativeLayout and keeps its screen_update_holder
 * LinearLayout, where addViewer stacks one inflated texture-canvas container per call, each with
 * equal weight. addViewer finds the VncViewer inside the new container, detaches and reattaches it
 * with its listener attached so it sits on top, and returns it. removeVncViewer takes that viewer
 * and removes its parent from the holder. So viewers must come from addViewer and be added before
 * they are removed.
 */
package src.com.VncGateway.CustomUI.Layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import src.com.VncGateway.R;
import src.com.VncGateway.Viewer.VncViewer;

public class VmdClientLayout extends RelativeLayout {

    private LinearLayout llTextureHolder;
    private View contentView;

    /**
     * Every constructor calls init, so llTextureHolder is set before addViewer or removeVncViewer
     * can run.
     */
    public VmdClientLayout(final android.content.Context context) {
        super(context);
        init(context);
    }

    public VmdClientLayout(final android.content.Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VmdClientLayout(final android.content.Context context, final AttributeSet attrs,
            final int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public VmdClientLayout(final android.content.Context context, final AttributeSet attrs,
            final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void addTextureToContainer(final View containerView) {

        // Weight 1 on every container splits the holder evenly along its orientation. With two
        // viewers, each gets half; with three, a third.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.weight = 1;
        llTextureHolder.addView(containerView, layoutParams);
    }

    private void bringToFocusTextureView(final VncViewer vncViewer) {


        // The viewer must already have a ViewGroup parent, which it has once addTextureToContainer
        // has placed its container in the holder.
        ViewGroup parent = (ViewGroup) vncViewer.getParent();

        // Removing and re-adding puts the viewer last among its siblings, so it draws above them.
        // attachListener is called while the viewer is detached, before it is added back.
        parent.removeView(vncViewer);

        vncViewer.attachListener();

        parent.addView(vncViewer);
        vncViewer.bringToFront();
        vncViewer.requestLayout();
        vncViewer.invalidate();
    }

    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the inflated views become children of this layout directly.
        contentView = inflater.inflate(R.layout.vmdclientviewer, this, true);
        setUiReference(contentView);
    }

    private View initTextureView() {
        View containerView = null;
        try {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent, so addTextureToContainer supplies the layout params. If
            // inflation throws, the trace is printed and null is returned.
            containerView = inflater.inflate(R.layout.vmd_texture_canvas, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return containerView;
    }

    private void setUiReference(View contentView) {

        llTextureHolder = contentView.findViewById(R.id.screen_update_holder);
    }

    public VncViewer addViewer() {
        View customView = initTextureView();
        addTextureToContainer(customView);
        // The lookup is scoped to the new container, so earlier viewers with the same id are not
        // matched.
        VncViewer vncViewer = customView.findViewById(R.id.vnc_canvas);
        bringToFocusTextureView(vncViewer);
        return vncViewer;
    }

    public void removeVncViewer(VncViewer vncViewer) {
        // Removes the viewer's direct parent from the holder. This drops the whole container only
        // when the canvas is a direct child of the inflated root.
        View parent = (View) vncViewer.getParent();
        llTextureHolder.removeView(parent);
    }
}
