package standin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import java.util.UUID;

/**
 * Stand-in for the third-party sign-in service: a dialog with an account field, Sign in and
 * Cancel. Signing in hands back the open type, the typed account as the open id and a new access
 * token; Cancel hands back a cancel.
 */
public class SignInService {
    public static final String OPEN_TYPE = "google";

    public interface Listener {
        void onSignedIn(String openType, String openId, String accessToken);

        void onCancel();
    }

    public static void signIn(Activity activity, final Listener listener) {
        final EditText account = new EditText(activity);
        account.setHint("Account");
        new AlertDialog.Builder(activity)
                .setTitle("Sign in")
                .setView(account)
                .setCancelable(false)
                .setPositiveButton("Sign in", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Any typed text, even empty after trimming, becomes the open id; real
                        // Google sign-in returns the account's own id instead.
                        listener.onSignedIn(OPEN_TYPE, account.getText().toString().trim(), UUID.randomUUID().toString());
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onCancel();
                    }
                })
                .show();
    }
}
