/*
 * Builds the whole dialog in code, with no layout file: onCreateDialog creates the title, the
 * scrolling item list and the button row once, then showPage fills them for the page index kept in
 * the fragment. Each Next click only moves that index forward and redraws through showPage; no
 * page is ever rebuilt from scratch. The guard in onCreate decides whether any of this runs, and
 * onDismiss records the preference however the dialog closes.
 */
package com.garmedor.coachmarks.UI;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garmedor.coachmarks.CoachMarksMgr;
import com.garmedor.coachmarks.Pojo.CoachData;
import com.garmedor.coachmarks.Pojo.CoachItem;
import com.garmedor.coachmarks.Pojo.CoachMarks;

/**
 * Shows the pages of one screen's coach marks, one page at a time: the page title, then each item's
 * picture with its text. Next goes to the following page and Done on the last page closes; Skip
 * closes at once. Once it is closed, coach marks are off (the app keeps one preference for them,
 * CoachMarksMgr.setCoachMarksPref), so none shows again.
 */
public class CoachDialog extends DialogFragment {

    /**
     * Null when the system recreated the dialog, since only the no-argument constructor runs then.
     */
    private CoachMarks coachMarks;
    /**
     * Index into coachMarks.getCoachDatas(), from 0; it only grows, up to size() - 1.
     */
    private int page = 0;
    private TextView titleView;
    private LinearLayout itemsLayout;
    private Button nextButton;

    /**
     * Used only when the system recreates the dialog; it has no coach marks then and closes.
     */
    public CoachDialog() {
    }

    public CoachDialog(CoachMarks coachMarks) {
        this.coachMarks = coachMarks;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without pages, setShowsDialog(false) keeps onCreateDialog from being used, so showPage
        // never calls get(0) on an empty or missing list.
        if (coachMarks == null || coachMarks.getCoachDatas() == null || coachMarks.getCoachDatas().isEmpty()) {
            setShowsDialog(false);
            dismissAllowingStateLoss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getActivity();
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        int padding = dp(16);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);

        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        root.addView(titleView);

        ScrollView scrollView = new ScrollView(context);
        itemsLayout = new LinearLayout(context);
        itemsLayout.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(itemsLayout);
        // Height 0 with weight 1 gives the scroll view the leftover height, keeping the button row
        // visible under long pages.
        root.addView(scrollView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.END);
        Button skipButton = new Button(context);
        skipButton.setText("Skip");
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        buttons.addView(skipButton);
        nextButton = new Button(context);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With 3 pages the index goes 0, 1, 2; at 2, which equals size() - 1, the click
                // dismisses instead.
                if (page < coachMarks.getCoachDatas().size() - 1) {
                    page++;
                    showPage();
                } else {
                    dismiss();
                }
            }
        });
        buttons.addView(nextButton);
        root.addView(buttons);

        dialog.setContentView(root);
        // Must follow the creation of titleView, itemsLayout and nextButton, which showPage writes
        // to.
        showPage();
        return dialog;
    }

    private void showPage() {
        CoachData data = coachMarks.getCoachDatas().get(page);
        titleView.setText(data.getTitle());
        // Clears the previous page's rows before this page's items are added.
        itemsLayout.removeAllViews();
        Context context = getActivity();
        for (CoachItem item : data.getCoachItems()) {
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(0, dp(8), 0, dp(8));
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            item.showImage(imageView);
            // Each picture gets a 60 dp square, and FIT_CENTER keeps its aspect ratio inside it.
            row.addView(imageView, new LinearLayout.LayoutParams(dp(60), dp(60)));
            TextView textView = new TextView(context);
            textView.setText(item.getText());
            textView.setPadding(dp(12), 0, 0, 0);
            // Width 0 with weight 1 lets the text take the rest of the row and wrap.
            row.addView(textView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
            itemsLayout.addView(row);
        }
        nextButton.setText(page < coachMarks.getCoachDatas().size() - 1 ? "Next" : "Done");
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs for Skip, for Done, and for any other way the dialog is dismissed.
        CoachMarksMgr.getCoachMarksMgr().setCoachMarksPref(true);
    }

    private int dp(int value) {
        // Converts dp to pixels with rounding; for example 16 dp at density 1.5 gives 24 px.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
