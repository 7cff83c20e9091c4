/*
 * Drives the payment flow from end to end. A pay call from the page opens PayWayActivity, and a
 * button in it picks Google Play, other payment or a discount item. The test then waits for the
 * callback the page is given. The billing answer is set before each purchase, and StandInServer's
 * recorded parameters show what the order request carried.
 */
package com.evtalix.connector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.mf.sdk.R;
import com.mf.sdk.activity.HWPayActivity;
import com.mf.sdk.activity.PayWayActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.BillingService;
import standin.StandInServer;

public class PayTest extends GameTestBase {
    /**
     * One pay call with every field the tests check: order o1, goods gem_1 and extras x1 come back
     * in the success callback.
     */
    private static final String PAY = "manfangsdk://pay?server_id=7&role_id=r1&role_name=Hero&role_level=12"
            + "&amount=0.99&currency=USD&goods_id=gem_1&goods_name=Gems&order_id=o1&extras_params=x1";

    /** Signs in as the page would, asks to pay, and gives back the chooser it opened. */
    private PayWayActivity openChooser(boolean signIn) {
        startGame();
        if (signIn) {
            SdkTest.login(this, "alice", DialogInterface.BUTTON_POSITIVE);
            // The page's login success is awaited before paying, so the token is stored when pay
            // runs.
            awaitPage("LoginSDKCallbackLoginSuccess(");
        }
        call(PAY);
        // 100 rounds, about 4 s, for the chooser to be started from the payment reply.
        Intent intent = await(100, () -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(PayWayActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(PayWayActivity.class, intent).setup().get();
    }

    /** Starts the screen that the chooser started. */
    private HWPayActivity startedPayScreen() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HWPayActivity.class.getName(), intent.getComponent().getClassName());
        // Only create is run, which is where HWPayActivity does all of its work.
        return Robolectric.buildActivity(HWPayActivity.class, intent).create().get();
    }

    @Test
    public void googlePlayPurchaseVerifiedEndsInSuccess() {
        PayWayActivity chooser = openChooser(true);
        // The payload SDKo1 matches the order number the server hands out, so the verify request
        // passes.
        BillingService.answerPaid("{\"orderId\":\"GPA.1\",\"developerPayload\":\"SDKo1\"}", "c2lnbmF0dXJl");
        chooser.findViewById(R.id.tv_googlePlay).performClick();
        // The chooser finishes as soon as Google Play is chosen, before any result arrives.
        assertTrue(chooser.isFinishing());
        awaitPage("PayPayCallbackOnPaySuccess('o1','SDKo1','gem_1','x1')");
    }

    @Test
    public void googlePlayUnpaidCancelsAndAnUnverifiedPurchaseFails() {
        // No billing answer is set here, so the purchase comes back unpaid and ends in a cancel.
        openChooser(true).findViewById(R.id.tv_googlePlay).performClick();
        awaitPage("PayPayCallbackOnPayCancel('o1','SDKo1')");

        // A payload naming another order makes the server's verify step fail.
        BillingService.answerPaid("{\"orderId\":\"GPA.2\",\"developerPayload\":\"another order\"}", "c2lnbmF0dXJl");
        openChooser(true).findViewById(R.id.tv_googlePlay).performClick();
        assertTrue(awaitPage("PayPayCallbackOnPayFailed('o1','SDKo1',").contains("purchase not verified"));
    }

    @Test
    public void otherPaymentAndDiscountItemsGoThroughThePayScreen() {
        PayWayActivity chooser = openChooser(true);
        // The other-payment button hands the order to HWPayActivity with pay type 30. The purchase
        // is unpaid, so it ends in a cancel.
        chooser.findViewById(R.id.tv_otherPayment).performClick();
        startedPayScreen();
        awaitPage("PayPayCallbackOnPayCancel('o1','SDKo1')");
        assertEquals("30", StandInServer.lastParams.get("/v1/auth/createOrder").get("payType"));

        loaded.clear();
        // There is no new sign-in here: the token from the first half is still stored, because
        // resetState runs only before each test.
        chooser = openChooser(false);
        ViewGroup discounts = chooser.findViewById(R.id.tv_discountPayment);
        // The chooser lists exactly one discount item for this order.
        assertEquals(1, discounts.getChildCount());
        BillingService.answerPaid("{\"orderId\":\"CARD.1\"}", "");
        // HWPayActivity does no verification, so a paid answer with an empty signature still ends
        // in success.
        discounts.getChildAt(0).findViewById(R.id.tv_item_discount).performClick();
        startedPayScreen();
        awaitPage("PayPayCallbackOnPaySuccess('o1','SDKo1','gem_1','x1')");
        assertEquals("31", StandInServer.lastParams.get("/v1/auth/createOrder").get("payType"));
    }

    @Test
    public void closeAndBackCancel() {
        PayWayActivity chooser = openChooser(false);
        chooser.findViewById(R.id.fl_exit).performClick();
        assertTrue(chooser.isFinishing());
        // No order was created before closing, so the SDK order number reaches the page as 'null'.
        awaitPage("PayPayCallbackOnPayCancel('o1','null')");

        loaded.clear();
        chooser = openChooser(false);
        // The back key cancels the same way as the close button.
        chooser.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        awaitPage("PayPayCallbackOnPayCancel('o1','null')");
    }

    @Test
    public void payingWithoutLoginOrGoodsFails() {
        openChooser(false).findViewById(R.id.tv_googlePlay).performClick();
        // Without a login, choosing Google Play fails with 'userInfo error ' and no SDK order
        // number.
        awaitPage("PayPayCallbackOnPayFailed('o1','null','userInfo error ')");

        loaded.clear();
        // A pay call without goods_id also ends in onPayFailed for o1 with no SDK order number.
        call(PAY.replace("goods_id=gem_1&", ""));
        awaitPage("PayPayCallbackOnPayFailed('o1','null',");
    }

    @Test
    public void chooserShowsThePaymentsThatPayWayAndHideOtherAllow() {
        Bundle meta = new Bundle();
        meta.putBoolean("hide_other", true);
        // Sets hide_other in the app's meta-data before any chooser reads it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).applicationInfo.metaData = meta;
        // With hide_other set and payWay 4, both buttons are hidden; with payWay 3, the Google
        // Play button shows.
        assertEquals(View.GONE, chooserFor("4").findViewById(R.id.tv_otherPayment).getVisibility());
        assertEquals(View.GONE, chooserFor("4").findViewById(R.id.tv_googlePlay).getVisibility());
        assertEquals(View.VISIBLE, chooserFor("3").findViewById(R.id.tv_googlePlay).getVisibility());
    }

    private Activity chooserFor(String payWay) {
        // Only payWay is set, so the chooser is built without an order, a role or a login.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayWayActivity.class).putExtra("payWay", payWay);
        return Robolectric.buildActivity(PayWayActivity.class, intent).setup().get();
    }
}
