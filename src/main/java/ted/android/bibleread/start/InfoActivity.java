/*
 * Intro screen that shows slides through NewKanner, with the set chosen by whether MyTool.isPad
 * reports a tablet. Its buttons lead to login or registration. If a user id is already saved,
 * autoLogin skips straight to ReadActivity.
 */
package ted.android.bibleread.start;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;

import ted.android.bibleread.R;
import ted.android.bibleread.read.ReadActivity;
import ted.android.bibleread.tool.MySave;
import ted.android.bibleread.tool.MyTool;
import ted.android.bibleread.tool.NewKanner;

public class InfoActivity extends AppCompatActivity {


    AppCompatActivity This = this;
    NewKanner kanner;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_info);
        kanner = findViewById(R.id.kanner);
        if (MyTool.isPad(This)) {
            kanner.setImagesRes(new int[] {R.mipmap.intro_pad_1, R.mipmap.intro_pad_2, R.mipmap.intro_pad_3, R.mipmap.intro_pad_4});
        } else {
            kanner.setImagesRes(new int[] {R.mipmap.intro_phone_1, R.mipmap.intro_phone_2, R.mipmap.intro_phone_3, R.mipmap.intro_phone_4});
        }
        autoLogin();
    }

    private void autoLogin() {
        // A non-empty saved user id counts as signed in. Finishing keeps this screen out of the
        // back stack, so back from ReadActivity does not return here.
        if (!MySave.getUserId(This).isEmpty()) {
            Intent intent = new Intent(This, ReadActivity.class);
            startActivity(intent);
            This.finish();
        }
    }

    public void login(View view) {
        Intent intent = new Intent(This, LoginActivity.class);
        startActivity(intent);
        This.finish();
    }

    public void register(View view) {
        Intent intent = new Intent(This, RegisterActivity.class);
        startActivity(intent);
        This.finish();
    }



    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            finish();
            // Returns false after finish, so the key is reported as unhandled even though the
            // activity is already closing.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (kanner != null) {
            // Asks kanner to drop its pending callbacks and messages when the screen is destroyed.
            kanner.removeCallbacksAndMessages();
        }
    }
}
