/*
 * Shows a payment-method chooser for one order, taking orderInfo, roleInfo, payWay and payFast
 * from the launching intent. onCreate shows or hides the fixed buttons, then addDiscountItems
 * builds one extra row per entry in payFast. Every choice finishes this activity. The first button
 * passes the order to PayWayDispatcher; the other-payment button and each extra row start
 * HWPayActivity with the order and role, and the extra rows also pass their own payType. The exit
 * area and the back key report PAY_CANCEL through PaymentHelper.
 */
package com.mf.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mf.sdk.PaymentHelper;
import com.mf.sdk.R;
import com.mf.sdk.event.PayEvent;
import com.mf.sdk.bean.OrderInfo;
import com.mf.sdk.bean.RoleInfo;
import com.mf.sdk.pay.PayWayDispatcher;
import com.mf.sdk.util.DeviceInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付方式选择
 *
 */
public class PayWayActivity extends Activity {
    OrderInfo orderInfo;
    RoleInfo roleInfo;
    private String payWay;
    /**
     * Expected to be a JSON array of objects with showName and params keys; null or empty means no
     * extra rows are added.
     */
    private String payFast;//支持的多种支付方式
    private TextView googlePlayButton = null;
    private TextView otherPaymentButton = null;
    private LinearLayout discountContainer = null;
    private FrameLayout exitContainer = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sdk_activity_paymentmethod);
        Intent intent = getIntent();
        orderInfo = intent.getParcelableExtra("orderInfo");
        roleInfo = intent.getParcelableExtra("roleInfo");
        payWay = intent.getStringExtra("payWay");
        payFast = intent.getStringExtra("payFast");

        Log.d("PayWayActivity", "payFast=" + payFast);

        googlePlayButton = findViewById(R.id.tv_googlePlay);
        otherPaymentButton = findViewById(R.id.tv_otherPayment);
        exitContainer = findViewById(R.id.fl_exit);

        // The manifest meta-data flag hide_other, when true, removes the other-payment button.
        if (DeviceInfo.Companion.getMetaBoolean(this, "hide_other")) {
            otherPaymentButton.setVisibility(View.GONE);
        } else {
            otherPaymentButton.setVisibility(View.VISIBLE);
        }
        // The container is made visible even when payFast adds no rows to it.
        discountContainer = findViewById(R.id.tv_discountPayment);
        discountContainer.setVisibility(View.VISIBLE);

        googlePlayButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Finishing right after dispatch keeps this chooser out of the back stack.
                PayWayDispatcher.instance.dispatch(PayWayActivity.this, orderInfo, roleInfo);
                finish();
            }
        });

        // payWay "3" shows the first button and "4" hides it, while any other value keeps the
        // layout's own visibility; payWay must not be null, because a switch on a null String
        // throws NullPointerException.
        switch (payWay) {
            case "3":
                googlePlayButton.setVisibility(View.VISIBLE);
                break;
            case "4":
                googlePlayButton.setVisibility(View.GONE);
                break;
            default:
                break;
        }

        otherPaymentButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PayWayActivity.this, HWPayActivity.class);
                intent.putExtra("orderInfo", orderInfo);
                intent.putExtra("roleInfo", roleInfo);
                startActivity(intent);
                finish();
            }

        });

        exitContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The cancel event carries an empty message, and the activity closes so the order
                // is not left open.
                PaymentHelper.instance.sendEvent(PayEvent.PAY_CANCEL, orderInfo, "");
                finish();
            }

        });

        addDiscountItems();

    }

    /**
     * For example, [{"showName":"A","params":"x"}] adds one row labelled A that starts
     * HWPayActivity with payType "x". If the JSON is malformed, the JSONException is caught and
     * printed, and rows added before the failure stay on screen.
     */
    private void addDiscountItems() {
        if (TextUtils.isEmpty(payFast)) {
            return;
        }
        try {
            JSONArray jsonArray = new JSONArray(payFast);
            for (int i = 0; i < jsonArray.length(); i++) {
                // Each array element must be a JSON object for this cast to succeed.
                JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                String showName = jsonObject.optString("showName");
                // optString gives an empty string when the key is absent, so such a row passes an
                // empty payType.
                final String params = jsonObject.optString("params");
                // 动态生成条目
                final LinearLayout line = (LinearLayout) getLayoutInflater().inflate(R.layout.sdk_activity_paymentmethod_item_discount, null);
                TextView textView = line.findViewById(R.id.tv_item_discount);
                textView.setText(showName);
                // 添加点击事件
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(PayWayActivity.this, HWPayActivity.class);
                        intent.putExtra("orderInfo", orderInfo);
                        intent.putExtra("roleInfo", roleInfo);
                        intent.putExtra("payType", params);
                        startActivity(intent);
                        finish();
                    }
                });
                // 将条目添加到线性布局中
                discountContainer.addView(line);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        Log.d("PayWayActivity", "onDestroy");
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keycode, KeyEvent event) {
        if (keycode == KeyEvent.KEYCODE_BACK) {
            // Only the cancel event is sent here; closing the activity is left to the default back
            // handling in super.onKeyDown.
            PaymentHelper.instance.sendEvent(PayEvent.PAY_CANCEL, orderInfo, "");
            Log.d("PayWayActivity", "amount:" + orderInfo.getAmount() + " goodsId:" + orderInfo.getGoodsId() + " orderId:" + orderInfo.getOrderId());
        }
        return super.onKeyDown(keycode, event);
    }
}
