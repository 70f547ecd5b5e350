package com.mivarex.barcodescanner;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in its host, Robolectric, and prints what its launcher screen shows. Not part of
 * the test run: the README starts it with -Dtest=LaunchApp.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {
    @Test
    public void launch() {
        BarcodeReader screen = Robolectric.buildActivity(BarcodeReader.class).setup().get();
        // getLocalClassName gives the activity's name relative to the app package.
        System.out.println("Started " + screen.getLocalClassName() + ", showing:");
        print(screen.getWindow().getDecorView());
    }

    /**
     * Walks visible views depth first. A hidden view hides its whole subtree, TextViews with text
     * are printed, and empty ones are skipped.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  [" + ((TextView) view).getText() + "]");
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
