/*
 * Computes and logs a key hash for every certificate the app is signed with. Each signature's
 * bytes are digested with SHA-1, and the digest is Base64-encoded without line breaks. The hashes
 * only go out through H5GameLog.showLogI, so nothing appears unless debug logging was switched on
 * first.
 */
package com.evtalix.connector.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import java.security.MessageDigest;

/**
 * 输出签名证书的 key hash（SHA-1, Base64）
 */
public class FbKeystoreUtil {

    public static void getKeyHashes(Context context) {
        try {
            Signature[] signatures = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            if (signatures == null) return;
            for (Signature signature : signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                H5GameLog.showLogI("KeyHash: " + Base64.encodeToString(md.digest(), Base64.NO_WRAP));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
