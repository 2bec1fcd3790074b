/*
 * Shows an info page whose title and body come from the launching intent's extras, with one extra
 * flag deciding whether the logo group and the two closing lines appear. onCreate applies the
 * theme, inflates the layout and binds the views through init. It then fills the views from the
 * extras and builds a version line from the installed package's versionName. The screen closes
 * only through left or the back key, and both call finish.
 */
package ted.android.bibleread.setting;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.constraint.Group;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import ted.android.bibleread.R;
import ted.android.bibleread.tool.MyTool;

public class AboutActivity extends AppCompatActivity {


    AppCompatActivity This = this;
    Group group;
    AppCompatImageView imageView;
    TextView title;
    TextView version;
    TextView content;
    TextView end1;
    TextView end2;


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so an orientation setting changed on another screen takes effect
        // when the user returns here.
        MyTool.changeOrientation(This);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme has to be set before setContentView, or the inflated views keep the previous
        // theme.
        setTheme(MyTool.changeStyle(This,"main"));
        setContentView(R.layout.activity_about);

        // Must run before the extras are read, because the visibility and text calls below need
        // the bound views.
        init();

        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            // getBoolean returns false when the key is absent, so an intent without isAbout hides
            // the group and both end lines.
            if (bundle.getBoolean("isAbout")) {
                group.setVisibility(View.VISIBLE);
                end1.setVisibility(View.VISIBLE);
                end2.setVisibility(View.VISIBLE);
            } else {
                group.setVisibility(View.GONE);
                end1.setVisibility(View.GONE);
                end2.setVisibility(View.GONE);
            }
            title.setText(bundle.getString("title"));
            content.setText(bundle.getString("content"));
        }

        try {
            PackageManager packageManager = getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            String versionName = packageInfo.versionName;
            SpannableStringBuilder ssb = new SpannableStringBuilder(getString(R.string.version,versionName));
            // Enlarges the text from its start through the end of the word Android, since 7 is
            // that word's length. For the text X Android 1.2, indexOf gives 2, so the span covers
            // 0 to 9. If the word is missing, indexOf gives -1 and only the first six characters
            // grow.
            ssb.setSpan(new RelativeSizeSpan(1.25f), 0, ssb.toString().indexOf("Android") + 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            version.setText(ssb);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void init() {
        group = findViewById(R.id.group);
        imageView = findViewById(R.id.imageView);
        title = findViewById(R.id.title);
        version = findViewById(R.id.version);
        content = findViewById(R.id.content);
        end1 = findViewById(R.id.end1);
        end2 = findViewById(R.id.end2);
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
        // Only the first press is handled here; repeats from a held key fall through to the
        // default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            This.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
