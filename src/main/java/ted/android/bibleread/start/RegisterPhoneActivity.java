/*
 * Handles sign-up by phone. A country picker is filled from the phone_code_39 table, and the name,
 * phone, password and chosen country are posted with an MD5 hash of the joined fields. onCreate
 * wires the notice links, binds the inputs and builds the picker. The picker must exist before
 * country() shows it, and register reads the label the picker wrote into the country view. A true
 * status saves the returned user id and name, with the country part and phone as the saved email,
 * then opens ReadActivity. Back goes to RegisterActivity.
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

public class RegisterPhoneActivity extends AppCompatActivity {

    AppCompatActivity This = this;

    /**
     * These are read on the worker thread started by register.
     */
    EditText name,phone,password;

    TextView country;

    /**
     * Rows from phone_code_39 as string lists. Columns 1 and 2 of each row make the picker label.
     */
    ArrayList<ArrayList<String>> getCountryCode = new ArrayList<>();

    /**
     * Built once in setPickerView and reused each time country() opens it.
     */
    OptionsPickerView picker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_phone);

        //使字串可閱讀
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(getString(R.string.register_notice));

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
        // The spans need register_notice to hold its link words at 11–15 and 16–21, or setSpan
        // throws on a shorter text.
        builder.setSpan(clickableSpan,11,15, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(clickableSpan2,16,21, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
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
        phone = findViewById(R.id.phone);
        password = findViewById(R.id.password);


        country = findViewById(R.id.country);
        // Keeps a long picker label on one line in the country field.
        country.setSingleLine(true);

        // The picker must be ready before the country view can be tapped.
        setPickerView();

    }

    //註冊
    public void register(View view){
        // The country view holds a picker label, column 1 plus the blank string plus column 2. An
        // untouched view gives an empty ct.
        String ct = country.getText().toString();
        // Keeps the text after the first character of the blank separator. With a one-character
        // blank, label "A"+blank+"B" becomes "B". If no blank is found, indexOf returns -1 and the
        // whole text is kept.
        if(!ct.isEmpty())ct = ct.substring(ct.indexOf(getString(R.string.blank))+1);

        HashMap<String,String> data = new HashMap<String, String>();
        data.put("country",ct);
        data.put("name",name.getText().toString());
        data.put("note_user","phone");
        data.put("phone",phone.getText().toString());
        data.put("pwd_phone",password.getText().toString());
        // The hash joins country, name, the word phone, phone and password with "##". For example,
        // "886##Ann##phone##912##pw".
        data.put("_auth", MyTool.MD5(ct + "##" + name.getText() + "##phone##" + phone.getText() + "##" + password.getText()));
        // ct was reassigned above, so the lambda needs this effectively final copy.
        String finalCt = ct;
        Thread thread = new Thread(()-> {
            try {
                JSONObject jb = new JSONObject(MyTool.post(Config.regUser,data));
                if(jb.getBoolean("status")){
                    // The event label differs from the email screen only in its last argument.
                    MyTool.sendEvent(This,getString(R.string.register)+getString(R.string.login),getString(R.string.register),getString(R.string.phone_register));
                    MySave.setLoginType(This,0);
                    MySave.setUserId(This,jb.getJSONObject("data").getString("user_id"));
                    MySave.setName(This,jb.getJSONObject("data").getString("name"));
                    // For phone users the saved email is the country part followed directly by the
                    // number, with no separator.
                    MySave.setEmail(This, finalCt +phone.getText().toString());
                    startActivity(new Intent(This, ReadActivity.class));
                    This.finish();
                }else{
                    // On a false status the dialog shows the server's msg text. A reply that is
                    // not JSON, or lacks a needed key, reaches the catch below.
                    MyTool.showDialog(This,getString(R.string.error),jb.getString("msg"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                MyTool.showDialog(This,getString(R.string.error),"");
            }
        });
        thread.start();
    }

    //設定國碼選擇器頁面資訊
    private void setPickerView() {
        // The helper is closed as soon as the rows are copied out. Only the list is kept.
        SQLHelper sql = new SQLHelper(This);
        getCountryCode = sql.getData("phone_code_39");
        sql.close();

        final ArrayList<String> options1Item = new ArrayList<>();

        for(int i = 0;i < getCountryCode.size();i++){
            // Label order matches row order, so the index the picker returns also indexes
            // getCountryCode.
            options1Item.add(getCountryCode.get(i).get(1) + getString(R.string.blank) + getCountryCode.get(i).get(2));
        }

        // Only the first-level index is used. The second and third levels are ignored, since a
        // single list is set below.
        picker = new OptionsPickerView.Builder(This, (options1, op2, op3, v) -> {
            //返回的分別是三個級別的選中位置
            country.setText(options1Item.get(options1));
        }).build();

        picker.setPicker(options1Item);

    }

    //國碼選擇頁面
    public void country(View view){
        // Hiding the keyboard first keeps it from covering the picker.
        MyTool.hideKeyBoard(This);
        picker.show();
    }

    //返回
    public void last(View view){
        startActivity(new Intent(This, RegisterActivity.class));
        This.finish();
    }

    //監聽返回鍵
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event is taken over. Held-key repeats go to the default handler.
        if(keyCode == KeyEvent.KEYCODE_BACK			//如果是判定是否按下返回鍵且重覆動作為0
                        && event.getRepeatCount() == 0){
            startActivity(new Intent(This, RegisterActivity.class));
            This.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
