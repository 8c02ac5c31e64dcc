package com.allevia.quran;

import android.view.View;

/**
 * Scrolls the help screen to its end, so the newest result is in sight.
 */
public class ScrollDownRunnable implements Runnable {
    public final Help help;

    public ScrollDownRunnable(Help help) {
        this.help = help;
    }

    @Override
    public void run() {
        help.scrollView.fullScroll(View.FOCUS_DOWN);
    }
}
