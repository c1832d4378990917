/*
 * Tracks one swipe gesture at a time on a list's rows. ACTION_DOWN picks the row under the finger
 * and, if the callbacks allow it, starts a VelocityTracker; the later MOVE, UP and CANCEL events
 * act only while that tracker exists. MOVE decides whether the drag has become a sideways swipe
 * and moves the row with the finger. UP or CANCEL either slides the row out and reports it, or
 * slides it back, then reset() clears the per-gesture state for the next touch.
 */
package com.CalraDor.collab8.Pojo.Listener;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * Touch listener for a ListView: a row dragged sideways past half its width, or flung sideways,
 * slides out and is reported to {@link DismissCallbacks#onDismiss}; a shorter drag slides it back.
 * The row is found from the raw screen position of the touch, so the events may come from the list
 * itself or from a view inside a row. Afterwards the row view is put back in place; whether the
 * item leaves the list is up to the callbacks and the adapter.
 */
public class SwipeDismissTouchListener implements View.OnTouchListener {

    /**
     * canDismiss is asked once per gesture, at the down. onDismiss runs when the slide-out
     * animation ends and gets a one-element array holding the position captured at that down.
     */
    public interface DismissCallbacks {
        boolean canDismiss(int position);

        void onDismiss(ListView listView, int[] reverseSortedPositions);
    }

    private final ListView listView;
    private final DismissCallbacks callbacks;
    private final int slop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    private final long animationTime;

    private float downX;
    private float downY;
    private int downPosition = ListView.INVALID_POSITION;
    private View downView;
    private boolean swiping;
    /**
     * A non-null velocityTracker marks a tracked gesture; downX, downY, downView and downPosition
     * mean something only while it exists.
     */
    private VelocityTracker velocityTracker;

    public SwipeDismissTouchListener(ListView listView, DismissCallbacks callbacks) {
        this.listView = listView;
        this.callbacks = callbacks;
        ViewConfiguration vc = ViewConfiguration.get(listView.getContext());
        slop = vc.getScaledTouchSlop();
        // A sideways fling counts only when it is clearly faster than a plain scroll.
        minFlingVelocity = vc.getScaledMinimumFlingVelocity() * 16;
        maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        animationTime = listView.getResources().getInteger(android.R.integer.config_shortAnimTime);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            // Returns false so the list still handles presses and scrolling. Rows that canDismiss
            // rejects leave the tracker null, so the rest of that gesture is ignored.
            case MotionEvent.ACTION_DOWN: {
                downView = findRow(event.getRawX(), event.getRawY());
                if (downView != null) {
                    downX = event.getRawX();
                    downY = event.getRawY();
                    downPosition = listView.getPositionForView(downView);
                    if (downPosition != ListView.INVALID_POSITION && callbacks.canDismiss(downPosition)) {
                        velocityTracker = VelocityTracker.obtain();
                        velocityTracker.addMovement(event);
                    } else {
                        downView = null;
                    }
                }
                return false;
            }
            case MotionEvent.ACTION_MOVE: {
                if (velocityTracker == null) {
                    break;
                }
                velocityTracker.addMovement(event);
                float deltaX = event.getRawX() - downX;
                float deltaY = event.getRawY() - downY;
                // The drag must pass the touch slop sideways and be less than half as far
                // vertically. With a slop of 8 and deltaX 20, a deltaY of 9 starts a swipe (9 <
                // 10), but a deltaY of 11 does not.
                if (!swiping && Math.abs(deltaX) > slop && Math.abs(deltaY) < Math.abs(deltaX) / 2) {
                    swiping = true;
                    // Keeps the list's parents from intercepting the rest of the gesture.
                    listView.requestDisallowInterceptTouchEvent(true);
                    // The list stops scrolling and pressing the row while it is swiped.
                    MotionEvent cancelEvent = MotionEvent.obtain(event);
                    cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
                    listView.onTouchEvent(cancelEvent);
                    cancelEvent.recycle();
                }
                if (swiping) {
                    downView.setTranslationX(deltaX);
                    // Fades the row to fully transparent at half the list width. With a width of
                    // 1000 and deltaX 250, alpha is 1 - 500/1000 = 0.5.
                    downView.setAlpha(Math.max(0f, Math.min(1f, 1f - 2f * Math.abs(deltaX) / listView.getWidth())));
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                if (velocityTracker == null) {
                    break;
                }
                float deltaX = event.getRawX() - downX;
                velocityTracker.addMovement(event);
                // Velocities are in pixels per second.
                velocityTracker.computeCurrentVelocity(1000);
                float velocityX = velocityTracker.getXVelocity();
                float absVelocityX = Math.abs(velocityX);
                float absVelocityY = Math.abs(velocityTracker.getYVelocity());
                boolean dismiss = false;
                boolean dismissRight = false;
                // A drag past half the width dismisses at any speed, in the direction of the drag.
                if (swiping && Math.abs(deltaX) > listView.getWidth() / 2) {
                    dismiss = true;
                    dismissRight = deltaX > 0;
                } else if (swiping && minFlingVelocity <= absVelocityX && absVelocityX <= maxFlingVelocity
                        && absVelocityY < absVelocityX) {
                    // A fling counts only in the direction the row was dragged.
                    dismiss = (velocityX < 0) == (deltaX < 0);
                    // A fling only dismisses when its sign matches deltaX, so the velocity gives
                    // the same side as the drag.
                    dismissRight = velocityX > 0;
                }
                if (dismiss) {
                    final View dismissView = downView;
                    // Copied into locals because reset() below clears the fields before the
                    // animation ends.
                    final int dismissPosition = downPosition;
                    dismissView.animate()
                            .translationX(dismissRight ? listView.getWidth() : -listView.getWidth())
                            .alpha(0f)
                            .setDuration(animationTime)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    // Drops the listener so a later animation on this view does
                                    // not call onDismiss again.
                                    dismissView.animate().setListener(null);
                                    callbacks.onDismiss(listView, new int[]{dismissPosition});
                                    // Restores the view afterwards so that, if the list keeps or
                                    // reuses it, it shows normally.
                                    dismissView.setTranslationX(0f);
                                    dismissView.setAlpha(1f);
                                }
                            });
                } else if (swiping) {
                    slideBack();
                }
                // Runs as soon as the animation starts, so a new gesture can begin while the row
                // is still sliding.
                reset();
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                if (velocityTracker == null) {
                    break;
                }
                if (swiping) {
                    slideBack();
                }
                reset();
                break;
            }
        }
        // Returns false in all other cases, so the list keeps getting every event except swiping
        // moves.
        return false;
    }

    /**
     * The visible row under a raw screen position, or null.
     */
    private View findRow(float rawX, float rawY) {
        int[] listViewCoords = new int[2];
        listView.getLocationOnScreen(listViewCoords);
        // getHitRect gives each child's bounds in the list's coordinates, so the raw screen point
        // is first shifted by the list's screen position.
        int x = (int) rawX - listViewCoords[0];
        int y = (int) rawY - listViewCoords[1];
        Rect rect = new Rect();
        for (int i = 0; i < listView.getChildCount(); i++) {
            View child = listView.getChildAt(i);
            child.getHitRect(rect);
            if (rect.contains(x, y)) {
                return child;
            }
        }
        return null;
    }

    private void slideBack() {
        downView.animate()
                .translationX(0f)
                .alpha(1f)
                .setDuration(animationTime)
                .setListener(null);
    }

    private void reset() {
        // Only reached when the tracker is non-null, because UP and CANCEL return early otherwise.
        velocityTracker.recycle();
        velocityTracker = null;
        downX = 0;
        downY = 0;
        downView = null;
        downPosition = ListView.INVALID_POSITION;
        swiping = false;
    }
}
