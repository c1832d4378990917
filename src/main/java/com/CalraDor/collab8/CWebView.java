package com.CalraDor.collab8;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The browser's WebView. Once given the MainClass, each scroll of the page marks the UI as
 * changed, so the shared screen follows the page.
 */
public class CWebView extends WebView {
    private MainClass main;

    public CWebView(Context context) {
        super(context);
    }

    public CWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMain(MainClass main) {
        this.main = main;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (main != null) {
            main.setUIChanged(true);
        }
    }
}
