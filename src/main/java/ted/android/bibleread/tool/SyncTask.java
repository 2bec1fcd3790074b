/*
 * Sends a POST request off the main thread and reports the outcome to a CallBack on the main
 * thread. doInBackground folds each outcome into one string: "network", "fail" or the response
 * JSON text. onPostExecute decodes that string into one callback call.
 */
package ted.android.bibleread.tool;

import android.content.Context;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SyncTask extends AsyncTask<Void, Void, String> {

    private String url;
    private HashMap<String, String> hashMap;
    private CallBack callBack;
    /**
     * Held weakly so a pending task does not keep its Context alive; get() returns null once that
     * Context is collected.
     */
    private WeakReference<Context> weakContext;

    public SyncTask(Context context, String url, HashMap<String, String> hashMap, CallBack callBack) {
        weakContext = new WeakReference<>(context);
        this.url = url;
        this.hashMap = hashMap;
        this.callBack = callBack;
    }

    @Override
    protected String doInBackground(Void... params) {
        if (MyTool.checkNetwork(weakContext.get())) {
            try {
                JSONObject jsonObject = new JSONObject(MyTool.post(url, hashMap));
                // A missing "status" key reads as false, so such a response counts as failure.
                if (jsonObject.optBoolean("status")) {
                    return jsonObject.toString();
                } else {
                    return "fail";
                }
            } catch (JSONException e) {
                return "fail";
            }
        } else {
            return "network";
        }
    }

    @Override
    protected void onPostExecute(String s) {
        switch (s) {
            case "fail":
                callBack.onFail();
                break;
            case "network":
                callBack.onNoNetwork();
                break;
            default:
                try {
                    // Success travels as JSON text because the task has a single String result
                    // type, so it is parsed again here.
                    callBack.onComplete(new JSONObject(s));
                } catch (JSONException e) {
                    callBack.onFail();
                }
                break;
        }
    }

    public interface CallBack {
        void onComplete(JSONObject jsonObject);

        void onFail();

        void onNoNetwork();
    }
}
