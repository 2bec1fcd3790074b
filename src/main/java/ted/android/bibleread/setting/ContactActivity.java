/*
 * Lets the user send a titled message. send appends the stored name and email to the typed body,
 * adds an MD5 check value, and posts the fields from a worker thread. It then shows the JSON reply
 * in a dialog. The name and email are whatever MySave last stored.
 */
package ted.android.bibleread.setting;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import ted.android.bibleread.R;
import ted.android.bibleread.tool.Config;
import ted.android.bibleread.tool.MySave;
import ted.android.bibleread.tool.MyTool;

public class ContactActivity extends AppCompatActivity {


    AppCompatActivity This = this;
    EditText edit_content;
    EditText edit_title;


    @Override
    protected void onResume() {
        super.onResume();
        MyTool.changeOrientation(This);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTheme(MyTool.changeStyle(This,"main"));
        setContentView(R.layout.activity_contact);

        Log.w("ted", "name = " + MySave.getName(This));
        Log.e("ted", "email = " + MySave.getEmail(This));
        init();

        // Orientation is applied here and again in onResume, so it runs twice on the first start.
        MyTool.changeOrientation(This);
    }

    private void init() {
        edit_title = findViewById(R.id.edit_title);
        edit_content = findViewById(R.id.edit_content);
        // Keeps the title to a single line; the body field keeps its layout settings.
        edit_title.setSingleLine(true);
    }


    public void send(View view) {
        // The memo always ends with two lines holding the saved name and email, even when the
        // typed body is empty.
        String content = edit_content.getText().toString() + "\n" + MySave.getName(This) + "\n" + MySave.getEmail(This);
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("topic", edit_title.getText().toString());
        hashMap.put("memo", content);
        // _auth is the MD5 of the same memo and topic values put in the map, joined as
        // memo##topic, so changing how either value is built means changing this line too.
        hashMap.put("_auth", MyTool.MD5(content +"##" + edit_title.getText()));
        new Thread(() -> {
            try {
                // The request and parsing run off the UI thread. A reply that is not JSON, or that
                // lacks status or msg, lands in the catch and shows a generic error.
                String result = MyTool.post(Config.conUs, hashMap);
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.getBoolean("status")) {
                    MyTool.showDialog(This, getString(R.string.contact_success), "");
                } else {
                    MyTool.showDialog(This, getString(R.string.error), jsonObject.getString("msg"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                MyTool.showDialog(This, getString(R.string.error), "");
            }
        }).start();
    }

    public void left(View view) {
        This.finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            This.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
