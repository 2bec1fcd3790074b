/*
 * Shows a bottom-sheet dialog holding a horizontal pager of reading pages, where each page is a
 * BottomSheetFragment view identified by a group index, a child index and a type string. The start
 * page comes from the position stored in MySave, and its neighbours are added 444 ms later through
 * the handler. Each time the reader lands on either end of the pager, one more page is appended or
 * prepended, so the pager grows into a sliding strip of the book. The four parallel lists
 * viewList, groupList, childList and typeList must stay the same length and order, because page
 * index i is looked up in all of them. Each page selection stops the player of the page left,
 * writes the new position back to MySave and, through selectBook, updates the title and adds a
 * reading-history row.
 */
package ted.android.bibleread.read;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import biz.laenger.android.vpbs.BottomSheetUtils;
import biz.laenger.android.vpbs.ViewPagerBottomSheetBehavior;
import biz.laenger.android.vpbs.ViewPagerBottomSheetDialogFragment;

import java.util.ArrayList;

import ted.android.bibleread.R;
import ted.android.bibleread.bookmark.BookMarkActivity;
import ted.android.bibleread.data.WordsActivity;
import ted.android.bibleread.data.WordsAdapter;
import ted.android.bibleread.tool.BookmarkSQLHelper;
import ted.android.bibleread.tool.MySave;
import ted.android.bibleread.tool.MyTool;
import ted.android.bibleread.tool.SQLHelper;

/**
 * 底部選單
 */
public class ViewPagerBottomSheet extends ViewPagerBottomSheetDialogFragment {
    /**
     * Page views in pager order, where index i matches groupList, childList and typeList at i. It
     * is public so that setScale can reach each page's list through the instance it finds in the
     * fragment manager.
     */
    public ArrayList<BottomSheetFragment> viewList = new ArrayList<>();
    /**
     * A new instance is created whenever a page is inserted at the front, because PagerAdapter's
     * default getItemPosition reports every position unchanged, so a notify alone would not move
     * pages already shown to their shifted indices; appends keep the same instance and only notify
     * it.
     */
    SimplePagerAdapter adapter;
    ViewPager viewPager;
    private ViewPagerBottomSheetBehavior behavior;
    private Dialog dialog;
    private Context context;
    /**
     * This is the selected book's row from SQLHelper.selectBook. Index 2 is the key passed to
     * getChapter and getTitle, and blank values at indexes 3 and 6 choose the plain content-only
     * pager in setupDialog.
     */
    ArrayList<String> bookData = new ArrayList<>(); // 經書資料 (書名、縮寫...)
    private ArrayList<Integer> groupList = new ArrayList<>(); // 經書一章一章的是屬於第幾章
    private ArrayList<Integer> childList = new ArrayList<>(); // 經書一章一章的是屬於第幾節
    private ArrayList<String> typeList = new ArrayList<>(); // 文章屬於哪種類型
    private ArrayList<Integer> chapter = new ArrayList<>(); // 每一組各有幾章
    /**
     * These lists are static, so they outlive this dialog, and they are not cleared here; while
     * either one is non-empty, every onResume hides and dismisses the sheet.
     */
    public static ArrayList<String> clickFootnote = new ArrayList<>();
    public static ArrayList<String> clickBead = new ArrayList<>();
    public static ArrayList<String> save = new ArrayList<>();
    public static ArrayList<String> save_class = new ArrayList<>();
    /**
     * Replaced on every getChapter call by SQLHelper.getEnglishTitle.
     */
    public static ArrayList<String> englishBook = new ArrayList<>();
    /**
     * now_position starts at 1 because the start page ends up at index 1 once its preceding
     * neighbour is inserted. prev_position only tells onPageSelected which way the reader moved.
     * Both are plain indices into the current lists and are not adjusted when a page is inserted
     * at the front.
     */
    int prev_position = 0, now_position = 1;
    /**
     * Set only when nothing precedes the start page, so it stays at index 0. Until the first page
     * change, player stops then use index 0 instead of now_position.
     */
    boolean first = false;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs this fragment, so
     * every delayed runnable below runs on that thread. The short-lived Threads below only post to
     * it, which means all list changes and adapter calls happen on the handler's thread.
     */
    private Handler handler = new Handler();

    @Override
    public void onResume() {
        // Only the first matching branch runs, and it clears just the flags it tested. A
        // footnote-to-bead jump combined with a scale change clears all four flags at once, while
        // a lone scale flag clears only itself; any match leads to exactly one setScale call.
        super.onResume();
        // 判斷是否是腳注和珠子跳轉、縮放
        if ((FootNoteAdapter.FootToBead && BeadAdapter.isScale) || (BeadAdapter.BeadToFoot && FootNoteAdapter.isScale)) {
            FootNoteAdapter.FootToBead = false;
            BeadAdapter.BeadToFoot = false;
            FootNoteAdapter.isScale = false;
            BeadAdapter.isScale = false;
            setScale(); // 文章縮放
        } else if (BeadAdapter.isScale) {
            BeadAdapter.isScale = false;
            setScale(); // 文章縮放
        } else if (FootNoteAdapter.isScale) {
            FootNoteAdapter.isScale = false;
            setScale(); // 文章縮放
        } else if (MyAdapter.isScale) {
            MyAdapter.isScale = false;
            setScale(); // 文章縮放
        } else if (QuoteAdapter.isScale) {
            QuoteAdapter.isScale = false;
            setScale(); // 文章縮放
        }
        // 點了腳注之後回來要殺對話框
        if (clickFootnote.size() > 0) {
            // A non-empty click list means the reader left through a footnote or bead link. In
            // that case the sheet is hidden and the dialog is dismissed 444 ms later, so the hide
            // can start before the dialog goes away.
            behavior.setState(ViewPagerBottomSheetBehavior.STATE_HIDDEN);
            handler.postDelayed(dialog::dismiss, 444L);
        } else if (clickBead.size() > 0) { // 自定義註釋的時候
            behavior.setState(ViewPagerBottomSheetBehavior.STATE_HIDDEN);
            handler.postDelayed(dialog::dismiss, 444L);
        } else {
            // With no pending click, the sheet is expanded again on every resume.
            behavior.setState(ViewPagerBottomSheetBehavior.STATE_EXPANDED);
        }
    }

    /**
     * Re-binds each page's ListView to the adapter it already holds, which makes the list rebuild
     * its rows; this lets a changed text scale reach pages already on screen. It works through the
     * host activity's fragment manager rather than this instance's viewList, acts on the first
     * fragment whose simple class name matches, and then stops. Nothing happens when there is no
     * context or no fragment.
     */
    private void setScale() {
        // 取得當前activity
        if (context != null) {
            // The context must be an AppCompatActivity for this cast to succeed.
            FragmentManager fragmentManager = ((AppCompatActivity) context).getSupportFragmentManager();
            if (fragmentManager.getFragments().size() > 0) {
                // 找出底部選單
                for (Fragment fragment : fragmentManager.getFragments()) {
                    if (fragment.getClass().getSimpleName().equals("ViewPagerBottomSheet")) {
                        ViewPagerBottomSheet viewPagerBottomSheet = (ViewPagerBottomSheet) fragment;
                        for (BottomSheetFragment bottomSheetFragment : viewPagerBottomSheet.viewList) {
                            // 設置adapter
                            bottomSheetFragment.listView.setAdapter(bottomSheetFragment.adapter);
                        }
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void setupDialog(final Dialog dialog, int style) {
        // Builds the content once per dialog: it inflates the pager layout, hooks the back key,
        // takes the sheet behaviour, and then loads book data and fills the pager. The behaviour
        // must exist before any page is built, because every BottomSheetFragment receives it.
        super.setupDialog(dialog, style);
        this.dialog = dialog;
        // 初始化
        context = getContext();
        View contentView = View.inflate(context, R.layout.view_pager_bottom_sheet, null);
        viewPager = contentView.findViewById(R.id.viewPager);
        // 讓底部選單可以和viewPager一起捲動
        BottomSheetUtils.setupViewPager(viewPager);
        dialog.setContentView(contentView);
        // Reacts only to the first back event and ignores auto-repeats. Both of its branches
        // return true, so the dialog's default back handling never runs, and closing goes through
        // the hide and delayed dismiss below.
        dialog.setOnKeyListener((dialogInterface, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                // The isBack flags of the four activities act as a one-shot guard. When any of
                // them is set, this press only clears all four and leaves the sheet open.
                if (!FootNoteViewPagerActivity.isBack && !BeadActivity.isBack && !CompareActivity.isBack && !CreateImageActivity.isBack) {
                    behavior.setState(ViewPagerBottomSheetBehavior.STATE_HIDDEN);
                    // 判斷是否要顯示float_bar
                    if (MySave.getClick(context) && ReadActivity.float_bar != null) {
                        ReadActivity.float_bar.setVisibility(View.VISIBLE);
                    }
                    // 停止播放並記住目前位置
                    if (first) {
                        viewList.get(0).stopPlayer(true);
                        BottomSheetFragment.saveIndex = viewList.get(0).listView.getFirstVisiblePosition();
                    } else if (now_position < viewList.size()) {
                        viewList.get(now_position).stopPlayer(true);
                        BottomSheetFragment.saveIndex = viewList.get(now_position).listView.getFirstVisiblePosition();
                    }
                    // The dismiss waits 444 ms so that the hide started above can play first.
                    handler.postDelayed(dialog::dismiss, 444L);
                } else {
                    FootNoteViewPagerActivity.isBack = false;
                    BeadActivity.isBack = false;
                    CompareActivity.isBack = false;
                    CreateImageActivity.isBack = false;
                }
                return true;
            }
            return false;
        });
        // 获取布局的行为
        behavior = ViewPagerBottomSheetBehavior.from((View) contentView.getParent());
        // 除了隱藏以外一律保持展開
        behavior.setBottomSheetCallback(new ViewPagerBottomSheetBehavior.BottomSheetCallback() {
            @Override // 状态改变
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // Any state other than hidden is pushed straight back to expanded, so the sheet
                // settles only fully expanded or hidden.
                if (newState != ViewPagerBottomSheetBehavior.STATE_HIDDEN) {
                    behavior.setState(ViewPagerBottomSheetBehavior.STATE_EXPANDED);
                }
            }

            @Override // 滑动中
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            }
        });
        // getChapter must run before either page builder, because both read bookData and chapter.
        getChapter();
        // 沒有課程也沒有介紹就不需要分類
        if (bookData.get(6).trim().isEmpty() && bookData.get(3).trim().isEmpty())
            setViewPagerNoClassNoIntro();
        else
            setViewPager();
    }

    /**
     * 取得資料庫的經書章節、縮寫等資料
     */
    private void getChapter() {
        // Loads the selected book's row using the index stored in MySave, then the per-group child
        // counts for that book and the English title list, and closes the helper. For example,
        // chapter = [3, 1, 5] means group 0 has children 0..2, group 1 has only child 0, and group
        // 2 has children 0..4.
        SQLHelper sql = new SQLHelper(context);
        bookData = sql.selectBook().get(MySave.getSelectBook(context));
        chapter = sql.getChapter(bookData.get(2));
        englishBook = sql.getEnglishTitle();
        sql.close();
    }

    /**
     * Fills the pager for books shown as content pages only, where each page is a group and child
     * pair. It adds the stored start page at once and sets a one-page adapter, then after 444 ms
     * adds the pages before and after it. The branches differ only in how those neighbours cross
     * group boundaries; later swipes to either end add one page at a time in the listener below.
     */
    private void setViewPagerNoClassNoIntro() {
        // 取得章節以及節數
        final int groupPosition = MySave.getGroupPosition(context);
        int childPosition = MySave.getChildPosition(context);
        // 如果這一組只有一章
        if (chapter.get(groupPosition) == 1) {
            // In a group with one child, the neighbours are the previous group's last child and
            // the next group's child 0, if there is a next group.
            viewList.add(new BottomSheetFragment(context, behavior, dialog, groupPosition, childPosition, "bookContent"));
            // The three info lists are filled in lockstep with viewList at every insertion in this
            // method. Adding to one without the others would misalign every later lookup by index.
            groupList.add(groupPosition);
            childList.add(childPosition);
            typeList.add("bookContent");
            // The new Thread only posts to the handler and then ends. The runnable itself runs 444
            // ms later on the handler's thread, after the adapter set at the end of this method
            // has already shown the start page alone.
            new Thread(() -> handler.postDelayed(() -> {
                // With chapter = [3, 1, 5] and a start at group 1 child 0, this inserts group 0
                // child 2 in front, and the check below appends group 2 child 0.
                viewList.add(0, new BottomSheetFragment(context, behavior, dialog, groupPosition - 1, (chapter.get(groupPosition - 1) - 1), "bookContent"));
                groupList.add(0, groupPosition - 1);
                childList.add(0, (chapter.get(groupPosition - 1) - 1));
                typeList.add(0, "bookContent");
                if (groupPosition < chapter.size() - 1) {
                    viewList.add(new BottomSheetFragment(context, behavior, dialog, groupPosition + 1, 0, "bookContent"));
                    groupList.add(groupPosition + 1);
                    childList.add(0);
                    typeList.add("bookContent");
                }
                // 設置adapter
                adapter = new SimplePagerAdapter();
                viewPager.setAdapter(adapter);
                viewPager.setCurrentItem(1);
            }, 444L)).start();
        } else if (groupPosition == chapter.size() - 1 && childPosition == chapter.get(groupPosition) - 1) {
            // 判斷當前章是否是最後一章，且到尾頁的最後
            viewList.add(new BottomSheetFragment(context, behavior, dialog, groupPosition, childPosition, "bookContent"));
            groupList.add(groupPosition);
            childList.add(childPosition);
            typeList.add("bookContent");
            new Thread(() -> handler.postDelayed(() -> {
                viewList.add(0, new BottomSheetFragment(context, behavior, dialog, groupPosition, childPosition - 1, "bookContent"));
                groupList.add(0, groupPosition);
                childList.add(0, childPosition - 1);
                typeList.add(0, "bookContent");
                // 設置adapter
                adapter = new SimplePagerAdapter();
                viewPager.setAdapter(adapter);
                viewPager.setCurrentItem(1);
            }, 444L)).start();
        } else if (childPosition == chapter.get(groupPosition) - 1) {
            // This is the last child of a group that is not the last, so the next page is child 0
            // of the next group. With chapter = [3, 1, 5], group 0 child 2 gets (0,1) before it
            // and (1,0) after it.
            viewList.add(new BottomSheetFragment(context, behavior, dialog, groupPosition, childPosition, "bookContent"));
            groupList.add(groupPosition);
            childList.add(childPosition);
            typeList.add("bookContent");
            new Thread(() -> handler.postDelayed(() -> {
                viewList.add(0, new BottomSheetFragment(context, behavior, dialog, groupPosition, childPosition - 1, "bookContent"));
                groupList.add(0, groupPosition);
                childList.add(0, childPosition - 1);
                typeList.add(0, "bookContent");
                viewList.add(new BottomSheetFragment(context, behavior, dialog, groupPosition + 1, 0, "bookContent"));
                groupList.add(groupPosition + 1);
                childList.add(0);
                typeList.add("bookContent");
                // 設置adapter
                adapter = new SimplePagerAdapter();
                viewPager.setAdapter(adapter);
                viewPager.setCurrentItem(1);
            }, 444L)).start();
        } else if (childPosition == 0) {
            if (groupPosition == 0) {
                // Group 0 child 0 has no predecessor, so only a successor is appended and the
                // start page stays at index 0. first records this, because now_position still says
                // 1.
                first = true;
                viewList.add(new BottomSheetFragment(context, behavior, dialog, groupPosition, childPosition, "bookContent"));
                groupList.add(groupPosition);
                childList.add(childPosition);
                typeList.add("bookContent");
                new Thread(() -> handler.postDelayed(() -> {
                    viewList.add(new BottomSheetFragment(context, behavior, dialog, groupPosition, childPosition + 1, "bookContent"));
                    groupList.add(groupPosition);
                    childList.add(childPosition + 1);
                    typeList.add("bookContent");
                    // Appending keeps every existing index, so notifying the adapter set at the
                    // end of this method is enough here.
                    adapter.notifyDataSetChanged();
                }, 444L)).start();
            } else {
                // A start at child 0 of a later group takes the last child of the previous group
                // as its predecessor. With chapter = [3, 1, 5], (2,0) gets (1,0) before it and
                // (2,1) after it.
                viewList.add(new BottomSheetFragment(context, behavior, dialog, groupPosition, childPosition, "bookContent"));
                groupList.add(groupPosition);
                childList.add(childPosition);
                typeList.add("bookContent");
                new Thread(() -> handler.postDelayed(() -> {
                    viewList.add(0, new BottomSheetFragment(context, behavior, dialog, groupPosition - 1, (chapter.get(groupPosition - 1) - 1), "bookContent"));
                    groupList.add(0, groupPosition - 1);
                    childList.add(0, (chapter.get(groupPosition - 1) - 1));
                    typeList.add(0, "bookContent");
                    viewList.add(new BottomSheetFragment(context, behavior, dialog, groupPosition, childPosition + 1, "bookContent"));
                    groupList.add(groupPosition);
                    childList.add(childPosition + 1);
                    typeList.add("bookContent");
                    // 設置adapter
                    adapter = new SimplePagerAdapter();
                    viewPager.setAdapter(adapter);
                    viewPager.setCurrentItem(1);
                }, 444L)).start();
            }
        } else {
            // A middle child has the adjacent children of its own group as neighbours. For
            // example, group 2 child 2 gets (2,1) and (2,3).
            viewList.add(new BottomSheetFragment(context, behavior, dialog, groupPosition, childPosition, "bookContent"));
            groupList.add(groupPosition);
            childList.add(childPosition);
            typeList.add("bookContent");
            new Thread(() -> handler.postDelayed(() -> {
                viewList.add(0, new BottomSheetFragment(context, behavior, dialog, groupPosition, childPosition - 1, "bookContent"));
                groupList.add(0, groupPosition);
                childList.add(0, childPosition - 1);
                typeList.add(0, "bookContent");
                viewList.add(new BottomSheetFragment(context, behavior, dialog, groupPosition, childPosition + 1, "bookContent"));
                groupList.add(groupPosition);
                childList.add(childPosition + 1);
                typeList.add("bookContent");
                adapter = new SimplePagerAdapter();
                viewPager.setAdapter(adapter);
                viewPager.setCurrentItem(1);
            }, 444L)).start();
        }
        // This first adapter shows only the start page; the delayed runnables above later replace
        // it or notify it once neighbours exist.
        adapter = new SimplePagerAdapter();
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Group and child are read at the selected index and then stepped to find the page
                // that would come next in the swipe direction.
                int group = groupList.get(position);
                int child = childList.get(position);
                // This stops the player of the page being left. now_position still holds its index
                // until the next assignment; when the pager returns to the start page after its
                // neighbours were prepended, no page is left.
                if (first) {
                    viewList.get(0).stopPlayer(false);
                } else if (now_position != position) {
                    viewList.get(now_position).stopPlayer(false);
                }
                now_position = position;
                first = false;
                boolean flag = false;
                // An index higher than the last selection means a forward move. Only landing on
                // the last page adds anything.
                if (position > prev_position) {
                    // 判斷是否滑動到尾頁，如果是的話需要把章節+1，並且第一頁是從0開始
                    if (position + 1 == viewList.size()) {
                        // The forward step goes to the next child, or to child 0 of the next group
                        // after a group's last child, and finds no page after the last child of
                        // the last group. With chapter = [3, 1, 5], (0,2) steps to (1,0), and
                        // (2,4) sets flag.
                        if (child == chapter.get(group) - 1) {
                            if (group == chapter.size() - 1) {
                                flag = true;
                            } else {
                                group++;
                                child = 0;
                            }
                        } else {
                            child++;
                        }
                        if (!flag) {
                            // Copied into effectively final locals so that the delayed lambda can
                            // capture them.
                            int finalGroup = group;
                            int finalChild = child;
                            new Thread(() -> handler.postDelayed(() -> {
                                // A second visit to the last page before this runs must not append again.
                                if (position + 1 != viewList.size()) return;
                                viewList.add(new BottomSheetFragment(context, behavior, dialog, finalGroup, finalChild, "bookContent"));
                                groupList.add(finalGroup);
                                childList.add(finalChild);
                                typeList.add("bookContent");
                                // Appending keeps every existing index, so notifying the current
                                // adapter is enough and the page on screen does not move.
                                adapter.notifyDataSetChanged();
                            }, 444L)).start();
                        }
                    }
                } else {
                    // 判斷是否滑動到首頁，如果是的話需要把章節-1，並且第一頁是從0開始
                    if (position == 0) {
                        // The backward step goes to the previous child, or to the previous group's
                        // last child when leaving child 0, and finds nothing before group 0 child
                        // 0. With chapter = [3, 1, 5], (1,0) steps to (0,2).
                        if (child == 0) {
                            if (group == 0) {
                                flag = true;
                            } else {
                                group--;
                                child = chapter.get(group) - 1;
                            }
                        } else {
                            child--;
                        }
                        if (!flag) {
                            int finalGroup = group;
                            int finalChild = child;
                            new Thread(() -> handler.postDelayed(() -> {
                                // Only prepend while the first page is still shown, and only once.
                                if (viewPager.getCurrentItem() != 0) return;
                                viewList.add(0, new BottomSheetFragment(context, behavior, dialog, finalGroup, finalChild, "bookContent"));
                                groupList.add(0, finalGroup);
                                childList.add(0, finalChild);
                                typeList.add(0, "bookContent");
                                // After the insert, every page sits one index later. A fresh
                                // adapter plus setCurrentItem(1) keeps the same page shown at its
                                // new index.
                                adapter = new SimplePagerAdapter();
                                viewPager.setAdapter(adapter);
                                viewPager.setCurrentItem(1);
                            }, 444L)).start();
                        }
                    }
                }
                // The page now shown becomes the stored reading position. It must be saved before
                // selectBook, which reads the position back from MySave.
                MySave.setGroupPosition(context, groupList.get(position));
                MySave.setChildPosition(context, childList.get(position));
                MySave.setType(context, typeList.get(position));
                selectBook(position);
                // Kept only to tell the direction of the next selection.
                prev_position = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // At this point the pager holds only the start page, so this titles and records that page
        // through index 0.
        selectBook(viewPager.getCurrentItem());
    }

    /**
     * Fills the pager for books that also have a class page and an intro page per group. The pages
     * are ordered as the class page, the intro page, then content children 0..n-1 for each group
     * in turn. The stored type picks the start page. As in the plain mode, the start page is shown
     * alone first, its neighbours arrive 444 ms later, and the page change listener extends the
     * strip one page at a time.
     */
    private void setViewPager() {
        final int groupPosition = MySave.getGroupPosition(context);
        switch (MySave.getType(context)) {
            case "bookClass":
                // Class pages always use child 0, so the stored child is reset before any page is
                // built.
                MySave.setChildPosition(context, 0);
                // Group 0's class page is the very first page of the book, so it only gets its
                // intro appended and stays at index 0 with first set.
                if (groupPosition == 0) {
                    viewList.add(new BottomSheetFragment(context, behavior, dialog, groupPosition, 0, "bookClass"));
                    groupList.add(groupPosition);
                    childList.add(0);
                    typeList.add("bookClass");
                    first = true;
                    new Thread(() -> handler.postDelayed(() -> {
                        viewList.add(new BottomSheetFragment(context, behavior, dialog, groupPosition, 0, "bookIntro"));
                        groupList.add(groupPosition);
                        childList.add(0);
                        typeList.add("bookIntro");
                        adapter.notifyDataSetChanged();
                    }, 444L)).start();
                } else {
                    viewList.add(new BottomSheetFragment(context, behavior, dialog, groupPosition, 0, "bookClass"));
                    groupList.add(groupPosition);
                    childList.add(0);
                    typeList.add("bookClass");
                    new Thread(() -> handler.postDelayed(() -> {
                        // The page before a class page is the previous group's last content child.
                        // With chapter = [3, 1, 5], group 1's class page gets (0,2) before it and
                        // group 1's intro after it.
                        viewList.add(0, new BottomSheetFragment(context, behavior, dialog, groupPosition - 1, (chapter.get(groupPosition - 1) - 1), "bookContent"));
                        groupList.add(0, groupPosition - 1);
                        childList.add(0, (chapter.get(groupPosition - 1) - 1));
                        typeList.add(0, "bookContent");
                        viewList.add(new BottomSheetFragment(context, behavior, dialog, groupPosition, 0, "bookIntro"));
                        groupList.add(groupPosition);
                        childList.add(0);
                        typeList.add("bookIntro");
                        // 設置adapter
                        adapter = new SimplePagerAdapter();
                        viewPager.setAdapter(adapter);
                        viewPager.setCurrentItem(1);
                    }, 444L)).start();
                }
                break;
            case "bookIntro": {
                MySave.setChildPosition(context, 0);
                // childPosition is read back right after being set to 0, so the content page
                // appended after the intro is always child 0 of the same group.
                int childPosition = MySave.getChildPosition(context);
                viewList.add(new BottomSheetFragment(context, behavior, dialog, groupPosition, 0, "bookIntro"));
                groupList.add(groupPosition);
                childList.add(0);
                typeList.add("bookIntro");
                new Thread(() -> handler.postDelayed(() -> {
                    // An intro page sits between its group's class page and that group's first
                    // content child.
                    viewList.add(0, new BottomSheetFragment(context, behavior, dialog, groupPosition, 0, "bookClass"));
                    groupList.add(0, groupPosition);
                    childList.add(0, 0);
                    typeList.add(0, "bookClass");
                    viewList.add(new BottomSheetFragment(context, behavior, dialog, groupPosition, childPosition, "bookContent"));
                    groupList.add(groupPosition);
                    childList.add(childPosition);
                    typeList.add("bookContent");
                    // 設置adapter
                    adapter = new SimplePagerAdapter();
                    viewPager.setAdapter(adapter);
                    viewPager.setCurrentItem(1);
                }, 444L)).start();
                break;
            }
            case "bookContent": {
                // 取得章節以及節數
                int childPosition = MySave.getChildPosition(context);
                // 判斷當前章是否是最後一章，且到尾頁的最後
                if (groupPosition == chapter.size() - 1 && childPosition == chapter.get(groupPosition) - 1 && childPosition > 0) {
                    // This is the last child of the last group, not its only one: only the previous
                    // child is prepended and nothing is appended.
                    viewList.add(new BottomSheetFragment(context, behavior, dialog, groupPosition, childPosition, "bookContent"));
                    groupList.add(groupPosition);
                    childList.add(childPosition);
                    typeList.add("bookContent");
                    new Thread(() -> handler.postDelayed(() -> {
                        viewList.add(0, new BottomSheetFragment(context, behavior, dialog, groupPosition, childPosition - 1, "bookContent"));
                        groupList.add(0, groupPosition);
                        childList.add(0, childPosition - 1);
                        typeList.add(0, "bookContent");
                        // 設置adapter
                        adapter = new SimplePagerAdapter();
                        viewPager.setAdapter(adapter);
                        viewPager.setCurrentItem(1);
                    }, 444L)).start();
                } else if (chapter.get(groupPosition) == 1) {
                    // In a group with one child, that child is preceded by its own intro page and
                    // followed by the next group's class page, if there is a next group.
                    viewList.add(new BottomSheetFragment(context, behavior, dialog, groupPosition, childPosition, "bookContent"));
                    groupList.add(groupPosition);
                    childList.add(childPosition);
                    typeList.add("bookContent");
                    new Thread(() -> handler.postDelayed(() -> {
                        viewList.add(0, new BottomSheetFragment(context, behavior, dialog, groupPosition, 0, "bookIntro"));
                        groupList.add(0, groupPosition);
                        childList.add(0, 0);
                        typeList.add(0, "bookIntro");
                        if (groupPosition < chapter.size() - 1) {
                            viewList.add(new BottomSheetFragment(context, behavior, dialog, groupPosition + 1, 0, "bookClass"));
                            groupList.add(groupPosition + 1);
                            childList.add(0);
                            typeList.add("bookClass");
                        }
                        // 設置adapter
                        adapter = new SimplePagerAdapter();
                        viewPager.setAdapter(adapter);
                        viewPager.setCurrentItem(1);
                    }, 444L)).start();
                } else if (childPosition == chapter.get(groupPosition) - 1) {
                    // The first branch already took the last group, so this is the last child of a
                    // group with a group after it, and the next page is that group's class page.
                    // With chapter = [3, 1, 5], (0,2) gets (0,1) before it and group 1's class
                    // page after it.
                    viewList.add(new BottomSheetFragment(context, behavior, dialog, groupPosition, childPosition, "bookContent"));
                    groupList.add(groupPosition);
                    childList.add(childPosition);
                    typeList.add("bookContent");
                    new Thread(() -> handler.postDelayed(() -> {
                        viewList.add(0, new BottomSheetFragment(context, behavior, dialog, groupPosition, childPosition - 1, "bookContent"));
                        groupList.add(0, groupPosition);
                        childList.add(0, childPosition - 1);
                        typeList.add(0, "bookContent");
                        viewList.add(new BottomSheetFragment(context, behavior, dialog, groupPosition + 1, 0, "bookClass"));
                        groupList.add(groupPosition + 1);
                        childList.add(0);
                        typeList.add("bookClass");
                        // 設置adapter
                        adapter = new SimplePagerAdapter();
                        viewPager.setAdapter(adapter);
                        viewPager.setCurrentItem(1);
                    }, 444L)).start();
                } else if (childPosition == 0) {
                    // Child 0 of a group with several children follows its own group's intro page
                    // and precedes child 1.
                    viewList.add(new BottomSheetFragment(context, behavior, dialog, groupPosition, childPosition, "bookContent"));
                    groupList.add(groupPosition);
                    childList.add(childPosition);
                    typeList.add("bookContent");
                    new Thread(() -> handler.postDelayed(() -> {
                        viewList.add(0, new BottomSheetFragment(context, behavior, dialog, groupPosition, 0, "bookIntro"));
                        groupList.add(0, groupPosition);
                        childList.add(0, 0);
                        typeList.add(0, "bookIntro");
                        viewList.add(new BottomSheetFragment(context, behavior, dialog, groupPosition, childPosition + 1, "bookContent"));
                        groupList.add(groupPosition);
                        childList.add(childPosition + 1);
                        typeList.add("bookContent");
                        // 設置adapter
                        adapter = new SimplePagerAdapter();
                        viewPager.setAdapter(adapter);
                        viewPager.setCurrentItem(1);
                    }, 444L)).start();
                } else {
                    // A middle child has same-group neighbours on both sides. For example, (2,2)
                    // gets (2,1) and (2,3).
                    viewList.add(new BottomSheetFragment(context, behavior, dialog, groupPosition, childPosition, "bookContent"));
                    groupList.add(groupPosition);
                    childList.add(childPosition);
                    typeList.add("bookContent");
                    new Thread(() -> handler.postDelayed(() -> {
                        viewList.add(0, new BottomSheetFragment(context, behavior, dialog, groupPosition, childPosition - 1, "bookContent"));
                        groupList.add(0, groupPosition);
                        childList.add(0, childPosition - 1);
                        typeList.add(0, "bookContent");
                        viewList.add(new BottomSheetFragment(context, behavior, dialog, groupPosition, childPosition + 1, "bookContent"));
                        groupList.add(groupPosition);
                        childList.add(childPosition + 1);
                        typeList.add("bookContent");
                        // 設置adapter
                        adapter = new SimplePagerAdapter();
                        viewPager.setAdapter(adapter);
                        viewPager.setCurrentItem(1);
                    }, 444L)).start();
                }
                break;
            }
        }
        // The start page is shown alone here until the delayed runnable above adds its neighbours.
        adapter = new SimplePagerAdapter();
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                int group = groupList.get(position);
                int child = childList.get(position);
                // The type of the selected page drives the step below, because the order differs
                // for class, intro and content pages.
                String type = typeList.get(position);
                if (first) {
                    viewList.get(0).stopPlayer(false);
                } else if (now_position != position) {
                    viewList.get(now_position).stopPlayer(false);
                }
                now_position = position;
                first = false;
                boolean flag = false;
                // Stays empty only in the cases where flag prevents any insertion.
                String now_type = "";
                if (position > prev_position) {
                    // 判斷是否滑動到尾頁，如果是的話需要把章節+1，並且第一頁是從0開始
                    if (position + 1 == viewList.size()) {
                        // The forward order is class, intro, content child 0, the later children
                        // up to the last, and then the next group's class page; nothing follows
                        // the last child of the last group. With chapter = [3, 1, 5], group 1 goes
                        // class, intro, (1,0), and then group 2's class page.
                        switch (type) {
                            case "bookClass":
                                now_type = "bookIntro";
                                child = 0;
                                break;
                            case "bookIntro":
                                now_type = "bookContent";
                                child = 0;
                                break;
                            case "bookContent":
                                if (child == chapter.get(group) - 1) {
                                    if (group == chapter.size() - 1) {
                                        flag = true;
                                    } else {
                                        group++;
                                        now_type = "bookClass";
                                        child = 0;
                                    }
                                } else {
                                    child++;
                                    now_type = "bookContent";
                                }
                                break;
                        }
                        if (!flag) {
                            int finalGroup = group;
                            int finalChild = child;
                            String finalType = now_type;
                            new Thread(() -> handler.postDelayed(() -> {
                                // A second visit to the last page before this runs must not append again.
                                if (position + 1 != viewList.size()) return;
                                viewList.add(new BottomSheetFragment(context, behavior, dialog, finalGroup, finalChild, finalType));
                                groupList.add(finalGroup);
                                childList.add(finalChild);
                                typeList.add(finalType);
                                adapter.notifyDataSetChanged();
                            }, 444L)).start();
                        }
                    }
                } else {
                    // 判斷是否滑動到首頁，如果是的話需要把章節-1，並且第一頁是從0開始
                    if (position == 0) {
                        // The backward order mirrors the forward one. A class page is preceded by
                        // the previous group's last content child, with nothing before group 0's
                        // class page; an intro is preceded by its class page, content child 0 by
                        // its intro, and any other child by the child before it.
                        switch (type) {
                            case "bookClass":
                                if (group == 0) {
                                    flag = true;
                                } else {
                                    group--;
                                    child = chapter.get(group) - 1;
                                    now_type = "bookContent";
                                }
                                break;
                            case "bookIntro":
                                now_type = "bookClass";
                                child = 0;
                                break;
                            case "bookContent":
                                if (child == 0) {
                                    now_type = "bookIntro";
                                } else {
                                    child--;
                                    now_type = "bookContent";
                                }
                                break;
                        }
                        if (!flag) {
                            int finalGroup = group;
                            int finalChild = child;
                            String finalType = now_type;
                            new Thread(() -> handler.postDelayed(() -> {
                                // Only prepend while the first page is still shown, and only once.
                                if (viewPager.getCurrentItem() != 0) return;
                                viewList.add(0, new BottomSheetFragment(context, behavior, dialog, finalGroup, finalChild, finalType));
                                groupList.add(0, finalGroup);
                                childList.add(0, finalChild);
                                typeList.add(0, finalType);
                                // Inserting at the front rebuilds the adapter and moves to index
                                // 1, as in the plain mode, so the page on screen keeps its place.
                                adapter = new SimplePagerAdapter();
                                viewPager.setAdapter(adapter);
                                viewPager.setCurrentItem(1);
                            }, 444L)).start();
                        }
                    }
                }
                MySave.setGroupPosition(context, groupList.get(position));
                MySave.setChildPosition(context, childList.get(position));
                MySave.setType(context, typeList.get(position));
                selectBook(position);
                prev_position = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        selectBook(viewPager.getCurrentItem());
    }

    /**
     * Builds the header title for the saved position and logs it as reading history. Group and
     * child come from MySave rather than from the lists, and are shifted to 1-based, so a stored
     * group 0 child 2 becomes group 1, child 3; position only selects the page type. The title
     * starts as column 2 of the getTitle row with double quotes removed and is then extended
     * according to the type.
     */
    private void selectBook(int position) {
        int group = MySave.getGroupPosition(context) + 1;
        int child = MySave.getChildPosition(context) + 1;
        SQLHelper sql = new SQLHelper(context);
        ArrayList<String> data = sql.getTitle(sql.selectBook().get(MySave.getSelectBook(context)).get(2), group);
        sql.close();
        String title = data.get(2).replaceAll("\"", "");
        // 閱讀紀錄
        BookmarkSQLHelper history = new BookmarkSQLHelper(context);
        switch (typeList.get(position)) {
            case "bookContent":
                // Selected book indexes below 4 use the chapter_number format, or poem_number for
                // stored group 18; other books use the English formats below.
                if (MySave.getSelectBook(context) < 4) {
                    // 不等於詩經
                    if (MySave.getGroupPosition(context) != 18) {
                        title += context.getString(R.string.chapter_number, child);
                    } else {
                        title += context.getString(R.string.poem_number, child);
                    }
                } else {
                    // group is 1-based here, so 19 is the same group that the branch above matches
                    // as stored index 18. For that group, the bare number is appended and the
                    // whole title is upper-cased.
                    if (group == 19) {
                        title = title + " " + child;
                        title = title.toUpperCase();
                    } else {
                        title = title + " " + context.getString(R.string.chapter_number_en, child);
                    }
                }
                // Content pages log their 1-based child with kind 0. The class and intro branches
                // below log child 0 with kinds 1 and 2.
                history.addHistory(MySave.getSelectBook(context), group, child, MyTool.getToday(), 0);
                // 刪除重複的資料
                history.deleteRepeatHistory();
                history.close();
                break;
            case "bookClass":
                title += context.getString(R.string.blank) + context.getString(R.string.bookClass);
                history.addHistory(MySave.getSelectBook(context), group, 0, MyTool.getToday(), 1);
                // 刪除重複的資料
                history.deleteRepeatHistory();
                history.close();
                break;
            case "bookIntro":
                title += context.getString(R.string.blank) + context.getString(R.string.bookIntro);
                history.addHistory(MySave.getSelectBook(context), group, 0, MyTool.getToday(), 2);
                // 刪除重複的資料
                history.deleteRepeatHistory();
                history.close();
                break;
        }
        // The static header view is set only when the reading activity has one, but the title is
        // always stored in MySave.
        if (ReadActivity.bottom_title != null)
            ReadActivity.bottom_title.setText(title);
        MySave.setTitle(context, title);
        // When the host activity's local class name contains the bookmark_activity string, its
        // history list is refreshed 444 ms later, after the row added above; this path casts the
        // context to Activity.
        if (context != null && ((Activity) context).getLocalClassName().contains(context.getString(R.string.bookmark_activity)))
            handler.postDelayed(() -> {
                if (context != null)
                    ((BookMarkActivity) context).refresh_history();
            }, 444L);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onDestroy() {
        // When the sheet is destroyed over WordsActivity, that activity's list adapter is notified
        // so that its rows are redrawn.
        super.onDestroy();
        // 取得當前activity
        if (context != null) {
            if (((AppCompatActivity) context).getClass().getSimpleName().equals("WordsActivity")) {
                WordsAdapter adapter = ((WordsActivity) context).adapter;
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 滑動頁面內部實作
     */
    private class SimplePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // Reads the live list size, so an append followed by notifyDataSetChanged makes the
            // new page reachable.
            return viewList.size();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Each page object is its own view, so it is added to the container and also returned
            // as the page key; isViewFromObject then matches the two by identity.
            container.addView(viewList.get(position));
            return viewList.get(position);
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Only the view is removed; the page object stays in viewList and is added again when
            // the pager needs that index once more.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return object == view;
        }
    }
}
