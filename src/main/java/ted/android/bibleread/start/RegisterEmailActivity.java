/*
 * Handles sign-up by email. The screen collects a name, an email and a password, then posts them
 * to the registration endpoint on a background thread, along with an MD5 hash of the joined
 * fields. On a true status it saves the returned user id and name and the typed email, then opens
 * ReadActivity. onCreate must run first, because it binds the three input fields that register
 * reads. The back arrow and the hardware back key both return to RegisterActivity and close this
 * screen.
 */
package ted.android.bibleread.start;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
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

public class RegisterEmailActivity extends AppCompatActivity {

    /**
     * Inside the anonymous ClickableSpan classes a bare this means the span, so the activity is
     * reached through this alias.
     */
    AppCompatActivity This = this;

    EditText name,email,password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_email);

        //使字串可閱讀
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(getString(R.string.register_notice));

        // Each span hands its page address to whatever app answers ACTION_VIEW for it.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Config.serviceWeb)));
            }
        };

        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Config.privacyWeb)));
            }
        };

        // The offsets are fixed character positions, so register_notice must have its two link
        // words at 11–15 and 16–21. A notice shorter than 21 characters makes setSpan throw.
        builder.setSpan(clickableSpan,11,15, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(clickableSpan2,16,21, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The white color spans cover exactly the same ranges as the click spans, so only the
        // tappable words change color.
        ForegroundColorSpan color = new ForegroundColorSpan(ContextCompat.getColor(This, R.color.white));
        builder.setSpan(color,11,15, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan color2 = new ForegroundColorSpan(ContextCompat.getColor(This, R.color.white));
        builder.setSpan(color2,16,21, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView notice = findViewById(R.id.textView);
        notice.setText(builder);
        // 若要使內容文字可點選
        notice.setMovementMethod(LinkMovementMethod.getInstance());

        //取得物件
        name = findViewById(R.id.name);
        email = findViewById(R.id.email);
        password = findViewById(R.id.password);
    }

    //註冊
    public void register(View view){
        // The server gets each field separately, plus note_user marking this as the email path.
        HashMap<String,String> data = new HashMap<String, String>();
        data.put("email",email.getText().toString());
        data.put("name",name.getText().toString());
        data.put("note_user","email");
        data.put("pwd_email",password.getText().toString());
        // The hash input joins the fields in a fixed order with "##". For email a@b, name Ann and
        // password pw it hashes "a@b##Ann##email##pw".
        data.put("_auth", MyTool.MD5(email.getText() + "##" + name.getText() + "##email##" + password.getText()));

        // The post blocks while it waits for the reply, so it runs on its own thread rather than
        // the UI thread.
        Thread thread = new Thread(()-> {
            try {
                JSONObject jb = new JSONObject(MyTool.post(Config.regUser,data));
                // Only a reply whose status is true counts as a completed sign-up. It must also
                // carry data.user_id and data.name.
                if(jb.getBoolean("status")){
                    MyTool.sendEvent(This,getString(R.string.register)+getString(R.string.login),getString(R.string.register),getString(R.string.email_register));
                    // Both sign-up screens store login type 0.
                    MySave.setLoginType(This,0);
                    MySave.setUserId(This,jb.getJSONObject("data").getString("user_id"));
                    MySave.setName(This,jb.getJSONObject("data").getString("name"));
                    // The saved email is the typed text, not a value from the reply.
                    MySave.setEmail(This,email.getText().toString());
                    startActivity(new Intent(This, ReadActivity.class));
                    // Finishing here keeps back navigation from ReadActivity from landing on the
                    // filled-in form.
                    This.finish();
                }else{
                    // On a false status the dialog shows the server's msg text.
                    MyTool.showDialog(This,getString(R.string.error),jb.getString("msg"));
                }
            } catch (JSONException e) {
                // A reply that is not JSON, or that lacks status, data or msg, ends here with the
                // error dialog.
                e.printStackTrace();
                MyTool.showDialog(This,getString(R.string.error),"");
            }
        });
        thread.start();
    }

    //返回
    public void last(View view){
        startActivity(new Intent(This, RegisterActivity.class));
        This.finish();
    }

    //監聽返回鍵
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first event of a back press is taken over. Repeats from a held key fall through
        // to the default handling.
        if(keyCode == KeyEvent.KEYCODE_BACK			//如果是判定是否按下返回鍵且重覆動作為0
                        && event.getRepeatCount() == 0){
            startActivity(new Intent(This, RegisterActivity.class));
            This.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
