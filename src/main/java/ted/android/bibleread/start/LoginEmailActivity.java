/*
 * Signs a user in with an email address and password. onCreate builds the terms notice with two
 * tappable links and binds the two input fields. login posts the credentials on a background
 * thread and reads the JSON reply. When its status is true, it saves the returned user id and name
 * and the typed email through MySave, then opens ReadActivity. A false status shows the reply's
 * msg in an error dialog, and a JSONException shows one with an empty message; forget, last and
 * the back key each start another activity and finish this one.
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
import ted.android.bibleread.read.ReadActivity;
import ted.android.bibleread.tool.Config;
import ted.android.bibleread.tool.MySave;
import ted.android.bibleread.tool.MyTool;

public class LoginEmailActivity extends AppCompatActivity {

    AppCompatActivity This = this;

    EditText email;
    EditText password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_email);

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();

        spannableStringBuilder.append(getString(R.string.register_notice));

        // These are fixed character offsets into the register_notice text, so every translation of
        // that string must put the link words at the same positions. If the text is shorter than
        // 21 characters, setSpan throws IndexOutOfBoundsException.
        int begin = 11, end = 15;
        spannableStringBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                LoginEmailActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Config.serviceWeb)));
            }
        }, begin, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Because the end is exclusive, the second link covers characters 16 to 20 and the first
        // covers 11 to 14; one character between them stays plain.
        begin = 16;
        end = 21;
        spannableStringBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                LoginEmailActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Config.privacyWeb)));
            }
        }, begin, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The colour spans reuse the same two ranges so that exactly the clickable words are drawn
        // in white.
        begin = 11;
        end = 15;
        spannableStringBuilder.setSpan(
                new ForegroundColorSpan(
                        ContextCompat.getColor(
                                This,
                                R.color.white
                        )
                ), begin, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );

        begin = 16;
        end = 21;
        spannableStringBuilder.setSpan(
                new ForegroundColorSpan(
                        ContextCompat.getColor(
                                This,
                                R.color.white
                        )
                ), begin, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );

        TextView textView = findViewById(R.id.textView);
        textView.setText(spannableStringBuilder);
        // Without LinkMovementMethod the TextView does not pass taps on to the ClickableSpans, so
        // the links would not open.
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        email = findViewById(R.id.email);
        password = findViewById(R.id.password);
    }

    public void login(View view){
        HashMap<String, String> post = new HashMap<>();
        post.put("email", email.getText().toString());
        post.put("pwd_email", password.getText().toString());
        // _auth is MyTool.MD5 over the email, "##" and the password in that order; for example,
        // a@b and pw give the input a@b##pw.
        post.put("_auth", MyTool.MD5(email.getText() + "##" + password.getText()));
        // MyTool.post runs on this new thread rather than the UI thread, and its string result is
        // parsed directly as a JSONObject.
        new Thread(() -> {
            try{
                JSONObject json = new JSONObject(MyTool.post(Config.loginUser, post));
                if(json.getBoolean("status")){
                    MyTool.sendEvent(This, getString(R.string.register) + getString(R.string.login), getString(R.string.login), getString(R.string.email_login));
                    // Both login screens save type 0. RegisterActivity saves 1 after Google
                    // sign-in and 2 after Facebook.
                    MySave.setLoginType(This, 0);
                    MySave.setUserId(This, json.getJSONObject("data").getString("user_id"));
                    MySave.setName(This, json.getJSONObject("data").getString("name"));
                    // The stored email comes from the input field, not from the server reply.
                    MySave.setEmail(This, email.getText().toString());
                    startActivity(new Intent(This, ReadActivity.class));
                    This.finish();
                }else
                    MyTool.showDialog(This, getString(R.string.error), json.getString("msg"));
            }catch (JSONException e){
                e.printStackTrace();
                MyTool.showDialog(This, getString(R.string.error), "");
            }
        }).start();
    }

    public void forget(View view){
        startActivity(new Intent(This, ForgetEmailActivity.class));
        This.finish();
    }

    public void last(View view){
        startActivity(new Intent(This, LoginActivity.class));
        This.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event is taken over; repeats from a held key fall through to the
        // default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            startActivity(new Intent(This, LoginActivity.class));
            This.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
