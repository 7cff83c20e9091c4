/*
 * Screen without a layout that pays through the billing service without a server check. It reads
 * the order and role from its intent and lets a payType extra replace the order's pay type. It
 * then creates the order on the server, stores the returned number as the SDK order id and starts
 * the purchase. Every outcome is sent through PaymentHelper.instance.sendEvent, after which the
 * screen finishes.
 */
package com.mf.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.mf.sdk.PaymentHelper;
import com.mf.sdk.bean.OrderInfo;
import com.mf.sdk.bean.RoleInfo;
import com.mf.sdk.callback.Callback;
import com.mf.sdk.callback.HttpHelper;
import com.mf.sdk.event.PayEvent;

import standin.BillingService;

/**
 * 其他支付方式：下单后交给支付服务，结果回调后关闭
 */
public class HWPayActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        final OrderInfo orderInfo = (OrderInfo) intent.getParcelableExtra("orderInfo");
        RoleInfo roleInfo = (RoleInfo) intent.getParcelableExtra("roleInfo");
        String payType = intent.getStringExtra("payType");
        // Without the extra, the order keeps the pay type it arrived with. The tests see 30 from
        // the other-payment button and 31 from a discount item.
        if (payType != null) {
            orderInfo.setPayType(payType);
        }
        HttpHelper.createOrder(orderInfo, roleInfo, new Callback() {
            @Override
            public void onData(String orderNo) {
                // Set before the purchase starts, so success and cancel both report this number to
                // the game.
                orderInfo.setSdkOrderId(orderNo);
                BillingService.purchase(orderNo, new BillingService.Listener() {
                    @Override
                    public void onPaid(String purchaseData, String signature) {
                        // A paid answer counts as success at once; unlike PayWayDispatcher, no
                        // verify request is made.
                        PaymentHelper.instance.sendEvent(PayEvent.PAY_SUCCESS, orderInfo, "");
                        finish();
                    }

                    @Override
                    public void onUnpaid() {
                        PaymentHelper.instance.sendEvent(PayEvent.PAY_CANCEL, orderInfo, "");
                        finish();
                    }
                });
            }

            @Override
            public void onError(String e) {
                PaymentHelper.instance.sendEvent(PayEvent.PAY_FAILED, orderInfo, e);
                finish();
            }
        });
    }
}
