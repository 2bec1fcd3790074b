/*
 * Pages through positions of the selected book, each a chapter index, a section number and a
 * segment number, with one CompareFragment per position in a ViewPager. onCreate loads per-chapter
 * limits in getChapter, then setViewPager parses the start position from the "code" extra and
 * builds a small window of pages around it. Four parallel lists (viewList, chapterList,
 * sectionList, segmentList) share one index per page and are always changed together. When the
 * user lands on the last or first page, a delayed handler post appends or prepends one more
 * position, so the window grows on demand.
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
import java.util.HashSet;

import ted.android.bibleread.R;
import ted.android.bibleread.tool.MySave;
import ted.android.bibleread.tool.MyTool;
import ted.android.bibleread.tool.SQLHelper;

public class CompareActivity extends AppCompatActivity {

    /**
     * Alias for the activity, used as the Context wherever one is needed, including inside the
     * listener and lambda bodies.
     */
    AppCompatActivity This = this;
    /**
     * Start position from the launching intent: two integers joined by '+', such as "3+5" for
     * section 3, segment 5.
     */
    String code;
    /**
     * Indexed by chapter position; each value is the last section number of that chapter, which is
     * compared against a section to detect the chapter's end.
     */
    private ArrayList<Integer> chapter = new ArrayList<>();
    /**
     * segment.get(c).get(s - 1) is the last segment number of section s in chapter c, so a
     * position ends its section when its segment equals that value.
     */
    private ArrayList<ArrayList<Integer>> segment = new ArrayList<>();
    /**
     * Filled in getChapter with column 2 of each data row, with double quotes stripped.
     */
    public ArrayList<String> title = new ArrayList<>();
    /**
     * Pages in display order; each CompareFragment is added to the pager directly as its page
     * view. The three lists below hold the chapter index, section and segment of the page at the
     * same index.
     */
    public ArrayList<CompareFragment> viewList = new ArrayList<>();
    private ArrayList<Integer> chapterList = new ArrayList<>();
    private ArrayList<Integer> sectionList = new ArrayList<>();
    private ArrayList<Integer> segmentList = new ArrayList<>();
    ViewPager viewPager;
    SimplePagerAdapter adapter;
    /**
     * Page selected before the latest change, used to tell forward swipes from backward ones. It
     * starts at 0 even when the pager opens on page 1, which still treats a first move to 0 as
     * backward and a move to 2 as forward.
     */
    int prev_position;
    private Handler handler = new Handler();
    /**
     * Set when the back key closes the activity; being static, it can be read without an instance.
     */
    static boolean isBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so the inflated layout uses it.
        setTheme(MyTool.changeStyle(This, "main"));
        setContentView(R.layout.activity_compare);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            code = bundle.getString("code");
        }
        // getChapter must run first, because setViewPager reads the chapter and segment lists that
        // it fills.
        getChapter();
        setViewPager();
    }

    /**
     * Takes the book row at MySave.getSelectBook from selectBook, loads segment limits with its
     * column 7, and loads chapter limits and data rows with its column 2.
     */
    private void getChapter() {
        SQLHelper sqlHelper = new SQLHelper(This);
        ArrayList<ArrayList<String>> select_book = sqlHelper.selectBook();
        ArrayList<String> book = select_book.get(MySave.getSelectBook(This));
        segment = sqlHelper.getAllSegmentData(book.get(7));
        chapter = sqlHelper.getChapter(book.get(2));
        // With no saved translation, stores column 1 of every book row as the default set; the
        // HashSet drops duplicates.
        if (MySave.getTranslation(This).size() == 0) {
            ArrayList<String> list = new ArrayList<>();
            for (int i = 0; i < select_book.size(); i++) {
                list.add(select_book.get(i).get(1));
            }
            MySave.setTranslation(This, new HashSet<>(list));
        }
        ArrayList<ArrayList<String>> arrayList = sqlHelper.getData(book.get(2));
        for (ArrayList<String> temp : arrayList) {
            title.add(temp.get(2).replaceAll("\"", ""));
        }
        // Closed only after the last query; an exception above would skip this.
        sqlHelper.close();
    }

    /**
     * Builds the first pages around the start position; the branch taken decides how many pages
     * exist and which one is shown.
     */
    private void setViewPager() {
        // For "3+5", parts is {"3","5"} and temp is {3, 5}: temp[0] is the section and temp[1] the
        // segment within chapterPos.
        String[] parts = code.split("\\+");
        int[] temp = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            temp[i] = Integer.parseInt(parts[i]);
        }
        int chapterPos = MySave.getGroupPosition(This);
        boolean doReturn = false;
        // Last segment of the last section of the last chapter: no next page exists, so only the
        // previous segment and the current one are added, leaving the current one at index 1.
        if (chapterPos == chapter.size() - 1 && temp[0] == chapter.get(chapterPos) && temp[1] == segment.get(chapterPos).get(temp[0] - 1)) {
            viewList.add(new CompareFragment(This, chapterPos, temp[0], temp[1] - 1));
            chapterList.add(chapterPos);
            sectionList.add(temp[0]);
            segmentList.add(temp[1] - 1);
            viewList.add(new CompareFragment(This, chapterPos, temp[0], temp[1]));
            chapterList.add(chapterPos);
            sectionList.add(temp[0]);
            segmentList.add(temp[1]);
        } else if (temp[0] == chapter.get(chapterPos) && temp[1] == segment.get(chapterPos).get(temp[0] - 1)) {
            viewList.add(new CompareFragment(This, chapterPos, temp[0], temp[1] - 1));
            chapterList.add(chapterPos);
            sectionList.add(temp[0]);
            segmentList.add(temp[1] - 1);
            viewList.add(new CompareFragment(This, chapterPos, temp[0], temp[1]));
            chapterList.add(chapterPos);
            sectionList.add(temp[0]);
            segmentList.add(temp[1]);
            viewList.add(new CompareFragment(This, chapterPos + 1, 1, 1));
            chapterList.add(chapterPos + 1);
            sectionList.add(1);
            segmentList.add(1);
        } else if (temp[1] == segment.get(chapterPos).get(temp[0] - 1)) {
            viewList.add(new CompareFragment(This, chapterPos, temp[0], temp[1] - 1));
            chapterList.add(chapterPos);
            sectionList.add(temp[0]);
            segmentList.add(temp[1] - 1);
            viewList.add(new CompareFragment(This, chapterPos, temp[0], temp[1]));
            chapterList.add(chapterPos);
            sectionList.add(temp[0]);
            segmentList.add(temp[1]);
            viewList.add(new CompareFragment(This, chapterPos, temp[0] + 1, 1));
            chapterList.add(chapterPos);
            sectionList.add(temp[0] + 1);
            segmentList.add(1);
        } else if (chapterPos == 0 && temp[0] == 1 && temp[1] == 1) {
            doReturn = true;
            viewList.add(new CompareFragment(This, chapterPos, temp[0], temp[1]));
            chapterList.add(chapterPos);
            sectionList.add(temp[0]);
            segmentList.add(temp[1]);
            viewList.add(new CompareFragment(This, chapterPos, temp[0], temp[1] + 1));
            chapterList.add(chapterPos);
            sectionList.add(temp[0]);
            segmentList.add(temp[1] + 1);
        } else if (temp[0] == 1 && temp[1] == 1) {
            viewList.add(new CompareFragment(This, chapterPos - 1, chapter.get(chapterPos - 1), segment.get(chapterPos - 1).get(segment.get(chapterPos - 1).size() - 1)));
            chapterList.add(chapterPos - 1);
            sectionList.add(chapter.get(chapterPos - 1));
            segmentList.add(segment.get(chapterPos - 1).get(segment.get(chapterPos - 1).size() - 1));
            viewList.add(new CompareFragment(This, chapterPos, temp[0], temp[1]));
            chapterList.add(chapterPos);
            sectionList.add(temp[0]);
            segmentList.add(temp[1]);
            viewList.add(new CompareFragment(This, chapterPos, temp[0], temp[1] + 1));
            chapterList.add(chapterPos);
            sectionList.add(temp[0]);
            segmentList.add(temp[1] + 1);
        } else if (temp[1] == 1) {
            viewList.add(new CompareFragment(This, chapterPos, temp[0] - 1, segment.get(chapterPos).get(temp[0] - 1 - 1)));
            chapterList.add(chapterPos);
            sectionList.add(temp[0] - 1);
            segmentList.add(segment.get(chapterPos).get(temp[0] - 1 - 1));
            viewList.add(new CompareFragment(This, chapterPos, temp[0], temp[1]));
            chapterList.add(chapterPos);
            sectionList.add(temp[0]);
            segmentList.add(temp[1]);
            viewList.add(new CompareFragment(This, chapterPos, temp[0], temp[1] + 1));
            chapterList.add(chapterPos);
            sectionList.add(temp[0]);
            segmentList.add(temp[1] + 1);
        } else {
            viewList.add(new CompareFragment(This, chapterPos, temp[0], temp[1] - 1));
            chapterList.add(chapterPos);
            sectionList.add(temp[0]);
            segmentList.add(temp[1] - 1);
            viewList.add(new CompareFragment(This, chapterPos, temp[0], temp[1]));
            chapterList.add(chapterPos);
            sectionList.add(temp[0]);
            segmentList.add(temp[1]);
            viewList.add(new CompareFragment(This, chapterPos, temp[0], temp[1] + 1));
            chapterList.add(chapterPos);
            sectionList.add(temp[0]);
            segmentList.add(temp[1] + 1);
        }

        adapter = new SimplePagerAdapter();
        viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(adapter);
        // Every other branch puts the start position at index 1, after its previous page.
        if (!doReturn) {
            viewPager.setCurrentItem(1);
        }
        // The listener is added after setCurrentItem, so the initial selection adds no page.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                int chapterPos = chapterList.get(position);
                int sectionPos = sectionList.get(position);
                int segmentPos = segmentList.get(position);
                boolean isReturn = false;
                // Forward swipe: only landing on the last page adds one, stepping with the same
                // end-of-section and end-of-chapter rules as setViewPager.
                if (position > prev_position) {
                    if (position + 1 == viewList.size()) {
                        // Already at the book's last position, so nothing is appended.
                        if (chapterPos == chapter.size() - 1 && sectionPos == chapter.get(chapterPos) && segmentPos == segment.get(chapterPos).get(sectionPos - 1)) {
                            isReturn = true;
                        } else if (sectionPos == chapter.get(chapterPos) && segmentPos == segment.get(chapterPos).get(sectionPos - 1)) {
                            chapterPos = chapterPos + 1;
                            sectionPos = 1;
                            segmentPos = 1;
                        } else if (segmentPos == segment.get(chapterPos).get(sectionPos - 1)) {
                            sectionPos = sectionPos + 1;
                            segmentPos = 1;
                        } else {
                            segmentPos = segmentPos + 1;
                        }
                        if (!isReturn) {
                            int finalChapterPos = chapterPos;
                            int finalSectionPos = sectionPos;
                            int finalSegmentPos = segmentPos;
                            // The update is posted to this activity's main-thread handler, so the
                            // page lists are only changed on the UI thread.
                            // Only the latest visit to an edge adds its page; a post still pending from an
                            // earlier visit would add the same page twice.
                            handler.removeCallbacksAndMessages(null);
                            handler.postDelayed(() -> {
                                viewList.add(new CompareFragment(This, finalChapterPos, finalSectionPos, finalSegmentPos));
                                chapterList.add(finalChapterPos);
                                sectionList.add(finalSectionPos);
                                segmentList.add(finalSegmentPos);
                                // Appending leaves existing page indices unchanged, so notifying
                                // the current adapter is enough.
                                adapter.notifyDataSetChanged();
                            }, 444);
                        }
                    }
                } else {
                    // Backward swipe: only landing on page 0 prepends a page, stepping back across
                    // section and chapter starts.
                    if (position == 0) {
                        // Already at the book's first position, so nothing is prepended.
                        if (chapterPos == 0 && sectionPos == 1 && segmentPos == 1) {
                            isReturn = true;
                        } else if (sectionPos == 1 && segmentPos == 1) {
                            chapterPos = chapterPos - 1;
                            sectionPos = chapter.get(chapterPos);
                            segmentPos = segment.get(chapterPos).get(segment.get(chapterPos).size() - 1);
                        } else if (segmentPos == 1) {
                            sectionPos = sectionPos - 1;
                            // sectionPos has already been decreased, so index sectionPos - 1 gives
                            // the last segment of the previous section.
                            segmentPos = segment.get(chapterPos).get(sectionPos - 1);
                        } else {
                            segmentPos = segmentPos - 1;
                        }
                        if (!isReturn) {
                            int finalChapterPos = chapterPos;
                            int finalSectionPos = sectionPos;
                            int finalSegmentPos = segmentPos;
                            handler.removeCallbacksAndMessages(null);
                            handler.postDelayed(() -> {
                                viewList.add(0, new CompareFragment(This, finalChapterPos, finalSectionPos, finalSegmentPos));
                                chapterList.add(0, finalChapterPos);
                                sectionList.add(0, finalSectionPos);
                                segmentList.add(0, finalSegmentPos);
                                // Inserting at index 0 shifts every page up by one, so a fresh
                                // adapter makes the pager rebuild all pages, and setCurrentItem(1)
                                // keeps the page the user was on in view.
                                adapter = new SimplePagerAdapter();
                                viewPager.setAdapter(adapter);
                                viewPager.setCurrentItem(1);
                            }, 444);
                        }
                    }
                }
                // Updated on every selection, including those that add no page.
                prev_position = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Serves viewList entries as the pager's pages; each item's key object is the page view
     * itself, which isViewFromObject matches by identity.
     */
    private class SimplePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return viewList.size();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup viewGroup, int position) {
            viewGroup.addView(viewList.get(position));
            return viewList.get(position);
        }

        @Override
        public void destroyItem(@NonNull ViewGroup viewGroup, int position, @NonNull Object object) {
            viewGroup.removeView((View) object);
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
        // TransListViewAdapter.isChange is a static flag; it is cleared before the loop so each
        // change refreshes every page once.
        if (TransListViewAdapter.isChange) {
            TransListViewAdapter.isChange = false;
            for (int i = 0; i < viewList.size(); i++) {
                viewList.get(i).refresh();
            }
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Its single View parameter fits the signature Android uses for layout onClick handlers; it
     * closes the activity without setting isBack.
     */
    public void left(View view) {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down counts; repeats while the key is held fall through to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {//點擊了返回鍵
            isBack = true;
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
