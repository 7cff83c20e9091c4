/*
 * Base for Robolectric tests that run the real app against the local StandInServer and watch what
 * the game page receives. A shadow of WebView records every URL passed to loadUrl. call hands URLs
 * to the web view's client the way a page navigation would. The await helpers step the main looper
 * until an expected load or stored value shows up. startServer points HttpRequester at the local
 * server once per class, and resetState clears static app and SDK state before each test.
 */
package com.evtalix.connector;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;
import android.view.ViewGroup;

import com.evtalix.connector.util.SharedPreferencesControl;
import com.mf.sdk.PaymentHelper;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

import standin.BillingService;
import standin.StandInServer;

/**
 * Runs the app under Robolectric against the stand-in server and records every URL the web view
 * is given, as the game page would see them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameTestBase.RecordingWebView.class)
public abstract class GameTestBase {
    /**
     * Shared by the shadow and the waiting helpers. A copy-on-write list can be streamed while new
     * loads are appended, without a ConcurrentModificationException.
     */
    static final List<String> loaded = new CopyOnWriteArrayList<>();

    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        @Implementation
        protected void loadUrl(String url) {
            loaded.add(url);
            // The shadow's own loadUrl still runs, so the rest of Robolectric sees the load as
            // usual.
            super.loadUrl(url);
        }
    }

    GameActivity activity;
    WebView webView;

    @BeforeClass
    public static void startServer() throws IOException {
        StandInServer.start();
        // HttpRequester.post swaps its API_BASE prefix for this value, so every SDK request
        // reaches the local server.
        System.setProperty("sdkapi.base", "http://127.0.0.1:" + StandInServer.PORT);
    }

    @Before
    public void resetState() {
        loaded.clear();
        // These statics outlive a single test. Without the reset, a later test would start with
        // init already done, a login token or the previous billing answer.
        GameApplication.isInitSDK = false;
        GameApplication.isInitCallback = false;
        PaymentHelper.Companion.setUserToken(null);
        // With null purchase data the purchase comes back unpaid, which the payment tests expect
        // to end in a cancel.
        BillingService.answerPaid(null, null);
    }

    GameActivity startGame() {
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        // The container's first child is the BrowserView frame, and that frame's first child is
        // the H5WebView it created.
        webView = (WebView) ((ViewGroup) activity.browserContainer.getChildAt(0)).getChildAt(0);
        return activity;
    }

    /** Hands a URL to the web view's client, as the page navigating to it would. */
    boolean call(String url) {
        // Returns true when SDKFunction took the URL; in that case nothing is loaded.
        return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
    }

    static void runMainLooper() {
        // Idles 20 ms of looper time and sleeps 20 ms of real time so replies from server threads
        // can arrive. One round takes about 40 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Runs the main looper until check gives a value, at most tries times 40 ms; null when it never does. */
    static <T> T await(int tries, Supplier<T> check) {
        for (int i = 0; i < tries; i++) {
            runMainLooper();
            T value = check.get();
            if (value != null) return value;
        }
        return null;
    }

    /** Runs the main looper until the page is given javascript:ManFangSDK + call, 5 s at most. */
    static String awaitPage(String call) {
        final String prefix = "javascript:" + GameApplication.getJavascriptPrefix() + call;
        // 125 rounds of about 40 ms give the 5 s limit. The first matching load wins, so a test
        // that expects a second matching call clears loaded first.
        String url = await(125, () -> loaded.stream().filter(u -> u.startsWith(prefix)).findFirst().orElse(null));
        if (url == null) fail("the page was not given " + prefix + "; it got " + loaded);
        return url;
    }

    /** Waits for the app start's request of the game address, 3 s at most. */
    static String awaitGameAddress() {
        String url = await(75, () -> {
            String stored = SharedPreferencesControl.getString(RuntimeEnvironment.getApplication(), "game_url", "");
            // Unlike awaitPage, this doesn't fail: after 75 rounds, about 3 s, it returns an empty
            // string.
            return stored.isEmpty() ? null : stored;
        });
        return url == null ? "" : url;
    }
}
