/*
 * Runs the startup splash screen. It waits for permissions, prepares the databases, fonts and ads
 * behind a modal progress dialog, then moves on to InfoActivity after one second. onCreate passes
 * MyTask to MyTool.checkSelfPermission as the follow-up step. onRequestPermissionsResult either
 * starts MyTask or, if anything was denied, shows a dialog that asks again. MyTask runs
 * setDataBase and setFont off the UI thread and hands control to InfoActivity when it completes.
 */
package ted.android.bibleread.start;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.ads.MobileAds;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import ted.android.bibleread.R;
import ted.android.bibleread.tool.FontCache;
import ted.android.bibleread.tool.MyTool;
import ted.android.bibleread.tool.PlanSQL;
import ted.android.bibleread.tool.SQLHelper;

public class MainActivity extends AppCompatActivity {

    AppCompatActivity This = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyTool.setFullScreen(This, R.layout.activity_main);
        MyTool.checkSelfPermission(This, () ->
                new MyTask().execute()
        );
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults){
        // A single denied permission is enough to block startup. An empty result array leaves
        // finish false, so the task starts.
        boolean finish = false;
        for(int i = 0; i < permissions.length; i++){
            if(grantResults[i] == PackageManager.PERMISSION_DENIED)
                finish = true;
        }
        // The isFinishing check stops a dialog from being shown for an activity that is already
        // closing.
        if(finish && !This.isFinishing()){
            new AlertDialog.Builder(This)
                    .setCancelable(false)
                    .setTitle(getResources().getString(R.string.warning))
                    .setMessage(getResources().getString(R.string.check))
                    .setPositiveButton(getResources().getString(R.string.OK), (dialog, which) ->
                            MyTool.checkSelfPermission(This, null)
                    )
                    .show();
        }else
            new MyTask().execute();
    }

    @SuppressLint("StaticFieldLeak")
    private class MyTask extends AsyncTask<Void, Void, Void> {

        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute(){
            progressDialog = new ProgressDialog(This);
            progressDialog.setCancelable(false);
            progressDialog.setTitle(getString(R.string.loading));
            progressDialog.setMessage(getString(R.string.wait));
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Database setup runs before font copying and ad initialisation, and all of it runs
            // before onPostExecute leaves this screen.
            setDataBase();

            setFont(FontCache.thin);
            setFont(FontCache.kaiu);
            setFont(FontCache.thin_black);
            setFont(FontCache.symbols);
            setFont(FontCache.song);
            setFont(FontCache.simple);

            MobileAds.initialize(This, getString(R.string.google_ad_id));

            return null;
        }

        @Override
        protected void onPostExecute(Void result){
            if(progressDialog != null && progressDialog.isShowing()){
                progressDialog.dismiss();
            }

            // Even after the work finishes, the splash stays up for 1000 ms before InfoActivity
            // starts and this activity finishes.
            new Handler().postDelayed(() -> {
                startActivity(new Intent(This, InfoActivity.class));
                MainActivity.this.finish();
            }, 1000);
        }
    }

    /**
     * Each helper is opened and closed at once, so any setup its constructor does happens here,
     * behind the progress dialog.
     */
    private void setDataBase(){
        SQLHelper sqlHelper = new SQLHelper(This);
        sqlHelper.close();
        PlanSQL planSQL = new PlanSQL(This);
        planSQL.close();
    }

    // Copies a font from the assets to external storage once
    private void setFont(String fontName){
        File file = new File(getExternalFilesDir(null), fontName);
        // An existing file is never overwritten, so a font is copied only on the first run, or
        // after an earlier copy failed.
        if(!file.exists()) {
            // The output file is opened before the asset. If the asset fails to open, an empty
            // file has already been created, and the catch below removes it.
            try (FileOutputStream fos = new FileOutputStream(file);
                 InputStream myInput = getAssets().open(fontName)) {
                byte[] buffer = new byte[1024];
                int length;
                // read returns -1 at the end of the asset, which stops the loop; each pass writes
                // up to 1024 bytes.
                while ((length = myInput.read(buffer)) > 0) {
                    fos.write(buffer, 0, length);
                }
            } catch (IOException e) {
                e.printStackTrace();
                // Removing a partly written file means the exists check lets the next launch try
                // the copy again.
                file.delete();
            }
        }
    }
}
