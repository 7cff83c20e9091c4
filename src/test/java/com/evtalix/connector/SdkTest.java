package com.evtalix.connector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;

import com.mf.sdk.PaymentHelper;
import com.mf.sdk.bean.UserToken;
import com.mf.sdk.util.DeviceInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.HashMap;
import java.util.Map;

import standin.StandInServer;

public class SdkTest extends GameTestBase {

    /** Calls login from the page and answers the sign-in dialog. */
    static void login(GameTestBase test, String account, int button) {
        // The call opens SignInService's dialog, which is taken as the newest AlertDialog; before
        // a second login in one test ShadowAlertDialog.reset is needed, or the await could hand
        // back the dialog already answered.
        test.call("manfangsdk://login");
        AlertDialog dialog = await(50, ShadowAlertDialog::getLatestAlertDialog);
        ((EditText) shadowOf(dialog).getView()).setText(account);
        // BUTTON_POSITIVE signs in with the typed account, BUTTON_NEGATIVE reports a cancel.
        dialog.getButton(button).performClick();
    }

    @Test
    public void startInitTellsThePageTheResult() {
        // Fakes an active, connected Wi-Fi network; the init request then carries netType "1",
        // which the last assertion checks.
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        startGame();
        call("manfangsdk://startInit");
        awaitPage("InitSDKCallbackInitFinishedSuccess()");
        assertEquals("1", StandInServer.lastParams.get("/v1/system/init").get("netType"));
    }

    @Test
    public void startInitFailsWhenTheServerIsDown() {
        System.setProperty("sdkapi.base", "http://127.0.0.1:1");
        try {
            startGame();
            call("manfangsdk://startInit");
            awaitPage("InitSDKCallbackInitFinishedFail()");
        } finally {
            System.setProperty("sdkapi.base", "http://127.0.0.1:" + StandInServer.PORT);
        }
    }

    @Test
    public void loginKeepsTheTokenAndLogoutDropsIt() throws Exception {
        startGame();
        login(this, "alice", DialogInterface.BUTTON_POSITIVE);
        String url = awaitPage("LoginSDKCallbackLoginSuccess(");
        // The callback argument is a quoted string literal: the text between the first '(' and the
        // last ')' is that literal, JSONTokener.nextValue unquotes it to a String, and that String
        // is then parsed as the JSON object.
        String quoted = url.substring(url.indexOf('(') + 1, url.lastIndexOf(')'));
        JSONObject data = new JSONObject((String) new org.json.JSONTokener(quoted).nextValue());
        assertEquals("google", data.getString("login_type"));
        assertEquals("uid_alice", data.getString("uid"));
        // The token handed to the page must be the same authToken PaymentHelper keeps, the random
        // one the server issued.
        assertEquals(PaymentHelper.Companion.getUserToken().getAuthToken(), data.getString("token"));

        call("manfangsdk://logout");
        awaitPage("H5GameLog('executedManFangSDK.logout')");
        assertNull(PaymentHelper.Companion.getUserToken());
    }

    @Test
    public void loginWithoutAccountFailsAndCancelIsReported() {
        startGame();
        // An empty account becomes an empty open id; the server answers "userOpenId is empty",
        // that error text reaches the page and no token is kept.
        login(this, "", DialogInterface.BUTTON_POSITIVE);
        assertTrue(awaitPage("LoginSDKCallbackLoginFailed(").contains("userOpenId is empty"));
        assertNull(PaymentHelper.Companion.getUserToken());

        ShadowAlertDialog.reset();
        login(this, "bob", DialogInterface.BUTTON_NEGATIVE);
        awaitPage("LoginSDKCallbackLoginCancel()");
    }

    @Test
    public void updateRoleInfoSendsTheSignedRole() {
        startGame();
        // Drops any role entry from an earlier test so the await below can only see this call's
        // parameters.
        StandInServer.lastParams.remove("/v1/auth/setGameRoleInfo");
        // The query names map onto the server's fields, for example role_name to gameRoleName and
        // role_level to gameRoleLevel.
        call("manfangsdk://updateRoleInfo?uid=uid_alice&server_id=7&server_name=S7&role_id=r1&role_name=Hero&role_level=12");
        Map<String, String> params = await(100, () -> StandInServer.lastParams.get("/v1/auth/setGameRoleInfo"));
        assertEquals("uid_alice", params.get("uid"));
        assertEquals("Hero", params.get("gameRoleName"));
        assertEquals("12", params.get("gameRoleLevel"));
        assertEquals(activity.getString(R.string.manfangsdk_quick_product_code), params.get("productCode"));
        assertEquals(DeviceInfo.Companion.generateDeviceId(activity), params.get("deviceId"));
        HashMap<String, Object> signed = new HashMap<String, Object>(params);
        assertEquals(signed.remove("sign"), DeviceInfo.Companion.signParams(signed));
    }

    @Test
    public void eventsReachTheAttributionService() {
        startGame();
        call("manfangsdk://completeTutorial?success=true");
        // parameters_json is the URL-encoded {"level":3}.
        call("manfangsdk://appsFlyerEvent?event_name=level_up&parameters_json=%7B%22level%22%3A3%7D");
        // Text that is not JSON still gives an event, logged with null values rather than dropped.
        call("manfangsdk://appsFlyerEvent?event_name=broken&parameters_json=not_json");
        awaitPage("H5GameLog('executedManFangSDK.appsFlyerEvent')");
        // Runs pending main-thread work so events posted there are logged before the logs are
        // read.
        runMainLooper();
        String events = ShadowLog.getLogsForTag("Attribution").toString();
        // completeTutorial with success=true is sent as af_tutorial_completion with
        // af_success=true.
        assertTrue(events, events.contains("af_tutorial_completion {af_success=true}"));
        assertTrue(events, events.contains("level_up {level=3}"));
        assertTrue(events, events.contains("broken null"));
    }

    @Test
    public void tokenParsingNeedsAuthTokenAndUserData() {
        // Parsing gives null without authToken, without userData, or with an empty userData
        // object.
        assertNull(UserToken.Companion.getFactory().parse("{}"));
        assertNull(UserToken.Companion.getFactory().parse("{\"authToken\":\"t\"}"));
        assertNull(UserToken.Companion.getFactory().parse("{\"authToken\":\"t\",\"userData\":{}}"));
        UserToken token = UserToken.Companion.getFactory().parse(
                "{\"authToken\":\"t\",\"userData\":{\"uid\":\"u1\",\"bindInfo\":{\"email\":\"a@b.c\"}}}");
        assertEquals("u1", token.getUserData().getUid());
        // bindInfo nested inside userData is exposed on the token itself, its fields as a map of
        // entries.
        assertNotNull(token.getBindInfo());
        assertEquals("a@b.c", token.getBindInfo().getEntries().get("email"));
    }
}
