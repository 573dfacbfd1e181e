package com.b.a.a.a;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the billing client (a billing service, not rebuilt). Billing is there when the
 * store's billing service is installed. The store answers unpaid: nothing is bought and a purchase
 * ends in the error callback, unless a test's own call to acceptPurchases lets the store accept
 * it; then the purchase is recorded and the handler told. Answers come on the main thread after
 * the call that asked has returned.
 */
public class c {
    private static final String BILLING_SERVICE = "com.android.vending.billing.InAppBillingService.BIND";
    private static final int BILLING_UNAVAILABLE = 3;
    private static final int USER_CANCELED = 1;
    private static boolean storeAccepts = false;

    private final Context context;
    private final SharedPreferences purchases;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private b handler;

    /** The answers of the billing client. */
    public interface b {
        /** A product was bought. */
        void a(String productId, h details);

        void a(int errorCode, Throwable error);

        /** The client is ready. */
        void b();

        /** The purchase history is restored. */
        void e_();
    }

    public c(Context context, String licenseKey, b handler) {
        this.context = context;
        this.handler = handler;
        purchases = context.getSharedPreferences("billing_purchases", Context.MODE_PRIVATE);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (c.this.handler == null) {
                    return;
                }
                if (c.a(c.this.context)) {
                    c.this.handler.b();
                } else {
                    c.this.handler.a(BILLING_UNAVAILABLE, null);
                }
            }
        });
    }

    /** For a test's own call: whether the store accepts later purchases. */
    public static void acceptPurchases(boolean accept) {
        storeAccepts = accept;
    }

    /** Whether the store's billing service is installed. */
    public static boolean a(Context context) {
        Intent intent = new Intent(BILLING_SERVICE).setPackage("com.android.vending");
        return !context.getPackageManager().queryIntentServices(intent, 0).isEmpty();
    }

    /** Whether the product is bought. */
    public boolean a(String productId) {
        return purchases.getBoolean(productId, false);
    }

    /** Whether one-time purchases work. */
    public boolean f() {
        return a(context);
    }

    /** Buys the product; the handler is told how it ended. */
    public boolean a(Activity activity, final String productId) {
        if (!f()) {
            return false;
        }
        final boolean accepted = storeAccepts;
        if (accepted) {
            purchases.edit().putBoolean(productId, true).commit();
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (handler == null) {
                    return;
                }
                if (accepted) {
                    handler.a(productId, new h(productId));
                } else {
                    handler.a(USER_CANCELED, null);
                }
            }
        });
        return true;
    }

    /** Whether the activity result was this client's: it starts no activity, so none is. */
    public boolean a(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /** Releases the client: no more answers. */
    public void c() {
        handler = null;
    }
}
