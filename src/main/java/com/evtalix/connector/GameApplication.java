/*
 * Does process-wide setup and holds state shared with GameActivity. At startup it starts a
 * background thread that fetches the game URL from a configured API and stores it in shared
 * preferences under "game_url", where GameActivity's onCreate reads it. The public static flags
 * decide whether GameActivity initialises the SDK and whether the page is told the result.
 */
package com.evtalix.connector;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.evtalix.connector.util.AppPackageInfo;
import com.evtalix.connector.util.FbKeystoreUtil;
import com.evtalix.connector.util.H5GameLog;
import com.evtalix.connector.util.NetworkUtil;
import com.evtalix.connector.util.SharedPreferencesControl;

import org.json.JSONObject;

public class GameApplication extends Application {
	/**
	 * Reset when the URL request starts and set to 0 once a response parses. It is volatile
	 * because the background thread writes it.
	 */
	public static volatile long startTime = System.currentTimeMillis();
	public static boolean isFirstOnPageFinished = true;
	public static boolean isInitSDK = false;
	public static boolean isInitCallback = false;

	@Override
	public void onCreate() {
		super.onCreate();
		AppPackageInfo.init(this);

		H5GameLog.setDebug(1);
		FbKeystoreUtil.getKeyHashes(this);
		requestGameUrl(this);

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}


	private void requestGameUrl(final Context context) {
		final String requestApi  = context.getResources().getString(R.string.game_request_main_url_api);


		// An API value that is empty or not an http(s) URL skips the request entirely.
		if ( !checkLink(requestApi) ) {
			H5GameLog.showLogI("ERROR -> requestApi:" + requestApi);
			return;
		}

		startTime = System.currentTimeMillis();
		new Thread(new Runnable() {
			@Override
			public void run() {
				String response = NetworkUtil.sendGetRequest(requestApi);
				H5GameLog.showLogI("requestGameUrl -> response: " + response);
				try {
					JSONObject jsonObject = new JSONObject(response);
					String gameUrl = jsonObject.getString("azGameUrl");
					if ( checkLink(gameUrl) ) {
						// Only an http(s) URL replaces the stored value. GameActivity reads it
						// once in onCreate, so a value saved later is used on the next activity
						// start.
						SharedPreferencesControl.putString(context, "game_url", gameUrl);
					}
					H5GameLog.showLogI("requestGameUrl -> Load New GameUrl: " + gameUrl);
					startTime = 0;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	private static boolean checkLink(String link) {
		if ( TextUtils.isEmpty(link) ) return false;
		if (link.indexOf("https://") == 0 || link.indexOf("http://") == 0) return true;
		return false;
	}

	public static String getJavascriptPrefix() {
		return "ManFangSDK";
	}
}
