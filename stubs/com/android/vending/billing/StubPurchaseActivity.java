// Stand-in for the Play Store's purchase screen that a buy intent opens: it answers at once.
// Unpaid (the default): RESULT_CANCELED with RESPONSE_CODE 1 (user cancelled). Paid, once after a
// test's StubBillingService.setPaid(true): RESULT_OK with RESPONSE_CODE 0 and INAPP_PURCHASE_DATA
// (productId, developerPayload, purchaseToken), the item then owned until consumed.
package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class StubPurchaseActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent buy = getIntent();
        if (StubBillingService.paid) {
            StubBillingService.paid = false;
            String token = UUID.randomUUID().toString();
            try {
                String data = new JSONObject().put("packageName", buy.getStringExtra("packageName"))
                        .put("productId", buy.getStringExtra("productId")).put("purchaseState", 0)
                        .put("developerPayload", buy.getStringExtra("developerPayload"))
                        .put("purchaseToken", token).toString();
                synchronized (StubBillingService.owned) {
                    StubBillingService.owned.add(token);
                }
                setResult(RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", data));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        } else {
            setResult(RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 1));
        }
        finish();
    }
}
