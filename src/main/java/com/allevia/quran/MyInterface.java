package com.allevia.quran;

/**
 * Told which row's favourite icon was tapped.
 */
public interface MyInterface {
    void onClickPosition(int position);
}
