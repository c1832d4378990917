package com.CalraDor.collab8;

import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Touch listener for a container that holds one view: two fingers zoom the view (1 to 4 times),
 * one finger pans it while it is larger than the container. The view never leaves a gap at the
 * container's edges. Anchor 0 zooms around the view's centre; any other value around its top-left
 * corner.
 */
public class PanAndZoomListener implements View.OnTouchListener {
    private static final float MAX_SCALE = 4f;
    private final FrameLayout container;
    private final View view;
    private final int anchor;
    private final ScaleGestureDetector scaleDetector;
    private float scale = 1f;
    private float lastX;
    private float lastY;

    public PanAndZoomListener(FrameLayout container, View view, int anchor) {
        this.container = container;
        this.view = view;
        this.anchor = anchor;
        scaleDetector = new ScaleGestureDetector(container.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                scale = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
                applyTransform(PanAndZoomListener.this.view.getTranslationX(), PanAndZoomListener.this.view.getTranslationY());
                return true;
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (scale > 1f && !scaleDetector.isInProgress()) {
                    applyTransform(view.getTranslationX() + event.getX() - lastX, view.getTranslationY() + event.getY() - lastY);
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(remaining);
                lastY = event.getY(remaining);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Back to the view's own size and place.
     */
    public void resetZoom() {
        scale = 1f;
        view.setScaleX(1f);
        view.setScaleY(1f);
        view.setTranslationX(0);
        view.setTranslationY(0);
    }

    private void applyTransform(float translationX, float translationY) {
        if (anchor == 0) {
            view.setPivotX(view.getWidth() / 2f);
            view.setPivotY(view.getHeight() / 2f);
        } else {
            view.setPivotX(0);
            view.setPivotY(0);
        }
        view.setScaleX(scale);
        view.setScaleY(scale);
        view.setTranslationX(clamp(translationX, view.getLeft(), view.getWidth(), view.getPivotX(), container.getWidth()));
        view.setTranslationY(clamp(translationY, view.getTop(), view.getHeight(), view.getPivotY(), container.getHeight()));
    }

    /**
     * Limits a translation along one axis so that the zoomed view covers the container, or stays
     * where it is when it is no larger than the container.
     */
    private float clamp(float translation, int start, int size, float pivot, int containerSize) {
        float zoomedStart = start + pivot * (1 - scale);
        float zoomedSize = size * scale;
        if (zoomedSize <= containerSize) {
            return 0;
        }
        float min = containerSize - zoomedSize - zoomedStart;
        float max = -zoomedStart;
        return Math.max(min, Math.min(max, translation));
    }
}
