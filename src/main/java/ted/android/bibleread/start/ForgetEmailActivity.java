/*
 * Asks the server to send password help to a typed email address. onCreate turns the notice string
 * into text with two tappable, white ranges that open the service and privacy pages. send posts
 * the address with an MD5 check value from a worker thread. On a success reply it shows a toast
 * and moves to LoginActivity; on a failure it shows the server's msg. Both the back arrow and the
 * back key go to LoginEmailActivity instead of simply closing.
 */
package ted.android.bibleread.start;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import ted.android.bibleread.R;
import ted.android.bibleread.tool.Config;
import ted.android.bibleread.tool.MyTool;

public class ForgetEmailActivity extends AppCompatActivity {


    AppCompatActivity This = this;
    EditText email;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_forget_email);

        SpannableStringBuilder style= new SpannableStringBuilder();
        style.append(getString(R.string.register_notice));
        // The ranges 11 to 15 and 16 to 21 are fixed character offsets into register_notice, so
        // they land on the right words only while that text keeps its layout. The string must also
        // be at least 21 characters long, or setSpan throws.
        style.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View v) {
                Uri uri = Uri.parse(Config.serviceWeb);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }

        }, 11, 15, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View v) {
                Uri uri = Uri.parse(Config.privacyWeb);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        }, 16, 21, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The colour spans reuse the click ranges so the tappable words stand out.
        style.setSpan(new ForegroundColorSpan(ContextCompat.getColor(This, R.color.white)), 11, 15, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(new ForegroundColorSpan(ContextCompat.getColor(This, R.color.white)), 16, 21, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView textView = findViewById(R.id.textView);
        textView.setText(style);
        // Without LinkMovementMethod the ClickableSpans would not receive taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        email = findViewById(R.id.email);
    }

    public void send(View view) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("email", email.getText().toString());
        // The check value is the MD5 of the address alone, with no separator, unlike the forms
        // that send several fields.
        hashMap.put("_auth", MyTool.MD5(email.getText().toString()));
        new Thread(() -> {
            try {
                String result = MyTool.post(Config.ansPwd, hashMap);
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.getBoolean("status")) {
                    MyTool.showToast(This, getString(R.string.already_send_email));
                    Intent intent = new Intent(This, LoginActivity.class);
                    startActivity(intent);
                    // Finishing after opening the general login screen keeps this screen out of
                    // the back stack.
                    This.finish();
                } else {
                    MyTool.showDialog(This, getString(R.string.error), jsonObject.getString("msg"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                MyTool.showDialog(This, getString(R.string.error), "");
            }
        }).start();
    }

    public void last(View view) {
        Intent intent = new Intent(This, LoginEmailActivity.class);
        startActivity(intent);
        This.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        // The first back press goes to the email login screen; repeats from a held key fall
        // through.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            Intent intent = new Intent(This, LoginEmailActivity.class);
            startActivity(intent);
            This.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
