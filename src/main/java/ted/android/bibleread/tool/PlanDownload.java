/*
 * Fetches a plan day's audio file on a background thread behind a blocking progress dialog.
 * onPreExecute shows the dialog. doInBackground builds the cache file name from the app language,
 * the plan and its argument, downloads only when the file is missing and the network is up, and
 * returns the name. onPostExecute checks that the file exists before it dismisses the dialog and
 * calls back, so a failed or skipped download never calls back.
 */
package ted.android.bibleread.tool;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;

import ted.android.bibleread.R;

/**
 * DownloadTask for a reading plan day: downloads the day's audio, whose URL SQLHelper.getPlanUrl
 * finds in the planUrl table, into the external cache as language-plan-fileName (the path
 * ScheduleBottomSheet plays), or reuses the file already there, then calls back.
 */
public class PlanDownload extends AsyncTask<String, Void, String> {
    /**
     * Held weakly so the running task does not keep the screen alive.
     */
    private WeakReference<Context> weakContext;
    private int plan, type, day;
    private ProgressDialog dialog;
    private CallBack callBack;

    /**
     * type is 2 for the Old Testament and 1 for the New; day starts at 1.
     */
    public PlanDownload(Context context, int plan, int type, int day, CallBack callBack) {
        this.weakContext = new WeakReference<>(context);
        this.plan = plan;
        this.type = type;
        this.day = day;
        this.callBack = callBack;
    }

    @Override
    protected void onPreExecute() {
        dialog = new ProgressDialog(weakContext.get());
        // Not cancelable: the user waits until the file is ready or an error closes the dialog.
        dialog.setCancelable(false);
        dialog.setTitle(weakContext.get().getString(R.string.downloading));
        dialog.setMessage(weakContext.get().getString(R.string.wait));
        dialog.show();
    }

    @Override
    protected String doInBackground(String... strings) {
        Context context = weakContext.get();
        // A selected book below 4 picks the Chinese URL language; any other picks the English one.
        String language = context.getString(MySave.getSelectBook(context) < 4 ? R.string.url_language_zho : R.string.url_language_eng);
        // For plan 2 and argument f, the name is the language, a dash, 2, a dash, then f;
        // strings[0] is required.
        String name = language + context.getString(R.string.dash) + plan + context.getString(R.string.dash) + strings[0];
        File file = new File(context.getExternalCacheDir(), name);
        // A cached file is reused without touching the network.
        if (!file.exists()) {
            if (MyTool.checkNetwork(context)) {
                SQLHelper sqlHelper = new SQLHelper(context);
                String url = sqlHelper.getPlanUrl("planUrl", language, plan, type, day);
                sqlHelper.close();
                try {
                    InputStream input = new URL(url).openConnection().getInputStream();
                    FileOutputStream output = new FileOutputStream(file);
                    int countLength;
                    byte buffer[] = new byte[1024];
                    // read returns -1 at the end of the stream, which ends the loop.
                    while ((countLength = input.read(buffer)) > 0) {
                        output.write(buffer, 0, countLength);
                    }
                    input.close();
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    // Deletes the partial file so the next run downloads again instead of reusing
                    // it, and onPostExecute finds nothing.
                    file.delete();
                    MyTool.showDialog(context, context.getString(R.string.download_error), "");
                    if (dialog != null && dialog.isShowing()) dialog.dismiss();
                }
            } else {
                MyTool.showDialog(context, context.getString(R.string.download_no_internet), "");
                if (dialog != null && dialog.isShowing()) dialog.dismiss();
            }
        }
        // Returned even after a failure; the file check in onPostExecute decides the outcome.
        return name;
    }

    @Override
    protected void onPostExecute(String s) {
        // Only an existing file counts as success; on failure the dialog was already closed in
        // doInBackground.
        if (new File(weakContext.get().getExternalCacheDir(), s).exists()) {
            if (dialog != null && dialog.isShowing()) dialog.dismiss();
            if (callBack != null) callBack.onComplete();
        }
    }

    public interface CallBack {
        void onComplete();
    }
}
