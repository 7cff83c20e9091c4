/*
 * Bridges an H5 game page to the native SDK by treating specially formed URLs as commands.
 * shouldOverrideUrlLoading receives a URL and checks that its scheme equals the lowercased
 * JavaScript prefix. It takes the authority as the command name and the query parameters as
 * arguments, and its return value tells the caller whether the URL was consumed. Each command
 * posts its work onto the WebView's message queue, then calls the activity or the SDK singleton.
 * Results and debug text go back to the page by loading "javascript:" URLs that call global
 * functions whose names start with the same prefix; payment results return this way through the
 * callback built in getManFangSDKPayCallback.
 */
package com.evtalix.connector.webview;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.evtalix.connector.GameActivity;
import com.evtalix.connector.GameApplication;
import com.evtalix.connector.util.H5GameLog;
import com.mf.sdk.ManFangSDK;
import com.mf.sdk.bean.OrderInfo;
import com.mf.sdk.bean.RoleInfo;
import com.mf.sdk.callback.PayCallBack;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * 所有H5SDK内置函数入口
 */
public class SDKFunction {
    private final GameActivity mAct;
    private final H5WebView mWebView;
    /**
     * Prepended to a script so that loadUrl runs it in the current page instead of navigating
     * away.
     */
    private final String HEAD_JAVASCRIPT = "javascript:";
    /**
     * Read once per instance. It is used lowercased as the URL scheme and unchanged as the start
     * of JavaScript function names, so a prefix "Abc" matches scheme "abc" and calls
     * "AbcH5GameLog".
     */
    private final String SDK_PREFIX = GameApplication.getJavascriptPrefix();

    /**
     * Package-private, so instances come from code in the webview package; it only stores the
     * activity and WebView that every command later uses.
     */
    SDKFunction(GameActivity act, H5WebView webView) {
        this.mAct = act;
        this.mWebView = webView;
    }

    /**
     * 解析js中的sdk调用（自定义uri协议方式，格式为:Application.getJavascriptPrefix()+://函数名?参数1=参数值1&参数2=参数值2&...）
     */
    boolean shouldOverrideUrlLoading(String url) {
        // Null or empty URLs are not consumed, so the WebView handles them as ordinary loads.
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // 判断是否是sdk调用
        if (!url.startsWith(SDK_PREFIX.toLowerCase())) {
            return false;
        }

        Uri uri = Uri.parse(url);
        if (uri == null) {
            return false;
        }

        String scheme = uri.getScheme();
        if (!SDK_PREFIX.toLowerCase().equals(scheme)) {
            return false;
        }
        String host = uri.getAuthority();
        if (host == null || TextUtils.isEmpty(host)) {
            return false;
        }
        H5GameLog.showLogD("shouldOverrideUrlLoading ->  uri.getScheme():" + scheme + " uri.getAuthority():" + host);
        // Every recognised or unrecognised command returns true below, so a URL with the SDK
        // scheme is never loaded as a page, even when its arguments are missing.
        switch (host) {
            case "transparentWebViewAlpha":
                transparentWebViewAlpha();
                break;
            case "transparentWebViewAlphaCallback":
                transparentWebViewAlphaCallback();
                break;
            case "recoveryWebViewAlpha":
                recoveryWebViewAlpha();
                break;
            case "startInit":
                startInit();
                break;
            case "login":
                login();
                break;
            case "pay":
                // getQueryParameter decodes percent escapes and yields null for an absent
                // parameter, so pay may receive nulls in any position.
                pay(uri.getQueryParameter("server_id"), uri.getQueryParameter("server_name"), uri.getQueryParameter("role_id"), uri.getQueryParameter("role_name"), uri.getQueryParameter("role_level"), uri.getQueryParameter("role_balance"), uri.getQueryParameter("party_name"), uri.getQueryParameter("vip_level"), uri.getQueryParameter("amount"), uri.getQueryParameter("currency"), uri.getQueryParameter("goods_id"), uri.getQueryParameter("goods_name"), uri.getQueryParameter("pay_type"), uri.getQueryParameter("order_id"), uri.getQueryParameter("sdk_order_id"), uri.getQueryParameter("extras_params"), uri.getQueryParameter("callback_url_base64"));
                break;
            case "updateRoleInfo":
                updateRoleInfo(uri.getQueryParameter("uid"), uri.getQueryParameter("server_id"), uri.getQueryParameter("server_name"), uri.getQueryParameter("role_id"), uri.getQueryParameter("role_name"), uri.getQueryParameter("role_level"), uri.getQueryParameter("role_balance"), uri.getQueryParameter("party_name"), uri.getQueryParameter("vip_level"));
                break;
            case "completeTutorial":
                completeTutorial(uri.getQueryParameter("success"));
                break;
            case "appsFlyerEvent":
                appsFlyerEvent(uri.getQueryParameter("event_name"), uri.getQueryParameter("parameters_json"));
                break;
            case "logout":
                logout();
                break;
            case "openLinks":
                openLinks(uri.getQueryParameter("pageUrlBase64"));
                break;
            case "replaceMainUrl":
                consoleLog("executed replaceMainUrl");
                // Base64.decode throws IllegalArgumentException on malformed input, and nothing in
                // this branch catches it.
                String newMainUrlBase64 = uri.getQueryParameter("newMainUrlBase64");
                // The bytes become a String in the platform default charset, and trim strips
                // surrounding whitespace from the decoded text.
                String newMainUrl = new String(Base64.decode(newMainUrlBase64, Base64.DEFAULT)).trim();
                consoleLog("newMainUrl -> " + newMainUrl);
                // Only http and https targets are loaded, so this command cannot send the main
                // frame to a "javascript:" or other scheme.
                if (this.checkLink(newMainUrl)) {
                    this.mWebView.loadUrl(newMainUrl);
                    consoleLog("loadUrl -> " + newMainUrl);
                } else {
                    consoleLog("replaceMainUrl checkLink failed");
                }
                break;
            default:
                consoleLog("!!! The call interface failed. Please check!");
                break;
        }
        return true;
    }

    /**
     * 透明度调整为0.01
     */
    public void transparentWebViewAlpha() {
        H5GameLog.showLogD(SDK_PREFIX + ".transparentWebViewAlpha");
        // post defers the change to the WebView's message queue, so it runs on the UI thread after
        // the current work.
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                mWebView.setAlpha(0.01f);
                try {
                    // Any exception here, such as a null container, is swallowed so that the
                    // WebView's own alpha change still stands.
                    mAct.browserContainer.setAlpha(0.01f);
                } catch (Exception e) {
                }
                consoleLog("executed transparentWebViewAlpha");
            }
        });
    }

    /**
     * 透明度调整为0.01，并且调用JavaScript透明度调整完毕函数
     */
    public void transparentWebViewAlphaCallback() {
        H5GameLog.showLogD(SDK_PREFIX + ".transparentWebViewAlphaCallback");
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                mWebView.setAlpha(0.01f);
                try {
                    mAct.browserContainer.setAlpha(0.01f);
                } catch (Exception e) {
                }
                // This notification runs inside the same runnable, after both setAlpha calls, so
                // the page hears of completion only once the alpha has been applied.
                mWebView.loadUrl(HEAD_JAVASCRIPT + SDK_PREFIX + "TransparentWebViewAlphaComplete()");
                consoleLog("executed transparentWebViewAlphaCallback");
            }
        });
    }

    /**
     * 透明度还原为1.00
     */
    public void recoveryWebViewAlpha() {
        H5GameLog.showLogD(SDK_PREFIX + ".recoveryWebViewAlpha");
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                mWebView.setAlpha(1.00f);
                try {
                    mAct.browserContainer.setAlpha(1.00f);
                } catch (Exception e) {
                }
                consoleLog("executed recoveryWebViewAlpha");
            }
        });
    }

    /**
     * 调用SDK初始化
     */
    public void startInit() {
        H5GameLog.showLogD(SDK_PREFIX + ".startInit");
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                // Set before mAct.initSDK() runs, so anything initSDK reads already sees it as
                // true.
                GameApplication.isInitCallback = true;
                mAct.initSDK();
                //透明度调整为1
                recoveryWebViewAlpha();
                consoleLog("executed" + SDK_PREFIX + ".startInit");
            }
        });
    }

    /**
     * 调起SDK登录
     */
    public void login() {
        H5GameLog.showLogD(SDK_PREFIX + ".login");
        // Unlike the other commands, login runs after a fixed 288 ms delay rather than at the next
        // turn of the queue.
        mWebView.postDelayed(new Runnable() {
            @Override
            public void run() {
                ManFangSDK.INSTANCE.login(mAct);
                consoleLog("executed" + SDK_PREFIX + ".login");
            }
        }, 288);
    }

    /**
     * 调用SDK支付
     */
    public void pay(final String server_id, final String server_name, final String role_id, final String role_name, final String role_level, final String role_balance, final String party_name, final String vip_level, final String amount, final String currency, final String goods_id, final String goods_name, final String pay_type, final String order_id, final String sdk_order_id, final String extras_params, final String callbackUrlBase64) {
        // When no callback URL is given it stays empty, and the warning log records that.
        String callback_url = "";
        if (!TextUtils.isEmpty(callbackUrlBase64)) {
            callback_url = new String(Base64.decode(callbackUrlBase64, Base64.DEFAULT)).trim();
            H5GameLog.showLogD(SDK_PREFIX + ".pay -> callback_url:" + callback_url);
        } else {
            H5GameLog.showLogW(SDK_PREFIX + ".pay -> callback_url:" + callback_url);
        }
        H5GameLog.showLogD(SDK_PREFIX + ".pay server_id:" + server_id + " server_name:" + server_name + " role_id:" + role_id + " role_name:" + role_name + " role_level:" + role_level + " role_balance:" + role_balance + " party_name:" + party_name + " vip_level:" + vip_level + " amount:" + amount + " currency:" + currency + " goods_id:" + goods_id + " goods_name:" + goods_name + " pay_type:" + pay_type + " order_id:" + order_id + " sdk_order_id:" + sdk_order_id + " extras_params:" + extras_params + " callback_url_base64:" + callbackUrlBase64 + " callback_url:" + callback_url);
        // Copied into a final local so that the anonymous Runnable can capture it.
        final String finalCallback_url = callback_url;
        mWebView.post(new Runnable() {
            @Override
            public void run() {

                //角色信息
                RoleInfo roleInfo = new RoleInfo();
                roleInfo.setServerId(server_id);
                roleInfo.setServerName(server_name);
                roleInfo.setRoleId(role_id);
                roleInfo.setRoleName(role_name);
                roleInfo.setRoleLevel(role_level);
                roleInfo.setRoleBalance(role_balance);
                roleInfo.setPartyName(party_name);
                roleInfo.setVipLevel(vip_level);

                // An unparseable or null amount leaves 0.0: "9.99" gives 9.99, while "abc" or a
                // missing amount throws inside the try and gives 0.0.
                double amountDouble = 0.0;
                try {
                    amountDouble = Double.parseDouble(amount);
                } catch (Exception e) {

                }

                //订单信息
                OrderInfo orderInfo = new OrderInfo();
                orderInfo.setAmount(amountDouble);
                orderInfo.setCurrency(currency);
                orderInfo.setGoodsId(goods_id);
                orderInfo.setGoodsName(goods_name);
                orderInfo.setPayType(pay_type);
                orderInfo.setOrderId(order_id);
                orderInfo.setSdkOrderId(sdk_order_id);
                orderInfo.setExtendParams(extras_params);
                orderInfo.setCallbackUrl(finalCallback_url);

                // A fresh callback object is built for every payment, so each payment's results go
                // to the page independently.
                ManFangSDK.INSTANCE.pay(mAct, orderInfo, roleInfo, getManFangSDKPayCallback());

                consoleLog("executed" + SDK_PREFIX + ".pay");
            }
        });
    }

    /**
     * 获取 ManFang SDK pay 回调
     */
    private PayCallBack getManFangSDKPayCallback() {
        // Each callback method escapes its arguments into single-quoted JavaScript strings and
        // calls a page function named with the prefix. A null order_id therefore arrives in the
        // page as the string 'null'.
        return new PayCallBack() {
            @Override
            public void onPaySuccess(final String order_id, final String order_no, final String goods_id, final String extra_params) {
                H5GameLog.showLogD(SDK_PREFIX + ".pay onPaySuccess()");
                // postHandle places loadUrl on the WebView's queue, so the script runs on the UI
                // thread whichever thread invoked the callback.
                postHandle(new Runnable() {
                    @Override
                    public void run() {
                        mWebView.loadUrl(HEAD_JAVASCRIPT + SDK_PREFIX + "PayPayCallbackOnPaySuccess('" + escapeJs(order_id) + "','" + escapeJs(order_no) + "','" + escapeJs(goods_id) + "','" + escapeJs(extra_params) + "')");
                    }
                });
            }

            @Override
            public void onPayFailed(final String order_id, final String order_no, final String error_message) {
                H5GameLog.showLogD(SDK_PREFIX + ".pay onPayFailed");
                postHandle(new Runnable() {
                    @Override
                    public void run() {
                        mWebView.loadUrl(HEAD_JAVASCRIPT + SDK_PREFIX + "PayPayCallbackOnPayFailed('" + escapeJs(order_id) + "','" + escapeJs(order_no) + "','" + escapeJs(error_message) + "')");
                    }
                });
            }

            @Override
            public void onPayCancel(final String order_id, final String order_no) {
                H5GameLog.showLogD(SDK_PREFIX + ".pay onPayCancel");
                postHandle(new Runnable() {
                    @Override
                    public void run() {
                        mWebView.loadUrl(HEAD_JAVASCRIPT + SDK_PREFIX + "PayPayCallbackOnPayCancel('" + escapeJs(order_id) + "','" + escapeJs(order_no) + "')");
                    }
                });
            }
        };
    }

    /**
     * 提交角色信息
     */
    public void updateRoleInfo(final String uid, final String server_id, final String server_name, final String role_id, final String role_name, final String role_level, final String role_balance, final String party_name, final String vip_level) {
        H5GameLog.showLogD(SDK_PREFIX + ".updateRoleInfo ->  uid:" + uid + " server_id:" + server_id + " server_name:" + server_name + " role_id:" + role_id + " role_name:" + role_name + " role_level:" + role_level + " role_balance:" + role_balance + " party_name:" + party_name + " vip_level:" + vip_level);
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                // An exception from building or submitting the role is printed, and the console
                // log below still runs.
                try {
                    //角色信息
                    RoleInfo roleInfo = new RoleInfo();
                    roleInfo.setServerId(server_id);
                    roleInfo.setServerName(server_name);
                    roleInfo.setRoleId(role_id);
                    roleInfo.setRoleName(role_name);
                    roleInfo.setRoleLevel(role_level);
                    roleInfo.setRoleBalance(role_balance);
                    roleInfo.setPartyName(party_name);
                    roleInfo.setVipLevel(vip_level);

                    //提交角色信息
                    ManFangSDK.INSTANCE.submitRoleInfo(uid, roleInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                consoleLog("executed" + SDK_PREFIX + ".updateRoleInfo");
            }
        });
    }

    /**
     * 完成新手教程
     */
    public void completeTutorial(final String success) {
        H5GameLog.showLogD(SDK_PREFIX + ".completeTutorial");
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                // Boolean.parseBoolean gives true only for "true" in any letter case; null, "1" or
                // "yes" give false.
                boolean successBoolean = false;
                try {
                    successBoolean = Boolean.parseBoolean(success);
                } catch (Exception e) {

                }
                try {
                    //调用完成新手教程
                    ManFangSDK.INSTANCE.completeTutorial(successBoolean);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                consoleLog("executed" + SDK_PREFIX + ".completeTutorial");
            }
        });
    }

    /**
     * Appsflyer 打点
     */
    public void appsFlyerEvent(final String event_name, final String parameters_json) {
        H5GameLog.showLogD(SDK_PREFIX + ".appsFlyerEvent");
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Each top-level key is flattened to a string with optString, so {"level":5}
                    // becomes "level" mapped to "5", and a nested object becomes its JSON text.
                    JSONObject jsonObject = new JSONObject(parameters_json);
                    Iterator<String> itr = jsonObject.keys();
                    Map<String, String> eventValues = new HashMap<>();
                    String key;
                    while (itr.hasNext()) {
                        key = itr.next();
                        eventValues.put(key, jsonObject.optString(key, ""));
                    }
                    //调用appsflyer_event
                    ManFangSDK.INSTANCE.appsFlyerEvent(event_name, eventValues);
                } catch (Exception e) {
                    e.printStackTrace();
                    // A missing or invalid JSON text still sends the event, but with null instead
                    // of a value map.
                    ManFangSDK.INSTANCE.appsFlyerEvent(event_name, null);
                }
                consoleLog("executed" + SDK_PREFIX + ".appsFlyerEvent");
            }
        });
    }

    /**
     * 退出登录
     */
    public void logout() {
        H5GameLog.showLogD(SDK_PREFIX + ".logout");
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                try {
                    //调用logout
                    ManFangSDK.INSTANCE.logout();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                consoleLog("executed" + SDK_PREFIX + ".logout");
            }
        });
    }

    /**
     * 打开连接
     */
    public void openLinks(final String pageUrlBase64) {
        H5GameLog.showLogD(SDK_PREFIX + ".openLinks -> pageUrlBase64:" + pageUrlBase64);
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                // Decoding happens before the try, so only failures in building or starting the
                // intent are caught; for example, no app handling the URL raises
                // ActivityNotFoundException.
                String pageUrl = new String(Base64.decode(pageUrlBase64, Base64.DEFAULT)).trim();
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    // CATEGORY_BROWSABLE limits matching to activities that accept links opened
                    // from a browser.
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    Uri uri = Uri.parse(pageUrl);
                    intent.setData(uri);
                    mAct.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * webview 使用console.log调试输出
     */
    private void consoleLog(String msg) {
        // loadUrl is called directly here, not posted. Callers inside posted runnables run it on
        // the UI thread, while the replaceMainUrl and default branches run it on whatever thread
        // called shouldOverrideUrlLoading.
        H5GameLog.showLogD(msg);
        mWebView.loadUrl(HEAD_JAVASCRIPT + SDK_PREFIX + "H5GameLog('" + escapeJs(msg) + "')");
    }

    /**
     * 转义字符串，使其可安全放入JavaScript单引号字符串中
     */
    private static String escapeJs(String value) {
        // Callers wrap the result in quotes, so null reaches the page as the string "null" and not
        // as a JavaScript null.
        if (value == null) {
            return "null";
        }
        // Backslashes are doubled first so that the backslashes added for quotes and line breaks
        // are not doubled again. For example, it's becomes it\'s, and a\b becomes a\\b.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * 检查链接是否合法
     */
    private boolean checkLink(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        return !TextUtils.isEmpty(url) && (url.indexOf("https://") == 0 ||
                url.indexOf("http://") == 0);
    }

    /**
     * post一个方法等待mWebView的UI修改完成，要在mWebView上执行JavaScript
     */
    private void postHandle(Runnable r) {
        // A null runnable is ignored instead of being posted.
        if (r != null) {
            mWebView.post(r);
        }
    }
}
