/*
 * Downloads one file for a given language, chapter and section into the app's external cache
 * directory, shows a progress dialog that cannot be cancelled while it works, and reports success
 * through CallBack. execute takes two strings, a type key and a file name. The local name is the
 * language, the app's dash string and that file name, and a file that already exists under that
 * name counts as downloaded. doInBackground asks SQLHelper.getUrl for the address, copies the
 * stream into the file and returns the local name; onPostExecute calls onComplete only if that
 * file exists by then. Each failure path dismisses the dialog and shows an error message.
 */
package ted.android.bibleread.tool;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import ted.android.bibleread.R;

public class DownloadTask extends AsyncTask<String, Void, String> {
    /**
     * A weak reference does not keep the Activity reachable once it is gone, so each use calls
     * get() again.
     */
    private WeakReference<Context> weakContext;
    private String language;
    private int chapter, section;
    private ProgressDialog dialog;
    private CallBack callBack;

    public DownloadTask(Context context, String language, int chapter, int section, CallBack callBack) {
        this.weakContext = new WeakReference<>(context);
        this.language = language;
        this.chapter = chapter;
        this.section = section;
        this.callBack = callBack;
    }

    @Override
    protected void onPreExecute() {
        dialog = new ProgressDialog(weakContext.get());
        // Because it cannot be cancelled, the dialog stays up until a failure branch in
        // doInBackground or onPostExecute dismisses it.
        dialog.setCancelable(false);
        dialog.setTitle(weakContext.get().getString(R.string.downloading));
        dialog.setMessage(weakContext.get().getString(R.string.wait));
        dialog.show();
    }


    @Override
    protected String doInBackground(String... strings) {
        String type = strings[0];
        String url_file_name = strings[1];
        URL url = null;
        // For language "en" and name "1.html" the file is "en", then the dash string, then
        // "1.html"; onPostExecute rebuilds the same path from the returned name.
        File file = new File(weakContext.get().getExternalCacheDir(), language + weakContext.get().getString(R.string.dash) + url_file_name);
        if (!file.exists()) {
            if (MyTool.checkNetwork(weakContext.get())) {
                SQLHelper sqlHelper = new SQLHelper(weakContext.get());
                try {
                    // Each type key maps to the first argument of getUrl: "bookClass" to
                    // "outline", "bookContent" to "generalRead", and "importantFoot" to itself.
                    // Any other key leaves url null and ends in the download_error dialog.
                    switch (type) {
                        case "bookClass":
                            url = new URL(sqlHelper.getUrl("outline", language, chapter, section));
                            break;
                        case "bookContent":
                            url = new URL(sqlHelper.getUrl("generalRead", language, chapter, section));
                            break;
                        case "importantFoot":
                            url = new URL(sqlHelper.getUrl("importantFoot", language, chapter, section));
                            break;
                    }
                } catch (MalformedURLException e) {
                    // A malformed stored address also leaves url null, which the else branch below
                    // handles.
                    e.printStackTrace();
                }
                sqlHelper.close();
                Log.w("ted", "url = " + url);
                try {
                    if (url != null) {
                        URLConnection connection = url.openConnection();
                        InputStream input = connection.getInputStream();
                        FileOutputStream output = new FileOutputStream(file);
                        int countLength;
                        byte buffer[] = new byte[1024];
                        // read returns -1 at end of stream, which ends the loop; each chunk of up
                        // to 1024 bytes is written out in full.
                        while ((countLength = input.read(buffer)) > 0) {
                            output.write(buffer, 0, countLength);
                            output.flush();
                        }
                        input.close();
                        output.close();
                    } else {
                        MyTool.showDialog(weakContext.get(), weakContext.get().getString(R.string.download_error), "");
                        if (dialog != null && dialog.isShowing()) dialog.dismiss();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // The partial file is removed because a file's existence is the only test for
                    // a finished download, both at the start of the next run and in onPostExecute.
                    file.delete();
                    MyTool.showDialog(weakContext.get(), weakContext.get().getString(R.string.download_error), "");
                    if (dialog != null && dialog.isShowing()) dialog.dismiss();
                }
            } else {
                MyTool.showDialog(weakContext.get(), weakContext.get().getString(R.string.download_no_internet), "");
                if (dialog != null && dialog.isShowing()) dialog.dismiss();
            }
        }

        return language + weakContext.get().getString(R.string.dash) + url_file_name;
    }

    @Override
    protected void onPostExecute(String s) {
        // After a failed download no file exists, so onComplete is skipped; the failure branch has
        // already dismissed the dialog.
        if (new File(weakContext.get().getExternalCacheDir(), s).exists()) {
            if (dialog != null && dialog.isShowing()) dialog.dismiss();
            if (callBack != null) callBack.onComplete();
        }
    }

    public interface CallBack {
        void onComplete();
    }
}
