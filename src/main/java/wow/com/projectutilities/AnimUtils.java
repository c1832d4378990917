/*
 * Animates a view's height open and closed by resizing its layout params on every animation frame,
 * and also builds vertical translate animations from a layout's current height. expand measures
 * the view at its parent's width with unbounded height, shrinks it to 1 px, makes it visible, then
 * grows it in proportion to the animation's progress. collapse starts from the view's last
 * measured height, shrinks it toward zero and hides it at the end. The one-argument overloads use
 * 700 ms and no listener.
 */
package wow.com.projectutilities;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

public class AnimUtils {

    /**
     * view slide-down animation
     * <p/>
     * default duration is 700ms
     *
     * @param view
     */
    public static void expand(final View view) {
        expand(view, 700, null);
    }

    /**
     * view slide-down animation
     *
     * @param view
     * @param duration
     */
    public static void expand(final View view, int duration, Animation.AnimationListener listener) {
        // The parent must be a View that has been laid out: its width is passed as an exact
        // constraint while the height is unconstrained, so the measured height is the view's
        // natural height at that width.
        view.measure(View.MeasureSpec.makeMeasureSpec(((View) view.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int initialHeight = view.getMeasuredHeight();

        // Starts at 1 px so the view looks closed when it becomes visible, before the first frame
        // runs.
        view.getLayoutParams().height = 1;
        view.setVisibility(View.VISIBLE);

        Animation animation = new Animation() {

            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // The last frame switches to WRAP_CONTENT so the view can still resize with its
                // content afterwards. For example, with initialHeight 400, progress 0.25 gives a
                // height of 100.
                view.getLayoutParams().height = interpolatedTime == 1 ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int) (initialHeight * interpolatedTime);
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        animation.setDuration((int) (initialHeight / view.getContext().getResources().getDisplayMetrics().density));
        animation.setDuration(duration);
        animation.setAnimationListener(listener);
        view.startAnimation(animation);
    }

    /**
     * view slide-up animation
     * <p/>
     * default duration is 700ms
     *
     * @param view
     */
    public static void collapse(final View view) {
        collapse(view, 700, null);
    }

    /**
     * view slide-up animation
     *
     * @param view
     * @param duration
     */
    public static void collapse(final View view, int duration, Animation.AnimationListener listener) {
        // Uses the height from the most recent measure pass, so the view must already have been
        // measured, or it collapses from 0.
        final int initialHeight = view.getMeasuredHeight();

        Animation animation = new Animation() {

            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    // At the end only the visibility changes, and the layout height keeps its last
                    // frame's value; expand sets the height again before it runs.
                    view.setVisibility(View.GONE);
                } else {
                    // With initialHeight 400 and progress 0.25, this gives 400 - 100 = 300.
                    view.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    view.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        animation.setDuration((int) (initialHeight / view.getContext().getResources().getDisplayMetrics().density));
        animation.setDuration(duration);
        animation.setAnimationListener(listener);
        view.startAnimation(animation);
    }

    private void oldAnimExpand() {
    }

    private void oldAnimCollapse() {
    }

    public Animation getSlideDownAnimation(LinearLayout mainLayout) {
        // Moves the view down by the layout's height, which is read at call time, so it is 0
        // before layout.
        Animation slide = new TranslateAnimation(0.0f, 0.0f, 0.0f, mainLayout.getHeight());
        slide.setDuration(700);
        return slide;
    }

    public Animation getSlideUpAnimation(LinearLayout mainLayout) {
        Animation slide = new TranslateAnimation(0.0f, 0.0f, mainLayout.getHeight(), 0.0f);
        slide.setDuration(700);
        return slide;
    }

}
