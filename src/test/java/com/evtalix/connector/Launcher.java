/*
 * Runs the app once with the calls named in the calls system property and prints what happened. It
 * asserts nothing.
 */
package com.evtalix.connector;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The start, left out of the test run: mvn -B test -Dtest=Launcher -Dcalls="manfangsdk://startInit ..."
 * starts the app with the stand-in server, hands each call to the web view's client as the game
 * page would, and prints each URL the web view loaded and each screen the app started.
 */
public class Launcher extends GameTestBase {

    @Test
    public void start() {
        awaitGameAddress();
        startGame();
        // An unset or blank property splits into one empty string, which is skipped.
        for (String url : System.getProperty("calls", "").trim().split("\\s+")) {
            if (!url.isEmpty()) call(url);
        }
        int seen = -1;
        // quiet goes back to 0 whenever a new URL was loaded. The loop stops after 50 rounds in a
        // row with no new load, about 2 s.
        for (int quiet = 0; quiet < 50; quiet = loaded.size() == seen ? quiet + 1 : 0) {
            seen = loaded.size();
            runMainLooper();
        }
        for (String url : loaded) {
            System.out.println("web view loaded: " + url);
        }
        Intent intent;
        // Each started screen is taken off Robolectric's queue as it is read, so each one is
        // printed once.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            System.out.println("screen started: " + intent + " " + intent.getExtras());
        }
    }
}
