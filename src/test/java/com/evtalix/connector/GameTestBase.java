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

import standin.BillingService;
import standin.StandInServer;

/**
 * Runs the app under Robolectric against the stand-in server and records every URL the web view
 * is given, as the game page would see them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameTestBase.RecordingWebView.class)
public abstract class GameTestBase {
    static final List<String> loaded = new CopyOnWriteArrayList<>();

    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        @Implementation
        protected void loadUrl(String url) {
            loaded.add(url);
            super.loadUrl(url);
        }
    }

    GameActivity activity;
    WebView webView;

    @BeforeClass
    public static void startServer() throws IOException {
        StandInServer.start();
        System.setProperty("sdkapi.base", "http://127.0.0.1:" + StandInServer.PORT);
    }

    @Before
    public void resetState() {
        loaded.clear();
        GameApplication.isInitSDK = false;
        GameApplication.isInitCallback = false;
        PaymentHelper.Companion.setUserToken(null);
        BillingService.answerPaid(null, null);
    }

    GameActivity startGame() {
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        webView = (WebView) ((ViewGroup) activity.bvF.getChildAt(0)).getChildAt(0);
        return activity;
    }

    /** Hands a URL to the web view's client, as the page navigating to it would. */
    boolean call(String url) {
        return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
    }

    static void runMainLooper() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Runs the main looper until the page is given javascript:ManFangSDK + call, 5 s at most. */
    static String awaitPage(String call) {
        String prefix = "javascript:" + GameApplication.getJavascriptPrefix() + call;
        for (int i = 0; i < 125; i++) {
            runMainLooper();
            for (String url : loaded) {
                if (url.startsWith(prefix)) return url;
            }
        }
        fail("the page was not given " + prefix + "; it got " + loaded);
        return null;
    }

    /** Waits for the app start's request of the game address, 3 s at most. */
    static String awaitGameAddress() {
        for (int i = 0; i < 75; i++) {
            String url = SharedPreferencesControl.getString(RuntimeEnvironment.getApplication(), "game_url", "");
            if (!url.isEmpty()) return url;
            runMainLooper();
        }
        return "";
    }
}
