/*
 * Shows a swipeable pager of entries taken from parallel lists passed in the launching intent:
 * number, bead, content, character indexes and footnotes per entry, plus the entry to open. An
 * entry counts as pageable when at least one of its indexed content characters is a lowercase
 * letter a–z. The pager opens on the requested entry with the nearest pageable neighbor on each
 * side, and when the user reaches either end it adds the next pageable entry after a 444 ms delay.
 * Title and short-title lists for the saved book are loaded from the database before the pager is
 * built.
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

public class BeadActivity extends AppCompatActivity {
    /**
     * Field alias for the activity, used inside listeners and lambdas.
     */
    AppCompatActivity This = this;
    ViewPager viewPager;
    ArrayList<BeadFragment> viewList = new ArrayList<>();
    SimplePagerAdapter adapter;
    /**
     * The temp lists are parallel and indexed by entry; tempIndex holds, per entry, the content
     * positions checked for lowercase letters.
     */
    ArrayList<String> tempNumber = new ArrayList<>();
    ArrayList<String> tempBead = new ArrayList<>();
    ArrayList<String> tempContent = new ArrayList<>();
    ArrayList<ArrayList<Integer>> tempIndex = new ArrayList<>();

    ArrayList<String> newNumber = new ArrayList<>();
    ArrayList<String> newBead = new ArrayList<>();
    ArrayList<String> newContent = new ArrayList<>();
    ArrayList<ArrayList<Integer>> newIndex = new ArrayList<>();
    /**
     * Last selected pager position, compared with each new one to tell the swipe direction.
     */
    int prev_position;
    int page;
    /**
     * True when the requested entry sits at pager index 0 because no pageable entry comes before
     * it.
     */
    boolean isFirst = false;
    /**
     * Marker returned by the two search methods when no pageable entry exists in that direction;
     * it must never equal a real entry index.
     */
    private int over = 9487;
    private Handler handler = new Handler();
    ArrayList<ArrayList<String>> footArray = new ArrayList<>();
    /**
     * Static, so the value set on the back key is shared by all instances and outlives this
     * activity.
     */
    static boolean isBack = false;
    public ArrayList<String> title = new ArrayList<>();
    public ArrayList<String> simple_title = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(MyTool.changeStyle(This,"main"));
        setContentView(R.layout.activity_bead);

        Bundle bundle = getIntent().getExtras();
        if(bundle!=null) {
            tempNumber = bundle.getStringArrayList("tempNumber");
            tempBead = bundle.getStringArrayList("tempBead");
            tempContent = bundle.getStringArrayList("tempContent");
            tempIndex = (ArrayList<ArrayList<Integer>>) bundle.getSerializable("tempIndex");
            page = bundle.getInt("page");
            footArray = (ArrayList<ArrayList<String>>) bundle.getSerializable("footArray");
        }
        // Titles load first because setViewPager builds pages right away.
        getSimpleTitle();
        setViewPager();
    }
    /**
     * Uses column 2 of the saved book's row as the key for getData, then keeps columns 2 and 3 of
     * each result row with every double quote removed, so "\"Ab\"" becomes Ab.
     */
    private void getSimpleTitle(){
        SQLHelper sqlHelper = new SQLHelper(This);

        ArrayList<ArrayList<String>> temp;
        ArrayList<ArrayList<String>> instance = sqlHelper.selectBook();
        temp = sqlHelper.getData(instance.get(MySave.getSelectBook(This)).get(2));
        sqlHelper.close();

        for (int gp = 0; gp < temp.size(); gp++) {
            title.add(temp.get(gp).get(2).replaceAll("\"", ""));
            simple_title.add(temp.get(gp).get(3).replaceAll("\"", ""));
        }
    }
    /**
     * Searches forward from indexNumber for the first pageable entry and returns its index, or
     * over once indexNumber reaches the end. Each indexed position is checked as a one-character
     * substring, so content "abC" with indexes [0,2] counts only 'a' and still qualifies.
     */
    private int checkBeadPlus(int indexNumber){
        if(indexNumber!=tempNumber.size()){
            int count=0;
            ArrayList<Integer> list = MyTool.IntegerToArray(""+String.valueOf(tempIndex.get(indexNumber)));
            for(int im=0;im<list.size();im++){
                if(tempContent.get(indexNumber).substring(list.get(im),list.get(im)+1).matches("[a-z]")){
                    count++;
                }
            }
                if(count==0){
                    return checkBeadPlus(indexNumber+1);
                }
                else {
                    return indexNumber;
                }
        }
        else {
            return over;
        }
    }
    /**
     * Mirror of checkBeadPlus that searches backward and returns over once the index drops below
     * zero.
     */
    private int checkBeadLess(int indexNumber){
        if(indexNumber>=0){
            int count=0;
            ArrayList<Integer> list = MyTool.IntegerToArray(""+String.valueOf(tempIndex.get(indexNumber)));
            for(int im=0;im<list.size();im++){
                if(tempContent.get(indexNumber).substring(list.get(im),list.get(im)+1).matches("[a-z]")){
                    count++;
                }
            }
            if(count==0){
                return checkBeadLess(indexNumber-1);
            }
            else {
                return indexNumber;
            }
        }
        else {
            return over;
        }
    }
    private void setViewPager() {
        // Pageable entries are copied, in order, into the new lists.
        for(int i=0;i<tempNumber.size();i++){
            int count=0;
            ArrayList<Integer> list = MyTool.IntegerToArray(""+String.valueOf(tempIndex.get(i)));
            for(int im=0;im<list.size();im++){
                if(tempContent.get(i).substring(list.get(im),list.get(im)+1).matches("[a-z]")){
                    count++;
                }
            }
            if(count!=0){
                newNumber.add(tempNumber.get(i));
                newBead.add(tempBead.get(i));
                newContent.add(tempContent.get(i));
                newIndex.add(tempIndex.get(i));
            }
        }
        // addPage holds the entry index of each pager page in display order, and viewList holds
        // the matching pages. The requested page is always added, whether it is pageable or not.
        // For example, with five entries, page 2, and entries 0 and 3 pageable but entry 1 not,
        // addPage is [0,2,3] and isFirst stays false.
        ArrayList<Integer> addPage = new ArrayList<Integer>();
        for (int ii=0;ii<tempNumber.size();ii++){
            if(ii==page){
                if(page==0){//頭
                    isFirst = true;
                    addPage.add(ii);
                    if(checkBeadPlus(ii+1)!=over) addPage.add(checkBeadPlus(ii+1));
                }
                else if(page==tempNumber.size()-1){
                    if(checkBeadLess(ii-1)!=over) {
                        addPage.add(checkBeadLess(ii-1));
                    }
                    else {
                        isFirst = true;
                    }
                    addPage.add(ii);
                }//尾
                else {
                    if(checkBeadLess(ii-1)!=over){
                        addPage.add(checkBeadLess(ii-1));
                    }
                    else {
                        isFirst = true;
                    }
                    addPage.add(ii);
                    if(checkBeadPlus(ii+1)!=over) addPage.add(checkBeadPlus(ii+1));
                }//一般狀況
            }
        }

        for(int i: addPage){
                ArrayList<Integer> list = MyTool.IntegerToArray(""+String.valueOf(tempIndex.get(i)));
                viewList.add(new BeadFragment(This,tempNumber.get(i),tempBead.get(i), tempContent.get(i),list,footArray.get(i)));

        }

        adapter = new SimplePagerAdapter();
        viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(adapter);
        // Unless the requested entry is first, it is at index 1 after its earlier neighbor.
        if(isFirst==false) viewPager.setCurrentItem(1);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                if (position > prev_position) {

                    // A forward swipe onto the last page extends the pager only if that page is
                    // not the final entry. Appending leaves the existing positions in place, so
                    // notifyDataSetChanged is enough.
                    if((position+1)==viewList.size() && addPage.get(addPage.size()-1)!=tempNumber.size()-1){
                        int newPlus = checkBeadPlus(addPage.get(addPage.size()-1)+1);
                        if(newPlus!=over) {
                            // Only the latest visit to an edge adds its page; a post still pending from an
                            // earlier visit would add the same page twice.
                            handler.removeCallbacksAndMessages(null);
                            handler.postDelayed(() -> {
                                addPage.add(newPlus);
                                ArrayList<Integer> list = MyTool.IntegerToArray(""+String.valueOf(tempIndex.get(newPlus)));
                                viewList.add(new BeadFragment(This,tempNumber.get(newPlus), tempBead.get(newPlus),tempContent.get(newPlus),list,footArray.get(newPlus)));
                                adapter.notifyDataSetChanged();
                            }, 444);
                        }
                    }
                }
                else {
                    // Prepending moves every position up by one, so a new adapter is set and index
                    // 1 is selected, which keeps the user on the page they were viewing.
                    if (position == 0) {
                        if (addPage.get(0) - 1 >= 0){
                            int newLess = checkBeadLess(addPage.get(0) - 1);
                            if(newLess!=over) {
                                // As in the forward case, a pending post is cleared so only the
                                // latest edge visit adds a page.
                                handler.removeCallbacksAndMessages(null);
                                handler.postDelayed(() -> {
                                    addPage.add(0,newLess);
                                    ArrayList<Integer> list = MyTool.IntegerToArray(""+String.valueOf(tempIndex.get(newLess)));
                                    viewList.add(0,new BeadFragment(This,tempNumber.get(newLess), tempBead.get(newLess),tempContent.get(newLess),list,footArray.get(newLess)));
                                    adapter = new SimplePagerAdapter();
                                    viewPager.setAdapter(adapter);
                                    viewPager.setCurrentItem(1);
                                }, 444);
                            }
                        }
                    }
                }
                // Updated only after the checks above, which compare against the previous
                // position.
                prev_position = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Closes the activity; the View parameter lets it serve as a click handler.
     */
    public void left(View view) {
        This.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MyTool.changeOrientation(This);
        // Clears each page's save list and sets its list adapter again, so the rows rebind when
        // the activity returns.
        if(viewList!=null && viewList.size()>0) {
            for (BeadFragment f : viewList) {
                f.save.clear();
                f.listView.setAdapter(f.adapter);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down counts, so auto-repeats from a held key go to super.
        if(keyCode== KeyEvent.KEYCODE_BACK&&event.getRepeatCount()==0) {  //repeatCount是按壓次數
            isBack = true;
            This.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Each page object is itself the view, so destroyItem casts it to View and isViewFromObject
     * compares identities. Pages stay in viewList, so a removed page is added again later from the
     * same object. getCount follows viewList, which is why appending needs notifyDataSetChanged.
     */
    private class SimplePagerAdapter extends PagerAdapter{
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
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object obj) {
            container.removeView((View) obj);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object obj) {
            return obj==view;
        }
    }
}
