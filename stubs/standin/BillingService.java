package standin;

import android.util.Log;

/**
 * Stand-in for the billing services (Google Play and the other payment): it charges nothing and
 * answers unpaid, unless a test has called answerPaid, after which it answers paid with the
 * purchase data and signature given there.
 */
public class BillingService {
    private static String purchaseData;
    private static String signature;

    public interface Listener {
        void onPaid(String purchaseData, String signature);

        void onUnpaid();
    }

    /**
     * For tests only: later purchases answer paid with this data; null answers unpaid again.
     */
    public static synchronized void answerPaid(String data, String sign) {
        purchaseData = data;
        signature = sign;
    }

    /**
     * Answers at once on the caller's thread; Google Play Billing reports purchases later, through
     * its listener.
     */
    public static synchronized void purchase(String orderNo, Listener listener) {
        Log.i("BillingService", "purchase of order " + orderNo + (purchaseData == null ? ": unpaid" : ": paid"));
        if (purchaseData == null) {
            listener.onUnpaid();
        } else {
            listener.onPaid(purchaseData, signature);
        }
    }
}
