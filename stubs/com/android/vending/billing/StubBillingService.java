// Stand-in for the Play Store's billing service (API 3): lists every SKU it is asked for as a
// product (SKU "1.99" costs US$1.99), hands out a buy intent for StubPurchaseActivity, and
// consumes what was bought. A purchase is unpaid unless a test calls setPaid(true) first.
// Nothing binds it by itself here: a test hands its binder to the bind of
// "com.android.vending.billing.InAppBillingService.BIND".
package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StubBillingService extends Service {
    static boolean paid;
    static List<String> listed;
    /** Purchase tokens of bought items, in the order bought; consumePurchase removes them. */
    public static final List<String> owned = new ArrayList<>();
    /** Purchase tokens consumed, in order. */
    public static final List<String> consumed = new ArrayList<>();

    /** Tests only: the next purchase is paid (true) or left unpaid (false, the default). */
    public static void setPaid(boolean p) {
        paid = p;
    }

    /** Tests only: the SKUs the store lists (none given: none); null lists every SKU asked for. */
    public static void setListed(String... skus) {
        listed = skus == null ? null : Arrays.asList(skus);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new IInAppBillingService.Stub() {
            @Override
            public int isBillingSupported(int apiVersion, String packageName, String type) {
                return apiVersion == 3 && "inapp".equals(type) ? 0 : 3;
            }

            @Override
            public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
                ArrayList<String> details = new ArrayList<>();
                for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
                    if (listed != null && !listed.contains(sku)) continue;
                    try {
                        details.add(new JSONObject().put("productId", sku).put("type", type)
                                .put("price", "US$" + sku).put("price_currency_code", "USD")
                                .put("price_amount_micros", new BigDecimal(sku).movePointRight(6).longValue())
                                .put("title", "奉獻 US$" + sku).put("description", "奉獻US$" + sku).toString());
                    } catch (JSONException e) {
                        throw new IllegalStateException(e);
                    }
                }
                Bundle reply = new Bundle();
                reply.putInt("RESPONSE_CODE", 0);
                reply.putStringArrayList("DETAILS_LIST", details);
                return reply;
            }

            @Override
            public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
                Intent buy = new Intent(StubBillingService.this, StubPurchaseActivity.class)
                        .putExtra("productId", sku).putExtra("packageName", packageName)
                        .putExtra("developerPayload", developerPayload);
                Bundle reply = new Bundle();
                reply.putInt("RESPONSE_CODE", 0);
                reply.putParcelable("BUY_INTENT", PendingIntent.getActivity(StubBillingService.this, 0, buy, PendingIntent.FLAG_UPDATE_CURRENT));
                return reply;
            }

            @Override
            public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
                synchronized (owned) {
                    if (!owned.remove(purchaseToken)) return 8; // ITEM_NOT_OWNED
                    consumed.add(purchaseToken);
                    return 0;
                }
            }
        };
    }
}
