/*
 * Signs a user in with a country dialling code, a phone number and a password. setPickerView loads
 * the country list from SQLHelper into a picker, and choosing an entry writes its label into the
 * country field. login takes the code from that label and posts it with the phone and password on
 * a background thread. On a true status it saves the user id, the name, and the code joined to the
 * phone number as the email, then opens ReadActivity; otherwise it shows an error dialog.
 * Navigation and back-key handling match the email login screen.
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

import com.bigkoo.pickerview.OptionsPickerView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import ted.android.bibleread.R;
import ted.android.bibleread.read.ReadActivity;
import ted.android.bibleread.tool.Config;
import ted.android.bibleread.tool.MySave;
import ted.android.bibleread.tool.MyTool;
import ted.android.bibleread.tool.SQLHelper;

public class LoginPhoneActivity extends AppCompatActivity {

    AppCompatActivity This = this;

    EditText phone;
    EditText password;
    TextView country;

    OptionsPickerView pickerView;
    ArrayList<ArrayList<String>> getCountryCode = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_phone);

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();

        spannableStringBuilder.append(getString(R.string.register_notice));

        // These are fixed offsets into register_notice: 11–14 becomes the service link and 16–20
        // the privacy link. If the text is shorter than 21 characters, setSpan throws.
        int begin = 11, end = 15;
        spannableStringBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                LoginPhoneActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Config.serviceWeb)));
            }
        }, begin, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        begin = 16;
        end = 21;
        spannableStringBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                LoginPhoneActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Config.privacyWeb)));
            }
        }, begin, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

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
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        phone = findViewById(R.id.phone);
        password = findViewById(R.id.password);
        country = findViewById(R.id.country);
        // Keeping the country field on one line stops a long picker label from wrapping.
        country.setSingleLine(true);

        // setPickerView must run before the country button can be tapped, because country() calls
        // pickerView.show() without a null check.
        setPickerView();
    }

    public void login(View view){
        String _country = country.getText().toString();
        if(!_country.isEmpty()){
            // Keeps only the text after the first blank separator, so a label "A<blank>B" sends B.
            // If there is no separator, indexOf returns -1 and the +1 makes it 0, so the whole
            // text is kept. An empty field skips this and sends an empty country.
            _country = _country.substring(_country.indexOf(getString(R.string.blank)) + 1);
        }
        HashMap<String, String> post = new HashMap<>();
        post.put("country", _country);
        post.put("phone", phone.getText().toString());
        post.put("pwd_phone", password.getText().toString());
        // The _auth input joins country, phone and password with "##"; for example, code 1, phone
        // 555 and password pw give 1##555##pw.
        post.put("_auth", MyTool.MD5(_country + "##" + phone.getText() + "##" + password.getText()));
        // _country is reassigned above, so the lambda needs an effectively final copy.
        String finalCountry = _country;
        new Thread(() -> {
            try{
                JSONObject json = new JSONObject(MyTool.post(Config.loginUser, post));
                if(json.getBoolean("status")){
                    MyTool.sendEvent(This, getString(R.string.register) + getString(R.string.login), getString(R.string.login), getString(R.string.phone_login));
                    MySave.setLoginType(This, 0);
                    MySave.setUserId(This, json.getJSONObject("data").getString("user_id"));
                    MySave.setName(This, json.getJSONObject("data").getString("name"));
                    // The dialling code and phone number are stored together through setEmail; for
                    // code 1 and phone 555 it stores 1555.
                    MySave.setEmail(This, finalCountry + phone.getText().toString());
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

    /**
     * Fills the picker with one label per row and saves the selected label into the country field.
     */
    private void setPickerView(){
        SQLHelper sqlHelper = new SQLHelper(This);
        // getData returns one list of strings per row of the phone_code_39 table; column 1 and
        // column 2 of each row are used below.
        getCountryCode = sqlHelper.getData("phone_code_39");
        sqlHelper.close();

        ArrayList<String> options1Items = new ArrayList<>();
        for(int i = 0; i < getCountryCode.size(); i++){
            // Each label is column 1, the blank string, then column 2. login keeps what follows
            // the blank, so column 2 is the value sent to the server.
            options1Items.add(getCountryCode.get(i).get(1) + getString(R.string.blank) + getCountryCode.get(i).get(2));
        }

        // Only the first picker level is filled, so just options1 is used, as an index into
        // options1Items.
        pickerView = new OptionsPickerView.Builder(This, (options1, option2, options3, v) ->
                country.setText(options1Items.get(options1))
        ).build();

        pickerView.setPicker(options1Items);
    }

    public void country(View view){
        // The soft keyboard is hidden before the picker is shown.
        MyTool.hideKeyBoard(This);
        pickerView.show();
    }

    public void forget(View view){
        startActivity(new Intent(This, ForgetPhoneActivity.class));
        This.finish();
    }

    public void last(View view){
        startActivity(new Intent(This, LoginActivity.class));
        This.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back returns to LoginActivity instead of the previous screen; held-key repeats go to the
        // default handler.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            startActivity(new Intent(This, LoginActivity.class));
            This.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
