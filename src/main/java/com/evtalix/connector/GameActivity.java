/*
 * Hosts the H5 game in a full-screen BrowserView and connects the native SDK to the page's
 * JavaScript. onCreate starts SDK initialisation, builds a black status-bar strip above a weighted
 * browser container, paints a scaled background image into the window and loads the game URL,
 * preferring one that GameApplication cached in shared preferences. SDK callbacks are posted to
 * the browser view, where each becomes a "javascript:" call to a global function whose name is the
 * SDK prefix joined to a callback name. Lifecycle, activity-result and permission events are
 * forwarded to the SDK and the browser view, and touch and focus events keep the system bars
 * hidden.
 */
package com.evtalix.connector;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.evtalix.connector.util.AndroidBug5497Workaround;
import com.evtalix.connector.util.H5GameLog;
import com.evtalix.connector.util.SharedPreferencesControl;
import com.evtalix.connector.webview.BrowserView;
import com.mf.sdk.ManFangSDK;
import com.mf.sdk.bean.UserInfo;
import com.mf.sdk.callback.SDKCallBack;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;

public class GameActivity extends Activity {

    /**
     * loadUrl runs the rest of a string that starts with this prefix as script in the current page
     * instead of navigating.
     */
    private final String HEAD_JAVASCRIPT = "javascript:";
    /**
     * Every script callback name is this prefix joined with no separator, e.g. "ManFangSDK" +
     * "LoginSDKCallbackLoginCancel()" calls ManFangSDKLoginSDKCallbackLoginCancel().
     */
    private final String SDK_PREFIX = GameApplication.getJavascriptPrefix();
    private BrowserView browserView;



    /**
     * Initialises the SDK at most once per process, using GameApplication's static flags as shared
     * state. When a success is already recorded, it only replays the success callback to the page
     * if isInitCallback is set, then clears that flag so the page hears it once.
     */
    public void initSDK() {
        H5GameLog.showLogD(SDK_PREFIX + ".initSDK");
        if (GameApplication.isInitSDK) {
            if ( GameApplication.isInitCallback ) {
                browserView.loadUrl(HEAD_JAVASCRIPT + SDK_PREFIX + "InitSDKCallbackInitFinishedSuccess()");
                GameApplication.isInitCallback = false;
            }
            return;
        }
        // The product code comes from a string resource and is passed to the SDK with this
        // activity and the callback object below.
        String productCode = getResources().getString(R.string.manfangsdk_quick_product_code);
        ManFangSDK.INSTANCE.init(this, productCode, new SDKCallBack() {
            @Override
            public void initFinished(final boolean isSuccess) {
                // Only a success makes later initSDK calls skip initialisation; after a failure
                // the flag stays false and the next call initialises again.
                GameApplication.isInitSDK = isSuccess;
                if ( GameApplication.isInitCallback ) {
                    // Posting runs the script call on the view's UI thread, which loadUrl needs,
                    // whatever thread the SDK calls back on.
                    browserView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (isSuccess) {
                                browserView.loadUrl(HEAD_JAVASCRIPT + SDK_PREFIX + "InitSDKCallbackInitFinishedSuccess()");
                            } else {
                                browserView.loadUrl(HEAD_JAVASCRIPT + SDK_PREFIX + "InitSDKCallbackInitFinishedFail()");
                            }
                            H5GameLog.showLogD(SDK_PREFIX + ".init SDKCallback.InitFinished() -> InitSDKCallbackInitFinished");
                        }
                    });
                } else {
                    // Without isInitCallback the result is only stored and logged, and the page is
                    // not told.
                    H5GameLog.showLogE(SDK_PREFIX + ".init SDKCallback.InitFinished() -> InitSDKCallbackOnInitFinished");
                }
            }

            @Override
            public void loginSuccess(final UserInfo userInfo) {
                browserView.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The payload is serialised and then quoted again, so it arrives as
                            // one JS string literal, e.g. {"uid":"7"} is passed as
                            // "{\"uid\":\"7\"}".
                            JSONObject data = new JSONObject();
                            data.put("login_type", userInfo.getLoginType());
                            data.put("uid", userInfo.getUid());
                            data.put("token", userInfo.getToken());
                            browserView.loadUrl(HEAD_JAVASCRIPT + SDK_PREFIX + "LoginSDKCallbackLoginSuccess(" + JSONObject.quote(data.toString()) + ")");
                        } catch (Exception e) {
                            // Any failure while building the payload reaches the page as a login
                            // failure carrying the exception text.
                            e.printStackTrace();
                            browserView.loadUrl(HEAD_JAVASCRIPT + SDK_PREFIX + "LoginSDKCallbackLoginFailed(" + JSONObject.quote(e.toString()) + ")");
                        }
                    }
                });
            }

            @Override
            public void loginFailed(final String msg) {
                browserView.post(new Runnable() {
                    @Override
                    public void run() {
                        // quote escapes the message so quotes or newlines in it cannot break the
                        // script call.
                        browserView.loadUrl(HEAD_JAVASCRIPT + SDK_PREFIX + "LoginSDKCallbackLoginFailed(" + JSONObject.quote(msg) + ")");
                    }
                });
            }

            @Override
            public void loginCancel() {
                browserView.post(new Runnable() {
                    @Override
                    public void run() {
                        browserView.loadUrl(HEAD_JAVASCRIPT + SDK_PREFIX + "LoginSDKCallbackLoginCancel()");
                    }
                });
            }
        });


    }


    /**
     * Wraps browserView and has weight 1 under the status-bar strip, so it fills all the height
     * that is left.
     */
    public LinearLayout browserContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // SDK initialisation starts before the SDK lifecycle hook runs and before the browser view
        // is built below.
        initSDK();

        ManFangSDK.INSTANCE.onCreate(this);


        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);

        //===========================================
        //Initial Activity NavigationBar Color, Only Android 5.0 or Higher supported
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(this.getResources().getColor(android.R.color.black));
        }
        //===========================================
        //Initial Activity StatusBar Visibility, Hide bottom navigation bar
        View decorView = getWindow().getDecorView();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            decorView.setSystemUiVisibility(8);
        } else {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        //===========================================
        //Initial Activity InputMethod Keyboad
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        //Initial Activity FLAG_KEEP_SCREEN_ON
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //Initial Activity set Background full screen
        getWindow().setBackgroundDrawable(new BitmapDrawable(this.getResources(), makeGameMainBackgroundBitmap()));
        //Initial Activity allow drawing into the display cutout, Only Android 9.0 or Higher supported


        if ( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P ) {
            // Lets content extend into a short-edge display cutout on Android 9 and newer. The
            // changed attributes take effect only when they are set back on the window.
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }


        //Initial Activity Content layout
        LinearLayout contentView = new LinearLayout(this);
        contentView.setOrientation(LinearLayout.VERTICAL);
        contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        //Initial Activity layout StatusBar View
        View statusBarView = new View(this);
        statusBarView.setBackgroundColor(Color.BLACK);
        // The black strip is exactly status-bar tall, the same offset sh that the background
        // bitmap uses to start its image.
        contentView.addView(statusBarView , new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT , getStatusBarHeight(this)));

        //Initial Activity BrowserView View
        browserContainer = new LinearLayout(this);
        browserContainer.setOrientation(LinearLayout.VERTICAL);
        browserView = new BrowserView(this);
        browserContainer.addView(browserView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // WRAP_CONTENT height with weight 1 gives the container all the height left after the
        // strip.
        contentView.addView(browserContainer , new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

        setContentView(contentView);
        // Alpha 0.01 leaves the browser almost transparent, so the window background shows through
        // while the page still lays out and loads.
        browserContainer.setAlpha(0.01f);



        AndroidBug5497Workaround.assistActivity(this);

        // Prefer the game url fetched at startup, fall back to the bundled one
        String gameUrl = SharedPreferencesControl.getString(this, "game_url", "");
        // An empty stored value, as on a first launch before GameApplication's background request
        // has saved anything, falls back to the URL in resources.
        if (TextUtils.isEmpty(gameUrl)) {
            gameUrl = getResources().getString(R.string.game_url);
            H5GameLog.showLogI("GameActivity -> loadUrl : getResources GameUrl : " + gameUrl);
        } else {
            H5GameLog.showLogI("GameActivity -> loadUrl : SharedPreferences GameUrl : " + gameUrl);
        }
        browserView.loadUrl(gameUrl);
        H5GameLog.showLogI("GameActivity -> loadUrl GameUrl : " + gameUrl);
        H5GameLog.Toast(getBaseContext(), "H5 Game Url : " + gameUrl);
    }



    /**
     * Builds a screen-sized black bitmap and draws the raw main_bg image scaled to the full screen
     * width, keeping its aspect ratio, starting just below the status bar. Example: on a 1080x2340
     * screen a 720x1280 image gets iH = 1280*1080/720 = 1920 and is drawn from sh to 1920+sh. Any
     * rows left below stay black, and a taller result is clipped at the bitmap edge.
     */
    private Bitmap makeGameMainBackgroundBitmap() {
        WindowManager wm = (WindowManager)this.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int widthPixels = dm.widthPixels;
        int heightPixels = dm.heightPixels;
        H5GameLog.showLogD("makeGameMainBackgroundDrawable -> widthPixels:" + widthPixels + " heightPixels:" + heightPixels);

        // RGB_565 has no alpha channel and uses two bytes per pixel, half of what ARGB_8888 uses.
        Bitmap resultBitmap = Bitmap.createBitmap(widthPixels, heightPixels, Bitmap.Config.RGB_565);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Canvas canvas = new Canvas(resultBitmap);
        canvas.drawColor(Color.BLACK);

        InputStream is = this.getResources().openRawResource(R.raw.main_bg);
        Bitmap bmp = BitmapFactory.decodeStream(is);
        // The stream is closed once decoding is done, and the decoded bitmap no longer needs it.
        try { is.close(); } catch (IOException e) { e.printStackTrace(); }
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        H5GameLog.showLogD("makeGameMainBackgroundDrawable -> " + R.raw.main_bg + " -> width:" + width + " height:" + height);

        float iW = widthPixels;
        // iW is a float, so the height is scaled without integer truncation.
        float iH = height * iW / width;
        H5GameLog.showLogD("makeGameMainBackgroundDrawable -> iW:" + widthPixels + " iH:" + iH);
        float sh = getStatusBarHeight(this);
        Rect src = new Rect(0 , 0 , width , height);
        RectF dst = new RectF(0 , sh , iW , iH + sh);
        canvas.drawBitmap(bmp, src, dst , paint);

        return resultBitmap;
    }







    /**
     * Uses the same black screen-sized canvas and width-based scaling as
     * makeGameMainBackgroundBitmap. The source rectangle starts topOffset rows down the image, and
     * a draw filter smooths the scaled draw.
     */
    private Bitmap makeGameMainBackgroundBitmap2() {
        WindowManager wm = (WindowManager)this.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int widthPixels = dm.widthPixels;
        int heightPixels = dm.heightPixels;
        H5GameLog.showLogD("makeGameMainBackgroundDrawable -> widthPixels:" + widthPixels + " heightPixels:" + heightPixels);

        Bitmap resultBitmap = Bitmap.createBitmap(widthPixels, heightPixels, Bitmap.Config.RGB_565);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Canvas canvas = new Canvas(resultBitmap);
        // PaintFlagsDrawFilter(0, ...) clears no flags and adds anti-aliasing and bitmap filtering
        // to every draw on this canvas.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        canvas.drawColor(Color.BLACK);

        InputStream is = this.getResources().openRawResource(R.raw.main_bg);
        Bitmap iconBitmap = BitmapFactory.decodeStream(is);
        try { is.close(); } catch (IOException e) { e.printStackTrace(); }
        int iconWidth = iconBitmap.getWidth();
        int iconHeight = iconBitmap.getHeight();
        H5GameLog.showLogD("makeGameMainBackgroundDrawable -> iconWidth:" + iconWidth + " iconHeight:" + iconHeight);
        float sh = getStatusBarHeight(this);
        float scale = (float)widthPixels / iconWidth;
        float scaledHeight = iconHeight * scale;
        // vertical crop offset in source pixels that centers the scaled image on screen
        float topOffset = (scaledHeight - heightPixels) / 2 / scale;
        int left = 0;
        int top = (int) topOffset;
        int right = iconWidth;
        // With a 720x1280 image on a 1080x1800 screen: scale 1.5, scaledHeight 1920, topOffset
        // (1920-1800)/2/1.5 = 40, so src runs from row 40 to row 1320.
        int bottom = (int) (iconHeight + topOffset);

        Rect src = new Rect(left, top, right, bottom);
        RectF dst = new RectF(0, sh , widthPixels, scaledHeight + sh);


        canvas.drawBitmap(iconBitmap, src, dst, paint);

        return resultBitmap;
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Each lifecycle override calls super first and then forwards the event to the SDK with
        // this activity.
        ManFangSDK.INSTANCE.onStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The null check covers browserView before onCreate has assigned it.
        if (browserView != null) {
            browserView.onResume();
        }
        ManFangSDK.INSTANCE.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(browserView != null) {
            browserView.onPause();
        }
        ManFangSDK.INSTANCE.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        ManFangSDK.INSTANCE.onStop(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(browserView != null) {
            browserView.onDestroy();
        }
        ManFangSDK.INSTANCE.onDestroy(this);
        // After the browser and SDK are released, the whole process is killed, so static state
        // such as GameApplication's flags starts fresh on the next launch.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Results from activities are passed to the SDK after the platform's own handling.
        ManFangSDK.INSTANCE.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ManFangSDK.INSTANCE.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Regaining focus, for example after a dialog closes, can bring the bars back, so they are
        // hidden again.
        if (hasFocus) {
            hideSystemUi(getWindow());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        // When goBack returns true the browser has used the back press and nothing else happens.
        // Otherwise the player is asked whether to exit.
        if ( browserView != null && browserView.goBack()) return;
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(R.string.game_name);
        alertDialog.setMessage(R.string.exitgame_tip_text);
        alertDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                GameActivity.this.finish();
                // System.exit after finish ends the process instead of leaving it in the
                // background.
                System.exit(0);
            }
        });
        // Cancel does nothing beyond the dialog's own dismissal.
        alertDialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        alertDialog.create().show();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch re-applies the hide flags before normal dispatch, so bars shown by a swipe
        // are hidden again on the next touch.
        hideSystemUi(getWindow());
        return super.dispatchTouchEvent(ev);
    }

    public void hideSystemUi(Window window) {
        if (window == null) {
            return;
        }
        View decorView = window.getDecorView();
        // KitKat and newer use sticky immersive mode, where a swipe shows the bars only briefly.
        // Older releases add low-profile instead, which dims the remaining bars.
        int flag = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                ? View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                : View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LOW_PROFILE;
        decorView.setSystemUiVisibility(flag);

    }

    /**
     * Looks up the platform's status_bar_height dimension by name and returns 0 when no resource
     * id is found, so the strip and the background offset both become zero.
     */
    public int getStatusBarHeight(Context context) {
        int top = 0;
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");

        if(id > 0) {
            top = context.getResources().getDimensionPixelSize(id);
        }
        return top;
    }

}
