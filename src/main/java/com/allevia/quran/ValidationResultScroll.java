package com.allevia.quran;

/**
 * Brings the validation result of the help screen into sight.
 */
public class ValidationResultScroll implements Runnable {
    public final ValidateSoundFilesTask task;

    public ValidationResultScroll(ValidateSoundFilesTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        new ScrollDownRunnable(task.helpScreen).run();
    }
}
