package com.allevia.quran;

import com.google.firebase.FirebaseApp;

/**
 * Robolectric starts this in place of App (the "Test" prefix): App itself, after clearing the
 * Firebase instances that the previous test's App left in the same class loader.
 */
public class TestApp extends App {
    @Override
    public void onCreate() {
        FirebaseApp.clearInstancesForTest();
        super.onCreate();
    }
}
