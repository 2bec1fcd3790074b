/*
 * Shows footnote pages for a list of entries in a ViewPager, starting from the entry at the index
 * passed as page. onCreate reads parallel lists (numbers, footnote values, content strings, marker
 * offsets, footnote texts) from the intent and loads book titles. setViewPager then picks the
 * opened entry plus its nearest neighbours that contain a footnote marker, and turns them into
 * FootNoteFragment views held in viewList, which the inner adapter serves by index. When the user
 * reaches either end of the pager, a delayed post adds the next marked entry on that side, keeping
 * addPage and viewList in the same order.
 */
package ted.android.bibleread.read;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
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

public class FootNoteViewPagerActivity extends AppCompatActivity {
    AppCompatActivity This = this;
    ViewPager viewPager;
    FootNoteViewPagerActivity.SimplePagerAdapter adapter;
    /**
     * Pages in display order; index i here matches index i of addPage, and the adapter reads this
     * list directly.
     */
    ArrayList<FootNoteFragment> viewList = new ArrayList<>();
    /**
     * Parallel lists from the intent: the same index refers to one entry in each, and tempIndex
     * holds the character offsets in tempContent to test for footnote markers.
     */
    ArrayList<String> tempNumber = new ArrayList<>();
    ArrayList<Integer> tempFootnote = new ArrayList<>();
    ArrayList<String> tempContent = new ArrayList<>();
    ArrayList<ArrayList<Integer>> tempIndex = new ArrayList<>();
    /**
     * Copies of only the entries that have at least one marker, filled by setViewPager.
     */
    ArrayList<String> newNumber = new ArrayList<>();
    ArrayList<Integer> newFootnote = new ArrayList<>();
    ArrayList<String> newContent = new ArrayList<>();
    ArrayList<ArrayList<Integer>> newIndex = new ArrayList<>();
    /**
     * Index into the temp lists of the entry to open on.
     */
    int page;
    /**
     * Last selected pager index, used to tell forward moves from backward ones.
     */
    int prev_position;
    /**
     * True when the opened entry has no marked entry before it, so it sits at pager index 0
     * instead of 1.
     */
    boolean isFirst = false;
    /**
     * Sentinel returned by the neighbour searches when no marked entry exists in that direction.
     */
    private int over = 9487;
    /**
     * Per-entry footnote text lists, indexed like the temp lists and handed to each page.
     */
    ArrayList<ArrayList<String>> footArray = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(MyTool.changeStyle(This, "main"));
        setContentView(R.layout.activity_foot_note_view_pager);

        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            // The lists are replaced wholesale from the extras; without a bundle they stay empty,
            // page stays 0 and no pages are built.
            tempNumber = bundle.getStringArrayList("tempNumber");
            tempFootnote = bundle.getIntegerArrayList("tempFootnote");
            tempContent = bundle.getStringArrayList("tempContent");
            tempIndex = (ArrayList<ArrayList<Integer>>) bundle.getSerializable("tempIndex");
            page = bundle.getInt("page");
            footArray = (ArrayList<ArrayList<String>>)bundle.getSerializable("footArray");
        }
        getSimpleTitle();
        setViewPager();
    }

    /**
     * Full and short book names, one pair per row returned for the selected book.
     */
    public ArrayList<String> title = new ArrayList<>();
    public ArrayList<String> simple_title = new ArrayList<>();
    private void getSimpleTitle(){
        SQLHelper sql = new SQLHelper(This);
        // Takes the selected book's row by the index MySave stores, passes its third column to
        // getData, and closes the helper before the rows are read.
        ArrayList<ArrayList<String>> result = sql.getData(sql.selectBook().get(MySave.getSelectBook(This)).get(2));
        sql.close();
        for(ArrayList<String> item : result){
            // Columns 2 and 3 of each row are the full and short names; double quotes are
            // stripped.
            title.add(item.get(2).replaceAll("\"", ""));
            simple_title.add(item.get(3).replaceAll("\"", ""));
        }
    }

    /**
     * Returns the first index at or after position whose content has a '*' or a digit at one of
     * its tempIndex offsets, recursing forward past unmarked entries, and returns over once it
     * runs past the last entry. Example: entries 6 and 7 unmarked, 8 marked: 6 -> 7 -> 8.
     */
    private int checkFootNotePlus(int position){
        if(position == tempNumber.size()){
            return over;
        }else{
            // The offset list is rebuilt from the string form of the stored list.
            ArrayList<Integer> tag = MyTool.IntegerToArray(tempIndex.get(position) + "");
            int num = 0;
            for(int x = 0; x < tag.size(); x ++){
                // Each offset selects one character; only '*' or a digit counts as a marker.
                if(tempContent.get(position).substring(tag.get(x), tag.get(x) + 1).matches("[*0-9]")){
                    num ++;
                }
            }
            if(num == 0){
                return checkFootNotePlus(position + 1);
            }
        }
        return position;
    }

    /**
     * Mirror of checkFootNotePlus searching backward; returns over once the index drops below 0.
     */
    private int checkFootNoteLess(int position){
        if(position < 0){
            return over;
        }else{
            ArrayList<Integer> tag = MyTool.IntegerToArray(tempIndex.get(position) + "");
            int num = 0;
            for(int x = 0; x < tag.size(); x ++){
                if(tempContent.get(position).substring(tag.get(x), tag.get(x) + 1).matches("[*0-9]")){
                    num ++;
                }
            }
            if(num == 0){
                return checkFootNoteLess(position - 1);
            }
        }
        return position;
    }

    private void setViewPager(){
        // Uses the same marker test as the neighbour searches.
        for(int x = 0; x < tempNumber.size(); x++){
            ArrayList<Integer> tag = MyTool.IntegerToArray(tempIndex.get(x) + "");
            int num = 0;
            for(int y = 0; y < tag.size(); y ++){
                if(tempContent.get(x).substring(tag.get(y), tag.get(y) + 1).matches("[*0-9]")){
                    num ++;
                }
            }
            if(num != 0){
                newNumber.add(tempNumber.get(x));
                newFootnote.add(tempFootnote.get(x));
                newContent.add(tempContent.get(x));
                newIndex.add(tempIndex.get(x));
            }
        }
        final ArrayList<Integer> addPage = new ArrayList<>();
        // Only the iteration where x equals page does anything, so addPage gets the opened entry
        // with at most one marked neighbour on each side. Example: page 5, entry 4 unmarked,
        // entries 3 and 6 marked: addPage is [3, 5, 6].
        for(int x = 0; x < tempNumber.size(); x ++){
            if(x == page){
                // The opened entry itself is added even when it has no marker.
                if(page == 0){
                    // 第一篇
                    isFirst = true;
                    addPage.add(x);
                    if(checkFootNotePlus(x + 1) != over){
                        addPage.add(checkFootNotePlus(x + 1));
                    }
                }else if(page == tempNumber.size() - 1){
                    if(checkFootNoteLess(x - 1) != over){
                        addPage.add(checkFootNoteLess(x - 1));
                    }else{
                        isFirst = true;
                    }
                    addPage.add(x);
                }else{
                    if(checkFootNoteLess(x - 1) != over){
                        addPage.add(checkFootNoteLess(x - 1));
                    }else{
                        isFirst = true;
                    }
                    addPage.add(x);
                    if(checkFootNotePlus(x + 1) != over){
                        addPage.add(checkFootNotePlus(x + 1));
                    }
                }
            }
        }

        // One page per addPage entry, built from the same index in every parallel list.
        for(Integer i : addPage) {
            ArrayList<Integer> tag = MyTool.IntegerToArray(tempIndex.get(i) + "");
            viewList.add(new FootNoteFragment(This, tempFootnote.get(i), tempNumber.get(i), tempContent.get(i), tag, footArray.get(i)));
        }

        adapter = new FootNoteViewPagerActivity.SimplePagerAdapter();
        viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(adapter);
        // With a previous neighbour at index 0 the opened entry is at index 1, so the pager starts
        // there.
        if(!isFirst){
            viewPager.setCurrentItem( 1);
        }
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(final int position) {
                // Forward move: when the last loaded page is reached and entries remain beyond it,
                // the next marked entry is appended.
                if(position > prev_position){
                    if(position + 1 == viewList.size() && addPage.get(addPage.size() - 1) != tempNumber.size() - 1){
                        final int p = checkFootNotePlus(addPage.get(addPage.size() - 1) + 1);
                        if(p != over){
                            // Only the latest visit to an edge adds its page; a post still pending from an
                            // earlier visit would add the same page twice.
                            handler.removeCallbacksAndMessages(null);
                            // The add runs 444 ms later on the handler; p is computed now from the
                            // current last entry.
                            handler.postDelayed(() -> {
                                addPage.add(p);
                                final ArrayList<Integer> tag = MyTool.IntegerToArray(tempIndex.get(p) + "");
                                viewList.add(new FootNoteFragment(This, tempFootnote.get(p), tempNumber.get(p), tempContent.get(p), tag, footArray.get(p)));
                                // Appending leaves the existing indexes unchanged, so notifying
                                // the same adapter is enough.
                                adapter.notifyDataSetChanged();
                            }, 444);
                        }
                    }
                }else{
                    // Backward move to index 0 while earlier entries exist: the previous marked
                    // entry is prepended.
                    if(position == 0 && addPage.get(0) - 1 >= 0){
                        final int p = checkFootNoteLess(addPage.get(0) - 1);
                        if(p != over){
                            handler.removeCallbacksAndMessages(null);
                            handler.postDelayed(() -> {
                                addPage.add(0, p);
                                final ArrayList<Integer> tag = MyTool.IntegerToArray(tempIndex.get(p) + "");
                                viewList.add(0, new FootNoteFragment(This, tempFootnote.get(p), tempNumber.get(p), tempContent.get(p), tag, footArray.get(p)));
                                // Prepending shifts every index by one, so the pager gets a fresh
                                // adapter and moves to index 1, where the page being viewed now
                                // sits.
                                adapter = new FootNoteViewPagerActivity.SimplePagerAdapter();
                                viewPager.setAdapter(adapter);
                                viewPager.setCurrentItem( 1);
                            }, 444);
                        }
                    }
                }
                // Recorded after the checks, so the next selection is compared with this one.
                prev_position = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }
    /**
     * Serves viewList entries as pages; each FootNoteFragment is added to the container as a view
     * and also returned as the page key, which isViewFromObject matches by identity.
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
            // The key is the view itself, so it is removed directly.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return object == view;
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        MyTool.changeOrientation(This);
        // Clears each page's save list and sets its list's adapter again, so the list rebuilds its
        // rows when the activity returns to the foreground.
        if(viewList != null && viewList.size() > 0) {
            for (FootNoteFragment f : viewList) {
                f.save.clear();
                f.listView.setAdapter(f.adapter);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Finishes the activity; the view argument is not read.
     */
    public void left(View v){
        This.finish();
    }

    /**
     * Static, so it is shared by all instances and stays set after this activity finishes.
     */
    static boolean isBack = false;
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event is handled here; repeats from a held key go to the default
        // handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            isBack = true;
            This.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Created along with the activity, so the delayed page additions run on the looper of the
     * thread that built it.
     */
    private Handler handler = new Handler();

}
