/*
 * Shows a swipeable pager of quoted passages, one page per row passed in through the launching
 * intent's extras. onCreate reads the extras first, then fills getTitle from the selected book's
 * rows, then builds one QuoteFragment per row. The pager adapter hands those prebuilt page objects
 * straight to the container. Leaving the screen by the back key or by left only finishes the
 * activity.
 */
package ted.android.bibleread.read;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import ted.android.bibleread.R;
import ted.android.bibleread.tool.MySave;
import ted.android.bibleread.tool.MyTool;
import ted.android.bibleread.tool.SQLHelper;

public class QuoteActivity extends AppCompatActivity {
    AppCompatActivity activity = this;

    SimplePagerAdapter adapter;
    ViewPager viewPager;
    ArrayList<QuoteFragment> viewList = new ArrayList<>();
    /**
     * Each inner list is one database row; its column 7 supplies the page text. If the intent has
     * no extras, this stays empty and the pager shows no pages.
     */
    ArrayList<ArrayList<String>> allBead = new ArrayList<>();
    int position;
    /**
     * Filled by GetTitle before setViewPager runs, so it is complete by the time the pages are
     * built.
     */
    public ArrayList<String> getTitle = new ArrayList<>();
    String type;
    String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(MyTool.changeStyle(activity, "main"));
        setContentView(R.layout.activity_quote);

        Bundle b = getIntent().getExtras();
        if (b != null) {
            allBead = (ArrayList<ArrayList<String>>) b.getSerializable("allBead");
            position = b.getInt("position");
            type = b.getString("type");
            title = b.getString("title");
        }
        GetTitle();
        setViewPager();
    }

    private void GetTitle() {
        SQLHelper helper = new SQLHelper(activity);
        ArrayList<ArrayList<String>> bookInfo = helper.selectBook();
        // The stored book selection is used as an index into the rows from selectBook, and column
        // 2 of that row is the book name passed to getData.
        String bookName = bookInfo.get(MySave.getSelectBook(activity)).get(2);
        ArrayList<ArrayList<String>> bead = helper.getData(bookName);
        for (ArrayList<String> temp : bead) {
            this.getTitle.add(temp.get(2).replaceAll("\"", ""));
        }
        helper.close();
    }

    private void setViewPager() {
        for (ArrayList<String> bead : allBead) {
            // Double quotes are stripped, so a stored value such as "\"text\"" shows as text.
            String content = bead.get(7).replaceAll("\"", "");
            QuoteFragment quoteFragment = new QuoteFragment(activity, bead, content, type, title);
            viewList.add(quoteFragment);
        }
        adapter = new SimplePagerAdapter();
        viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(adapter);
        // position comes from the extras and defaults to 0, so the pager opens on the first page
        // when no index is given.
        viewPager.setCurrentItem(position);
    }

    public void left(View view) {
        activity.finish();
    }

    /**
     * The pages are created up front in viewList, so instantiateItem only attaches them and
     * destroyItem only detaches them; nothing is rebuilt when the user swipes.
     */
    private class SimplePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return viewList.size();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            container.addView(viewList.get(position));
            return viewList.get(position);
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // Identity match is correct here because each page object is the View that was added
            // to the container.
            return object == view;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MyTool.changeOrientation(activity);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event finishes the activity; repeats from a held key fall through to
        // the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            activity.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
