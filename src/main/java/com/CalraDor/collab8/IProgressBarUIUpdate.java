/*
 * An interface with two methods for showing and hiding a busy progress bar.
 */
package com.CalraDor.collab8;

public interface IProgressBarUIUpdate {
    void showBsyProgressBar();
    void hideBsyProgressBar();
}
