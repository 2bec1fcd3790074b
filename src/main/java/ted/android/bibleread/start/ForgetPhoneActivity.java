/*
 * Requests password help by phone. The user picks a country from a list read out of the local
 * database, types a phone number and a note, and send posts them with an MD5 check value from a
 * worker thread. setPickerView builds the display list and the picker once, in onCreate; country
 * only shows the picker. The picker's selection callback writes the chosen entry into the country
 * view, and send later extracts the part after the blank. The linked notice text, success
 * navigation and back handling follow the email variant, but lead to LoginPhoneActivity.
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
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import ted.android.bibleread.R;
import ted.android.bibleread.tool.Config;
import ted.android.bibleread.tool.MyTool;
import ted.android.bibleread.tool.SQLHelper;

public class ForgetPhoneActivity extends AppCompatActivity {


    AppCompatActivity This = this;
    EditText phone;
    EditText comment;
    TextView country;

    /**
     * Holds the rows returned by SQLHelper.getData. Only indexes 1 and 2 of each row are read, so
     * every row needs at least three columns.
     */
    ArrayList<ArrayList<String>> getCountryCode = new ArrayList<>(); // 國碼
    OptionsPickerView picker; // 國碼選擇器


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_forget_phone);

        SpannableStringBuilder style= new SpannableStringBuilder();
        style.append(getString(R.string.register_notice));
        // Uses the same fixed offsets into register_notice as the other start screens, so all of
        // them must change together if that text changes.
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
        style.setSpan(new ForegroundColorSpan(ContextCompat.getColor(This, R.color.white)), 11, 15, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(new ForegroundColorSpan(ContextCompat.getColor(This, R.color.white)), 16, 21, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView textView = findViewById(R.id.textView);
        textView.setText(style);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        phone = findViewById(R.id.phone);
        comment = findViewById(R.id.comment);
        country = findViewById(R.id.country);
        country.setSingleLine(true);
        setPickerView();
    }

    public void send(View view) {
        String countryString = country.getText().toString();
        // An empty country view is sent as an empty string.
        if (!countryString.isEmpty()) {
            // Keeps only the text after the first blank, so an entry built as A, blank, B sends B.
            // The +1 skips exactly one character, which assumes the blank string is one character
            // long. If no blank is found, indexOf gives -1 and the whole text is sent.
            countryString = country.getText().toString().substring(country.getText().toString().indexOf(getString(R.string.blank)) + 1);
        }
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("country", countryString);
        hashMap.put("memo", comment.getText().toString());
        hashMap.put("phone", phone.getText().toString());
        // _auth is the MD5 of country##memo##phone, in that order, built from the same values
        // placed in the map.
        hashMap.put("_auth", MyTool.MD5(countryString +"##" + comment.getText() +"##" + phone.getText()));
        new Thread(() -> {
            try {
                // The request and parsing run off the UI thread. A malformed reply, or one missing
                // status or msg, falls into the catch and shows a generic error.
                String result = MyTool.post(Config.askPwd, hashMap);
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.getBoolean("status")) {
                    MyTool.showToast(This, getString(R.string.already_send_phone));
                    Intent intent = new Intent(This, LoginActivity.class);
                    startActivity(intent);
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

    private void setPickerView() {
        SQLHelper sqlHelper = new SQLHelper(This);
        getCountryCode = sqlHelper.getData("phone_code_39");
        // The helper can be closed right away because the rows are already held in getCountryCode.
        sqlHelper.close();
        final List<String> countryList = new ArrayList<>();
        for (int i = 0;i < getCountryCode.size(); i++) {
            // Each entry is column 1, then the blank string, then column 2, which is the format
            // send splits on.
            countryList.add(getCountryCode.get(i).get(1) + getString(R.string.blank) +  getCountryCode.get(i).get(2));
        }

        // options1 indexes countryList, whose order matches getCountryCode, and the full entry
        // text is written into the country view.
        picker = new OptionsPickerView.Builder(This, (options1, option2, options3, v) -> country.setText(countryList.get(options1))).build();
        picker.setPicker(countryList);
    }

    public void country(View view) {
        // Hides the keyboard first so it does not cover the picker.
        MyTool.hideKeyBoard(This);
        picker.show();
    }

    public void last(View view) {
        Intent intent = new Intent(This, LoginPhoneActivity.class);
        startActivity(intent);
        This.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            // The back key returns to the phone login screen, the same as last.
            Intent intent = new Intent(This, LoginPhoneActivity.class);
            startActivity(intent);
            This.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
