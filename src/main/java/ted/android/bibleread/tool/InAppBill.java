/*
 * Wraps the Google Play in-app billing service (API version 3) for one-time "inapp" products and
 * reports results through a CallBack. start binds to the Play Store service and, once it connects,
 * checks billing support. search, search2, buy and consume all use that connected service, so they
 * depend on start having finished connecting; end unbinds it. The query, buy and consume calls
 * each run on a new background thread, so onSearch and onSearch2 are called off the main thread.
 * Exceptions inside those threads are printed and never passed to the callback.
 */
package ted.android.bibleread.tool;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;

import com.android.vending.billing.IInAppBillingService;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.UUID;

public class InAppBill {

    /**
     * Request code the purchase flow is started with, so the hosting activity's onActivityResult
     * can pick out the purchase result.
     */
    public static final int requestCode = 666;
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";

    private static final String DETAILS_LIST = "DETAILS_LIST";
    private static final String BUY_INTENT = "BUY_INTENT";
    private static final String ITEM_ID_LIST = "ITEM_ID_LIST";
    private static final String IN_APP = "inapp";

    private Context context;
    private String packageName;
    private IInAppBillingService mService;
    private ServiceConnection mServiceConn;
    private CallBack callBack;

    /**
     * Receives billing results: onSuccess or onFail reports whether billing is supported, and each
     * search variant has its own result method carrying the product detail strings.
     */
    public interface CallBack {

        void onSuccess();

        void onFail();

        void onSearch(ArrayList<String> skuDetails);

        void onSearch2(ArrayList<String> skuDetails2);
    }

    public InAppBill(Context context, CallBack callBack) {
        this.context = context;
        this.callBack = callBack;
        packageName = context.getPackageName();
    }


    /**
     * [開始]
     */
    public void start() {
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // Response code 0 means in-app billing is supported and goes to onSuccess; any
                // other code goes to onFail, while a thrown exception reaches neither callback.
                mService = IInAppBillingService.Stub.asInterface(service);
                try {
                    if (mService.isBillingSupported(3, packageName, IN_APP) == 0)
                        callBack.onSuccess();
                    else callBack.onFail();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // The explicit package keeps the bind intent aimed at the Play Store app, since newer
        // Android versions reject implicit service intents.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        context.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
    }

    /**
     * [搜尋]
     */
    public void search() {
        // Product IDs are price strings. Starting at 1.99, the first step adds 3 and each later
        // step adds 5, giving 20 IDs: 1.99, 4.99, 9.99, 14.99 and so on up to 94.99. BigDecimal
        // keeps exactly two decimal places, which double addition could lose.
        ArrayList<String> skuList = new ArrayList<>();
        skuList.add(Double.toString(1.99));
        BigDecimal bigDecimal;
        for (int i = 1; i <= 19; i++) {
            if (i == 1) {
                bigDecimal = new BigDecimal(skuList.get(i - 1)).add(new BigDecimal(3));
            } else {
                bigDecimal = new BigDecimal(skuList.get(i - 1)).add(new BigDecimal(5));
            }
            skuList.add(bigDecimal.toString());
        }
        Bundle bundle = new Bundle();
        bundle.putStringArrayList(ITEM_ID_LIST, skuList);
        new Thread(() -> {
            try {
                Bundle skuDetails = mService.getSkuDetails(3, packageName, IN_APP, bundle);
                // Results are delivered only on response code 0; on any other code no callback
                // runs.
                if (skuDetails.getInt(RESPONSE_CODE) == 0) {
                    callBack.onSearch(skuDetails.getStringArrayList(DETAILS_LIST));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }

    public void search2() {
        ArrayList<String> skuList = new ArrayList<>();
        // Queries a single product whose ID is 99.99, reported separately through onSearch2.
        skuList.add(Double.toString(99.99));
        Bundle bundle = new Bundle();
        bundle.putStringArrayList(ITEM_ID_LIST, skuList);
        new Thread(() -> {
            try {
                Bundle skuDetails = mService.getSkuDetails(3, packageName, IN_APP, bundle);
                if (skuDetails.getInt(RESPONSE_CODE) == 0) {
                    callBack.onSearch2(skuDetails.getStringArrayList(DETAILS_LIST));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }

    /**
     * [購買]
     *
     * @param productId 商品ID
     */
    public void buy(String productId) {
        new Thread(() -> {
            try {
                int val = 3;
                // A random UUID is sent as the developer payload, so each purchase request carries
                // a unique value.
                String uudi = UUID.randomUUID().toString();
                Bundle buyBundle = mService.getBuyIntent(val, packageName, productId, IN_APP, uudi);
                if (buyBundle.getInt(RESPONSE_CODE) == 0) {
                    PendingIntent pendingIntent = buyBundle.getParcelable(BUY_INTENT);
                    if (pendingIntent != null) {
                        ((AppCompatActivity) context).startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();

    }

    /**
     * [消耗掉]
     *
     * @param purchaseToken 購買權杖
     */
    public void consume(String purchaseToken) {
        new Thread(() -> {
            try {
                // Consuming by purchase token lets the same in-app product be bought again; the
                // returned code is not checked.
                mService.consumePurchase(3, packageName, purchaseToken);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }

    /**
     * [結束離開介面]
     */
    public void end() {
        // Skips unbinding when start was never called. Clearing both fields lets a later start
        // bind afresh.
        if (mServiceConn != null) {
            context.unbindService(mServiceConn);
        }
        mService = null;
        mServiceConn = null;
    }
}
