/*
 * Checks the game shell around the WebView: which address it loads, how the screen and the back
 * key behave, and the bridge calls that change the WebView's alpha, replace the main address, open
 * links and answer unknown calls. Each test runs startGame from GameTestBase, sends bridge calls
 * with call, waits for the page's answer with awaitPage and reads the addresses the WebView was
 * asked to load from loaded.
 */
package com.evtalix.connector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;
import android.view.WindowManager;

import com.evtalix.connector.util.SharedPreferencesControl;
import com.mf.sdk.PaymentHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

public class ShellTest extends GameTestBase {

    /**
     * NO_WRAP keeps the encoded text on one line, so no line break ends up inside the query value.
     */
    private static String base64(String text) {
        return Base64.encodeToString(text.getBytes(), Base64.NO_WRAP);
    }

    @Test
    public void gameAddressFromAppStartIsLoadedElseTheBundledOne() {
        assertEquals("http://127.0.0.1:8765/game/index.html", awaitGameAddress());
        startGame();
        assertEquals("http://127.0.0.1:8765/game/index.html", loaded.get(0));

        // An empty stored game_url makes the shell fall back to the game_url string resource.
        SharedPreferencesControl.putString(RuntimeEnvironment.getApplication(), "game_url", "");
        loaded.clear();
        startGame();
        assertEquals(activity.getString(R.string.game_url), loaded.get(0));
    }

    @Test
    public void gameScreenIsFullScreenAndBackGoesBackElseAsksToExit() {
        // Debug mode is needed here for the onResume line under the ManFangSDK tag to be logged.
        PaymentHelper.Companion.setDebug(true);
        startGame();
        assertTrue(activity.getWindow().getDecorView().getBackground() instanceof BitmapDrawable);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // The container starts almost invisible, at alpha 0.01, until the page asks for
        // recoveryWebViewAlpha.
        assertEquals(0.01f, activity.browserContainer.getAlpha(), 0f);
        assertTrue(ShadowLog.getLogsForTag("ManFangSDK").toString().contains("onResume GameActivity"));

        // With two history entries the first back press goes back inside the WebView and shows no
        // dialog; the second has no history left and asks to exit.
        shadowOf(webView).pushEntryToHistory("http://127.0.0.1:8765/game/index.html");
        shadowOf(webView).pushEntryToHistory("http://127.0.0.1:8765/game/next.html");
        activity.onBackPressed();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        activity.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.game_name), shadowOf(dialog).getTitle().toString());
        assertEquals(activity.getString(R.string.exitgame_tip_text), shadowOf(dialog).getMessage().toString());
        PaymentHelper.Companion.setDebug(false);
    }

    @Test
    public void bridgeSetsTheWebViewAlpha() {
        startGame();
        assertTrue(call("manfangsdk://recoveryWebViewAlpha"));
        awaitPage("H5GameLog('executed recoveryWebViewAlpha')");
        assertEquals(1f, webView.getAlpha(), 0f);
        assertEquals(1f, activity.browserContainer.getAlpha(), 0f);

        call("manfangsdk://transparentWebViewAlpha");
        awaitPage("H5GameLog('executed transparentWebViewAlpha')");
        assertEquals(0.01f, webView.getAlpha(), 0f);
        assertEquals(0.01f, activity.browserContainer.getAlpha(), 0f);

        // The callback variant makes the container transparent again and then answers
        // TransparentWebViewAlphaComplete to the page.
        call("manfangsdk://recoveryWebViewAlpha");
        call("manfangsdk://transparentWebViewAlphaCallback");
        awaitPage("TransparentWebViewAlphaComplete()");
        assertEquals(0.01f, activity.browserContainer.getAlpha(), 0f);
    }

    @Test
    public void replaceMainUrlLoadsOnlyHttpAddresses() {
        startGame();
        // Only http and https addresses are loaded; a file address is refused, and the page is
        // told that checkLink failed.
        call("manfangsdk://replaceMainUrl?newMainUrlBase64=" + base64("https://127.0.0.1:8765/game/v2.html"));
        assertTrue(loaded.contains("https://127.0.0.1:8765/game/v2.html"));

        call("manfangsdk://replaceMainUrl?newMainUrlBase64=" + base64("file:///sdcard/game.html"));
        assertFalse(loaded.contains("file:///sdcard/game.html"));
        awaitPage("H5GameLog('replaceMainUrl checkLink failed')");
    }

    @Test
    public void openLinksStartsTheBrowser() {
        startGame();
        call("manfangsdk://openLinks?pageUrlBase64=" + base64("https://example.org/news"));
        // Runs pending main-thread work so the browser intent has been started before it is read.
        runMainLooper();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.org/news", intent.getDataString());
    }

    @Test
    public void unknownCallsAreLoggedToThePageAndOtherUrlsLoad() {
        startGame();
        assertTrue(call("manfangsdk://noSuchCall"));
        awaitPage("H5GameLog('!!! The call interface failed. Please check!')");
        assertFalse(call("http://127.0.0.1:8765/game/next.html"));
    }
}
