package com.soldazo.soldazo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Starts the app from its launcher activity under Robolectric and prints each screen it reaches with its visible
 * text. Not part of the test suite: run it as the README says.
 */
public class Launcher extends AppTest {
    @Test
    public void launch() {
        Activity screen = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // Follows at most five screens and stops at the first one that starts nothing.
        for (int i = 0; i < 5 && screen != null; i++) {
            print(screen);
            Intent next = null;
            // Gives each screen up to five seconds, checked every 50 ms, to start the next; an
            // interrupt ends the whole run.
            long end = System.currentTimeMillis() + 5000;
            while (next == null && System.currentTimeMillis() < end) {
                waitFor(() -> true);
                next = shadowOf(screen).getNextStartedActivity();
                try { Thread.sleep(50); } catch (InterruptedException e) { return; }
            }
            screen = next == null ? null : open(next);
        }
    }

    private static void print(Activity screen) {
        waitFor(() -> true);
        System.out.println("== " + screen.getClass().getSimpleName());
        System.out.println(visibleText(screen.getWindow().getDecorView()));
    }
}
