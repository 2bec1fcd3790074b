/*
 * Runs the search screen of a reading app: it loads the selected translation's table names from
 * SQLHelper, lets the user limit the search to a picked start and end position, and runs title,
 * outline, content, footnote or combined searches into separate list views. selectBook fills the
 * shared lists that setPickerView, setSeekBar and defaultSearch read, and the last two write the
 * six-value searchArray that every query uses as its range. Long searches run in AsyncTasks behind
 * a progress dialog. The screen also drives the MediaPlayer held in ReadActivity.player, and the
 * bottom navigation moves to other screens.
 */
package ted.android.bibleread.search;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatSeekBar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.sevenheaven.segmentcontrol.SegmentControl;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import ted.android.bibleread.R;
import ted.android.bibleread.bookmark.BookMarkActivity;
import ted.android.bibleread.data.DataActivity;
import ted.android.bibleread.read.ChooseListViewAdapter;
import ted.android.bibleread.read.ReadActivity;
import ted.android.bibleread.read.ViewPagerBottomSheet;
import ted.android.bibleread.setting.SettingActivity;
import ted.android.bibleread.tool.Config;
import ted.android.bibleread.tool.DownloadTask;
import ted.android.bibleread.tool.MySave;
import ted.android.bibleread.tool.MyTool;
import ted.android.bibleread.tool.SQLHelper;

public class SearchActivity extends AppCompatActivity implements View.OnClickListener, View.OnLongClickListener {
	/**
	 * Alias for the activity, passed wherever a Context or activity is needed, including from
	 * lambdas and the inner AsyncTask classes.
	 */
	AppCompatActivity This = SearchActivity.this;
	RelativeLayout viewAll, viewTitle, viewOutline, viewContent, viewFootnote;
	View clickAll, clickTitle, clickOutline, clickContent, clickFootnote;
	EditText searchAll, searchTitle, searchOutline, searchContent, searchFootnote;
	ListView listViewAll, listViewTitle, listViewOutline, listViewContent, listViewFootnote, listViewTran;
	BottomNavigationView navigationView;
	OptionsPickerView book_picker, from_picker, to_picker;
	TextView book, from, to, bottom_title;
	TextView from_chapter, to_chapter, from_segment, to_segment;
	AppCompatSeekBar from_seek_chapter, to_seek_chapter, from_seek_segment, to_seek_segment;
	RelativeLayout float_bar;
	public ImageView play;
	/**
	 * 1-based positions in the from and to pickers (picker index + 1); they select a row of
	 * getBookData and are stored as the first and fourth entries of searchArray.
	 */
	int from_chapter_number, to_chapter_number;
	/**
	 * Each flag is true when the matching table-name column of bookData is blank; the title,
	 * outline and footnote searches check these before querying.
	 */
	boolean noClass, noIntro, noFootnote, noImportant, noData;
	SegmentControl control;
	ScrollView rangeView;
	TextView searchResultAll, searchResultTitle, searchResultOutline, searchResultContent, searchResultFootnote;
	/**
	 * Y position of the last ACTION_DOWN on the floating bar.
	 */
	float y;
	/**
	 * Time of the last bottom-sheet opening, in SystemClock.elapsedRealtime milliseconds, used to
	 * debounce repeated taps.
	 */
	long lastClickTime;
	boolean noTable = false; // 沒有指定的搜尋範圍表

	ArrayList<String> bookData = new ArrayList<>();
	ArrayList<ArrayList<String>> getSearchData = new ArrayList<>(); // 取得預設搜尋範圍
	ArrayList<ArrayList<String>> getBookData = new ArrayList<>(); // 取得章&節數資料
	ArrayList<ArrayList<String>> getSectionData = new ArrayList<>(); // 取得全部節數資料
	ArrayList<String> searchArray = new ArrayList<>(); // 取得章節範圍
	ArrayList<String> tranData = new ArrayList<>();

	/**
	 * Audio file that setPlayer last resolved; null when the saved type is neither outline nor
	 * content.
	 */
	File file;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(MyTool.changeStyle(This, "main"));
		setContentView(R.layout.activity_search);
		MyTool.sendEvent(This, getString(R.string.search), getString(R.string.search), getString(R.string.search));

		// The order matters: selectBook fills the lists, the pickers must exist before setSeekBar
		// and defaultSearch use them, and setSeekBar must fill getSectionData slots 0 and 1 before
		// defaultSearch removes and replaces them.
		init();
		selectBook();
		setNavigationView();
		setSegmentControl();
		setPickerView();
		setSeekBar();
		setTranListView(MySave.getSelectBook(This));
		setSearch(searchAll);
		setSearch(searchTitle);
		setSearch(searchOutline);
		setSearch(searchContent);
		setSearch(searchFootnote);
		defaultSearch(MySave.getSearchBook(This));
	}

	@SuppressLint("ClickableViewAccessibility")
	private void init() {
		navigationView = findViewById(R.id.navigationView);
		control = findViewById(R.id.segment_control);
		viewAll = findViewById(R.id.viewAll);
		viewTitle = findViewById(R.id.viewTitle);
		viewOutline = findViewById(R.id.viewOutline);
		viewContent = findViewById(R.id.viewContent);
		viewFootnote = findViewById(R.id.viewFootnote);
		searchAll = findViewById(R.id.searchAll);
		searchTitle = findViewById(R.id.searchTitle);
		searchOutline = findViewById(R.id.searchOutline);
		searchContent = findViewById(R.id.searchContent);
		searchFootnote = findViewById(R.id.searchFootnote);
		clickAll = findViewById(R.id.clickAll);
		clickTitle = findViewById(R.id.clickTitle);
		clickOutline = findViewById(R.id.clickOutline);
		clickContent = findViewById(R.id.clickContent);
		clickFootnote = findViewById(R.id.clickFootnote);
		clickAll.setOnClickListener(this);
		clickTitle.setOnClickListener(this);
		clickOutline.setOnClickListener(this);
		clickContent.setOnClickListener(this);
		clickFootnote.setOnClickListener(this);
		searchResultAll = findViewById(R.id.searchResultAll);
		searchResultTitle = findViewById(R.id.searchResultTitle);
		searchResultOutline = findViewById(R.id.searchResultOutline);
		searchResultContent = findViewById(R.id.searchResultContent);
		searchResultFootnote = findViewById(R.id.searchResultFootnote);
		listViewAll = findViewById(R.id.listViewAll);
		listViewTitle = findViewById(R.id.listViewTitle);
		listViewOutline = findViewById(R.id.listViewOutline);
		listViewContent = findViewById(R.id.listViewContent);
		listViewFootnote = findViewById(R.id.listViewFootnote);
		listViewTran = findViewById(R.id.listViewTran);
		rangeView = findViewById(R.id.rangeView);
		book = findViewById(R.id.book);
		from = findViewById(R.id.from);
		to = findViewById(R.id.to);
		from_chapter = findViewById(R.id.number_chapter1);
		to_chapter = findViewById(R.id.number_chapter2);
		from_segment = findViewById(R.id.number_segment1);
		to_segment = findViewById(R.id.number_segment2);
		from_seek_chapter = findViewById(R.id.seek_chapter1);
		to_seek_chapter = findViewById(R.id.seek_chapter2);
		from_seek_segment = findViewById(R.id.seek_segment1);
		to_seek_segment = findViewById(R.id.seek_segment2);
		MyTool.changeSeekBarColor(from_seek_chapter, MyTool.getThemeColor(This, "main_color"));
		MyTool.changeSeekBarColor(to_seek_chapter, MyTool.getThemeColor(This, "main_color"));
		MyTool.changeSeekBarColor(from_seek_segment, MyTool.getThemeColor(This, "main_color"));
		MyTool.changeSeekBarColor(to_seek_segment, MyTool.getThemeColor(This, "main_color"));
		float_bar = findViewById(R.id.float_bar);
		bottom_title = findViewById(R.id.bottom_title);
		// Both swipe directions, and a plain tap, end in the same debounced onClick(), which opens
		// the bottom sheet; returning true consumes every touch on the bar.
		float_bar.setOnTouchListener((v, event) -> {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					y = event.getY();
					break;

				case MotionEvent.ACTION_UP:
					float yy = event.getY();
					if (y > yy) {
						onClick();
					} else {
						onClick();
					}
					break;
			}
			return true;
		});
		play = findViewById(R.id.play);
		play.setOnLongClickListener(this);
	}

	/**
	 * Empties the lists that selectBook refills; getSectionData and searchArray are left as they
	 * are.
	 */
	private void allClear() {
		bookData.clear();
		getSearchData.clear();
		getBookData.clear();
		tranData.clear();
	}

	// 選書
	private void selectBook() {
		allClear();
		SQLHelper helper = new SQLHelper(This);
		ArrayList<ArrayList<String>> data = helper.selectBook();
		// The row for the saved translation index; its columns hold the table names used below and
		// in every search (2 picker data, 3 and 5 title tables, 6 outline, 7 content, 10 footnote,
		// 18 search ranges).
		bookData = data.get(MySave.getSelectBook(This));

		// 沒有指定搜尋表時使用預設表
		if (!bookData.get(18).trim().isEmpty()) {
			noTable = false; // 有表
			getSearchData = helper.getData(bookData.get(18));
		} else {
			noTable = true;
			getSearchData = helper.getData("search_big5_48");
		}
		// Rows of this table feed both pickers: column 2 is the label and column 4 is the maximum
		// of the chapter seek bar.
		getBookData = helper.getData(bookData.get(2));
		helper.close();
		// A blank column means this translation has no such table, so the matching search tab
		// shows a toast instead of querying.
		noClass = bookData.get(6).trim().isEmpty();
		noIntro = bookData.get(3).trim().isEmpty();
		noFootnote = bookData.get(10).trim().isEmpty();
		noImportant = bookData.get(13).trim().isEmpty();
		noData = bookData.get(17).trim().isEmpty();

		// 取得書目
		for (int i = 0; i < data.size(); i++) {
			// Column 1 of every translation row becomes the label list shown on the translation
			// tab.
			tranData.add(data.get(i).get(1));
		}
	}

	// 取得節數資料
	private void getSectionData(int chapter, int buttonType) {
		SQLHelper helper = new SQLHelper(This);
		// ArrayList.add(index, …) inserts and shifts later entries right, so callers remove the
		// old entry at that index first; this keeps slot 0 for the start row and slot 1 for the
		// end row. Each list holds per-chapter segment counts, read by chapter minus 1.
		getSectionData.add(buttonType, helper.getSectionData(bookData.get(7), chapter));
		helper.close();
	}

	// 設定Picker
	private void setPickerView() {
		ArrayList<String> from_pickerData = new ArrayList<>();
		// The from and to lists hold the same labels with double quotes stripped; they are built
		// separately so each picker owns its own list.
		for (int i = 0; i < getBookData.size(); i++) {
			String BookName = getBookData.get(i).get(2).replaceAll("\"", "");
			from_pickerData.add(BookName);
		}
		ArrayList<String> to_pickerData = new ArrayList<>();
		for (int i = 0; i < getBookData.size(); i++) {
			String BookName = getBookData.get(i).get(2).replaceAll("\"", "");
			to_pickerData.add(BookName);
		}

		ArrayList<String> getSearchData1 = new ArrayList<>();
		for (int i = 0; i < getSearchData.size(); i++) {
			getSearchData1.add(getSearchData.get(i).get(1));
		}

		// Makes repeated labels unique by appending R.string.blank to later copies. For [A, B, A,
		// A], i=0 changes entries 3 and 2 to A+blank; then i=2 finds entry 3 equal and appends
		// again, giving [A, B, A+blank, A+blank+blank].
		for (int i = 0; i < getSearchData1.size(); i++) {
			for (int j = getSearchData1.size() - 1; j >= 0; j--) {
				if (getSearchData1.get(i).equals(getSearchData1.get(j)) && i < j) {
					String temp = getSearchData1.get(j) + getString(R.string.blank);
					getSearchData1.remove(j);
					getSearchData1.add(j, temp);
				}
			}
		}

		// Choosing a preset range hands its index to defaultSearch, which resets both pickers, the
		// seek bars and searchArray.
		book_picker = new OptionsPickerView.Builder(This, (options1, option2, options3, v) -> {
			Log.w("SearchActivity", "position = " + options1);
			defaultSearch(options1);
		}).build();
		book_picker.setPicker(getSearchData1);
		book_picker.setSelectOptions(MySave.getSearchBook(This));
		// Shows the first preset's label; defaultSearch, called right after in onCreate, replaces
		// it with the saved preset.
		book.setText(getSearchData1.get(0));

		// Picking a start row resets the start side: its chapter maximum comes from column 4 of
		// that row, its segment maximum from chapter 1's count, and both seek bars move to 1.
		from_picker = new OptionsPickerView.Builder(This, (options1, option2, options3, v) -> {
			from.setText(from_pickerData.get(options1));
			from_chapter_number = options1 + 1;
			// Drops the old slot-0 list so the insert below puts the new one back at index 0.
			getSectionData.remove(0);
			getSectionData(from_chapter_number, 0);
			setSeekBarMax(from_seek_chapter, getBookData.get(options1).get(4));
			setSeekBarMax(from_seek_segment, getSectionData.get(0).get(0));
			setFromSeekBarProgress();
		}).build();
		// Columns 2 and 3 of a search-range row are the 1-based start and end picker positions;
		// row 0 sets the initial values.
		from_chapter_number = Integer.parseInt(getSearchData.get(0).get(2));
		from_picker.setPicker(from_pickerData);
		from_picker.setSelectOptions(from_chapter_number - 1);
		from.setText(from_pickerData.get(from_chapter_number - 1));

		to_picker = new OptionsPickerView.Builder(This, (options1, option2, options3, v) -> {
			to.setText(to_pickerData.get(options1));
			to_chapter_number = options1 + 1;
			getSectionData.remove(1);
			getSectionData(to_chapter_number, 1);
			setSeekBarMax(to_seek_chapter, getBookData.get(options1).get(4));
			// The end segment maximum is the last chapter's count: with column 4 equal to "4", the
			// lookup reads index 3 of slot 1.
			setSeekBarMax(to_seek_segment, getSectionData.get(1).get(Integer.parseInt(getBookData.get(options1).get(4)) - 1));
			setToSeekBarProgress();
		}).build();
		to_chapter_number = Integer.parseInt(getSearchData.get(0).get(3));
		to_picker.setPicker(to_pickerData);
		to_picker.setSelectOptions(to_chapter_number - 1);
		to.setText(to_pickerData.get(to_chapter_number - 1));
	}

	/**
	 * Applies preset row position: saves it, reads its start and end picker positions, reloads
	 * slots 0 and 1 of getSectionData, resets the pickers and seek bars, and writes the whole
	 * range into searchArray. It needs from_picker, to_picker and both getSectionData slots to
	 * exist already.
	 */
	private void defaultSearch(int position) {
		ArrayList<String> from_pickerData = new ArrayList<>();
		for (int i = 0; i < getBookData.size(); i++) {
			String BookName = getBookData.get(i).get(2).replaceAll("\"", "");
			from_pickerData.add(BookName);
		}
		ArrayList<String> to_pickerData = new ArrayList<>();
		for (int i = 0; i < getBookData.size(); i++) {
			String BookName = getBookData.get(i).get(2).replaceAll("\"", "");
			to_pickerData.add(BookName);
		}

		ArrayList<String> getSearchData1 = new ArrayList<>();
		for (int i = 0; i < getSearchData.size(); i++) {
			getSearchData1.add(getSearchData.get(i).get(1));
		}

		for (int i = 0; i < getSearchData1.size(); i++) {
			for (int j = getSearchData1.size() - 1; j >= 0; j--) {
				if (getSearchData1.get(i).equals(getSearchData1.get(j)) && i < j) {
					String temp = getSearchData1.get(j) + getString(R.string.blank);
					getSearchData1.remove(j);
					getSearchData1.add(j, temp);
				}
			}
		}
		// The index is saved first, so onCreate reopens on this preset.
		MySave.setSearchBook(This, position);
		book.setText(getSearchData1.get(position));
		int from_chapter_number = Integer.parseInt(getSearchData.get(position).get(2));
		int to_chapter_number = Integer.parseInt(getSearchData.get(position).get(3));
		// The locals shadow the fields, which are only updated after the seek bar maxima are set.
		getSectionData.remove(0);
		getSectionData(from_chapter_number, 0);
		from_picker.setSelectOptions(from_chapter_number - 1);
		from.setText(from_pickerData.get(from_chapter_number - 1));
		setSeekBarMax(from_seek_chapter, getBookData.get(from_chapter_number - 1).get(4));
		setSeekBarMax(from_seek_segment, getSectionData.get(0).get(0));
		this.from_chapter_number = from_chapter_number;
		getSectionData.remove(1);
		getSectionData(to_chapter_number, 1);
		to_picker.setSelectOptions(to_chapter_number - 1);
		to.setText(to_pickerData.get(to_chapter_number - 1));
		setSeekBarMax(to_seek_chapter, getBookData.get(to_chapter_number - 1).get(4));
		setSeekBarMax(to_seek_segment, getSectionData.get(1).get(Integer.parseInt(getBookData.get(to_chapter_number - 1).get(4)) - 1));
		this.to_chapter_number = to_chapter_number;
		setAllSeekBarProgress();
		// After setAllSeekBarProgress, the texts read "1", "1", last chapter and its last segment,
		// so the default range covers both picked rows in full.
		setSearchArray(Integer.toString(this.from_chapter_number), from_chapter.getText().toString(), from_segment.getText().toString(), Integer.toString(this.to_chapter_number), to_chapter.getText().toString(), to_segment.getText().toString());
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onClick(View v) {
		// One helper serves the synchronous branches, which query on the UI thread; the all and
		// footnote branches pass the work to AsyncTasks.
		ArrayList<ArrayList<String>> search;
		SQLHelper helper = new SQLHelper(This);
		ArrayList<String> content = new ArrayList<>();
		switch (v.getId()) {
			//全部搜尋
			case R.id.clickAll:
				// Whitespace-only input counts as empty and only shows a toast.
				if (searchAll.getText().toString().trim().length() != 0) {
					MyTool.sendEvent(This, getString(R.string.search), getString(R.string.search_all), searchAll.getText().toString());
					new AllTask().execute(searchAll.getText().toString());
				} else {
					MyTool.showToast(This, getString(R.string.search_empty));
				}
				break;

			//標題搜尋
			case R.id.clickTitle:
				if (searchTitle.getText().toString().trim().length() != 0) {
					if (noIntro) {
						MyTool.showToast(This, getString(R.string.no_search_data));
					} else {
						MyTool.sendEvent(This, getString(R.string.search), getString(R.string.search_title), searchTitle.getText().toString());
						// Title search filters only by the start and end picker positions
						// (searchArray entries 0 and 3), not by chapter or segment.
						ArrayList<ArrayList<String>> searchTitle1 = helper.searchTitle(bookData.get(3), searchTitle.getText().toString(), searchArray.get(0), searchArray.get(3));
						ArrayList<ArrayList<String>> searchTitle2 = helper.searchTitle(bookData.get(5), searchTitle.getText().toString(), searchArray.get(0), searchArray.get(3));
						helper.close();
						// The count shown covers the rows of both title tables, as the list below does.
						searchResultTitle.setText(getString(R.string.search_result, this.searchTitle.getText(), searchTitle1.size() + searchTitle2.size()));
						search = new ArrayList<>();
						// Rows from the column-5 table go in before those from the column-3 table,
						// so among tied rows of equal size the column-5 rows stay first.
						search.addAll(searchTitle2);
						search.addAll(searchTitle1);
						// Sorts by the integer in column 1. On equal values the shorter row goes
						// first; rows with the same value and the same size keep their order.
						Collections.sort(search, (o1, o2) -> {
							int order1 = Integer.parseInt(o1.get(1));
							int order2 = Integer.parseInt(o2.get(1));
							if (order1 < order2) {
								return -1;
							} else if (order1 == order2) {
								if (o1.size() < o2.size()) {
									return -1;
								} else {
									return o1.size() > o2.size() ? 1 : 0;
								}
							} else {
								return 1;
							}
						});
						// Column 2 of each sorted row is the text shown in the list.
						for (ArrayList<String> value : search) {
							content.add(value.get(2));
						}
						SearchListViewAdapter adapter = new SearchListViewAdapter(This, listViewTitle, searchTitle.getText().toString().trim(), 2, content, getBookData, search, null, bottom_title, float_bar);
						listViewTitle.setAdapter(adapter);
						listViewTitle.setFastScrollEnabled(true);
						MyTool.hideKeyBoard(This);
					}
				} else {
					MyTool.showToast(This, getString(R.string.search_empty));
				}
				break;

			// 綱要搜尋
			case R.id.clickOutline:
				if (searchOutline.getText().toString().trim().length() != 0) {
					// The outline search needs the column-6 table; without it only a toast
					// appears.
					if (noClass) {
						MyTool.showToast(This, getString(R.string.no_search_data));
					} else {
						MyTool.sendEvent(This, getString(R.string.search), getString(R.string.bookClass), searchOutline.getText().toString());
						// Passes all six range values in the order setSearchArray stores them.
						search = helper.searchOutline(bookData.get(6), searchOutline.getText().toString(), searchArray.get(0), searchArray.get(1), searchArray.get(2), searchArray.get(3), searchArray.get(4), searchArray.get(5));
						helper.close();
						searchResultOutline.setText(getString(R.string.search_result, this.searchOutline.getText(), search.size()));
						for (int i = 0; i < search.size(); i++) {
							content.add(search.get(i).get(5));
						}
						SearchListViewAdapter adapter = new SearchListViewAdapter(This, listViewOutline, searchOutline.getText().toString().trim(), 1, content, getBookData, search, null, bottom_title, float_bar);
						listViewOutline.setAdapter(adapter);
						listViewOutline.setFastScrollEnabled(true);
						MyTool.hideKeyBoard(This);
					}
				} else {
					MyTool.showToast(This, getString(R.string.search_empty));
				}
				break;

			// 內文搜尋
			case R.id.clickContent:
				// Content search has no blank-table check; column 7 is always queried.
				if (searchContent.getText().toString().trim().length() != 0) {
					MyTool.sendEvent(This, getString(R.string.search), getString(R.string.content), searchContent.getText().toString());
					search = helper.searchContent(bookData.get(7), searchContent.getText().toString(), searchArray.get(0), searchArray.get(1), searchArray.get(2), searchArray.get(3), searchArray.get(4), searchArray.get(5));
					helper.close();
					searchResultContent.setText(getString(R.string.search_result, this.searchContent.getText(), search.size()));
					for (int i = 0; i < search.size(); i++) {
						// For translation index 4 the displayed text is column 4 of each row;
						// every other translation uses column 5.
						if (MySave.getSelectBook(This) == 4) {
							content.add(search.get(i).get(4));
						} else {
							content.add(search.get(i).get(5));
						}
					}
					SearchListViewAdapter adapter = new SearchListViewAdapter(This, listViewContent, searchContent.getText().toString().trim(), 0, content, getBookData, search, null, bottom_title, float_bar);
					listViewContent.setAdapter(adapter);
					listViewContent.setFastScrollEnabled(true);
					MyTool.hideKeyBoard(This);
				} else {
					MyTool.showToast(This, getString(R.string.search_empty));
				}
				break;

			// 註解搜尋
			case R.id.clickFootnote:
				// Footnote search runs in FootnoteTask, which shows its result when it finishes.
				if (searchFootnote.getText().toString().trim().length() != 0) {
					if (noFootnote) {
						MyTool.showToast(This, getString(R.string.no_search_data));
					} else {
						MyTool.sendEvent(This, getString(R.string.search), getString(R.string.footNote), searchFootnote.getText().toString());
						new FootnoteTask().execute(searchFootnote.getText().toString());
					}
				} else {
					MyTool.showToast(This, getString(R.string.search_empty));
				}
				break;
		}
	}

	// 輸入框
	private void setSearch(final EditText search) {
		// Starts each box at 16sp; the watcher below switches the size and gravity with the
		// content.
		search.setSingleLine(true);
		search.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int after) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Every box writes to the same saved string, so the text typed in one tab is
				// restored into whichever tab is opened next.
				MySave.setSearchString(This, s.toString());
				if (s.toString().length() > 0) {
					search.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
					search.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
				} else {
					search.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
					search.setGravity(Gravity.CENTER);
				}
			}
		});
		// The keyboard search action repeats the button logic of onClick(View), keyed by the box's
		// id; other IME actions return false so the default handling still runs.
		search.setOnEditorActionListener((v, actionId, event) -> {
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				if (search.getText().toString().trim().length() != 0) {
					ArrayList<ArrayList<String>> search1, search2, search3;
					SQLHelper helper = new SQLHelper(This);
					ArrayList<String> content = new ArrayList<>();
					// This switch mirrors onClick(View); any change to a search branch has to be
					// made in both.
					switch (search.getId()) {
						//全部搜尋
						case R.id.searchAll:
							MyTool.sendEvent(This, getString(R.string.search), getString(R.string.search_all), search.getText().toString());
							new AllTask().execute(search.getText().toString());
							break;

						//標題搜尋
						case R.id.searchTitle:
							if (noIntro) {
								MyTool.showToast(This, getString(R.string.no_search_data));
							} else {
								MyTool.sendEvent(This, getString(R.string.search), getString(R.string.search_title), search.getText().toString());
								// Same two-table title query and tie ordering as the title button
								// branch.
								search1 = helper.searchTitle(bookData.get(3), search.getText().toString(), searchArray.get(0), searchArray.get(3));
								search2 = helper.searchTitle(bookData.get(5), search.getText().toString(), searchArray.get(0), searchArray.get(3));
								helper.close();
								searchResultTitle.setText(getString(R.string.search_result, search.getText(), search1.size() + search2.size()));
								search3 = new ArrayList<>();
								search3.addAll(search2);
								search3.addAll(search1);
								Collections.sort(search3, (o1, o2) -> {
									int order1 = Integer.parseInt(o1.get(1));
									int order2 = Integer.parseInt(o2.get(1));
									if (order1 < order2) {
										return -1;
									} else if (order1 == order2) {
										if (o1.size() < o2.size()) {
											return -1;
										} else {
											return o1.size() > o2.size() ? 1 : 0;
										}
									} else {
										return 1;
									}
								});
								for (ArrayList<String> value : search3) {
									content.add(value.get(2));
								}
								SearchListViewAdapter adapter = new SearchListViewAdapter(This, listViewTitle, search.getText().toString().trim(), 2, content, getBookData, search3, null, bottom_title, float_bar);
								listViewTitle.setAdapter(adapter);
								listViewTitle.setFastScrollEnabled(true);
								MyTool.hideKeyBoard(This);
							}
							break;

						// 綱要搜尋
						case R.id.searchOutline:
							if (noClass) {
								MyTool.showToast(This, getString(R.string.no_search_data));
							} else {
								MyTool.sendEvent(This, getString(R.string.search), getString(R.string.bookClass), search.getText().toString());
								search1 = helper.searchOutline(bookData.get(6), search.getText().toString(), searchArray.get(0), searchArray.get(1), searchArray.get(2), searchArray.get(3), searchArray.get(4), searchArray.get(5));
								helper.close();
								searchResultOutline.setText(getString(R.string.search_result, search.getText(), search1.size()));
								for (int i = 0; i < search1.size(); i++) {
									content.add(search1.get(i).get(5));
								}
								SearchListViewAdapter adapter = new SearchListViewAdapter(This, listViewOutline, search.getText().toString().trim(), 1, content, getBookData, search1, null, bottom_title, float_bar);
								listViewOutline.setAdapter(adapter);
								listViewOutline.setFastScrollEnabled(true);
								MyTool.hideKeyBoard(This);
							}
							break;

						// 內文搜尋
						case R.id.searchContent:
							MyTool.sendEvent(This, getString(R.string.search), getString(R.string.content), search.getText().toString());
							search1 = helper.searchContent(bookData.get(7), search.getText().toString(), searchArray.get(0), searchArray.get(1), searchArray.get(2), searchArray.get(3), searchArray.get(4), searchArray.get(5));
							helper.close();
							searchResultContent.setText(getString(R.string.search_result, search.getText(), search1.size()));
							for (int i = 0; i < search1.size(); i++) {
								if (MySave.getSelectBook(This) == 4) {
									content.add(search1.get(i).get(4));
								} else {
									content.add(search1.get(i).get(5));
								}
							}
							SearchListViewAdapter adapter = new SearchListViewAdapter(This, listViewContent, search.getText().toString().trim(), 0, content, getBookData, search1, null, bottom_title, float_bar);
							listViewContent.setAdapter(adapter);
							listViewContent.setFastScrollEnabled(true);
							MyTool.hideKeyBoard(This);
							break;

						// 註解搜尋
						case R.id.searchFootnote:
							if (noFootnote) {
								MyTool.showToast(This, getString(R.string.no_search_data));
							} else {
								MyTool.sendEvent(This, getString(R.string.search), getString(R.string.footNote), search.getText().toString());
								new FootnoteTask().execute(search.getText().toString());
							}
							break;
					}
				} else {
					MyTool.showToast(This, getString(R.string.search_empty));
				}
				return true;
			}
			return false;
		});
		// Set after the watcher is added, so the restored text also sets the matching size and
		// gravity.
		search.setText(MySave.getSearchString(This));
	}

	private void setSeekBarMax(AppCompatSeekBar seekBar, String max) {
		// The string must hold an integer; a non-numeric column value throws
		// NumberFormatException.
		seekBar.setMax(Integer.parseInt(max));
	}

	private void setFromSeekBarProgress() {
		// Moves the start side to chapter 1, segment 1; on these bars both progress 0 and 1 show
		// as "1".
		from_seek_chapter.setProgress(1);
		from_chapter.setText("1");
		from_seek_segment.setProgress(1);
		from_segment.setText("1");
	}

	private void setToSeekBarProgress() {
		// Moves the end side to the last chapter and its last segment, showing the maxima as text.
		to_seek_chapter.setProgress(to_seek_chapter.getMax());
		to_chapter.setText(Integer.toString(to_seek_chapter.getMax()));
		to_seek_segment.setProgress(to_seek_segment.getMax());
		to_segment.setText(Integer.toString(to_seek_segment.getMax()));
	}

	private void setAllSeekBarProgress() {
		// Start bars go to progress 0, which the listeners show as "1"; the texts are set here as
		// well, since setProgress only notifies when the value changes.
		from_chapter.setText(Integer.toString(1));
		from_seek_chapter.setProgress(0);
		from_segment.setText(Integer.toString(1));
		from_seek_segment.setProgress(0);
		to_seek_chapter.setProgress(to_seek_chapter.getMax());
		to_chapter.setText(Integer.toString(to_seek_chapter.getMax()));
		to_seek_segment.setProgress(to_seek_segment.getMax());
		to_segment.setText(Integer.toString(to_seek_segment.getMax()));
	}

	private void setSeekBar() {
		// Loads both getSectionData slots, sets all four maxima, resets the bars and writes
		// searchArray before the listeners are attached, so this first setup triggers none of
		// them.
		getSectionData(from_chapter_number, 0);
		setSeekBarMax(from_seek_chapter, getBookData.get(from_chapter_number - 1).get(4));
		setSeekBarMax(from_seek_segment, getSectionData.get(0).get(0));
		getSectionData(to_chapter_number, 1);
		setSeekBarMax(to_seek_chapter, getBookData.get(to_chapter_number - 1).get(4));
		setSeekBarMax(to_seek_segment, getSectionData.get(1).get(Integer.parseInt(getBookData.get(to_chapter_number - 1).get(4)) - 1));
		setAllSeekBarProgress();
		setSearchArray(Integer.toString(from_chapter_number), from_chapter.getText().toString(), from_segment.getText().toString(), Integer.toString(to_chapter_number), to_chapter.getText().toString(), to_segment.getText().toString());

		from_seek_chapter.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Progress 0 and 1 both mean chapter 1. With progress 5, the text becomes "5" and
				// the segment maximum is slot 0's count at index 4.
				if (progress == 0) {
					from_chapter.setText("1");
					setSeekBarMax(from_seek_segment, getSectionData.get(0).get(progress));
				} else {
					from_chapter.setText(Integer.toString(progress));
					setSeekBarMax(from_seek_segment, getSectionData.get(0).get(progress - 1));
				}
				// Any chapter change sends the start segment back to 1.
				from_seek_segment.setProgress(0);
				from_segment.setText("1");
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		});
		from_seek_segment.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Progress 0 is shown as segment 1, so the texts never read 0.
				if (progress == 0) {
					from_segment.setText("1");
				} else {
					from_segment.setText(Integer.toString(progress));
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		});
		to_seek_chapter.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Same chapter mapping as the start side, reading slot 1 for the end row's counts.
				if (progress == 0) {
					to_chapter.setText("1");
					setSeekBarMax(to_seek_segment, getSectionData.get(1).get(progress));
				} else {
					to_chapter.setText(Integer.toString(progress));
					setSeekBarMax(to_seek_segment, getSectionData.get(1).get(progress - 1));
				}
				// A new end chapter selects its last segment, so the range runs to the end of that
				// chapter.
				to_seek_segment.setProgress(to_seek_segment.getMax());
				to_segment.setText(Integer.toString(to_seek_segment.getMax()));
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		});
		to_seek_segment.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// As on the start side, progress 0 is shown as 1.
				if (progress == 0) {
					to_segment.setText("1");
				} else {
					to_segment.setText(Integer.toString(progress));
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		});
	}

	private void setSegmentControl() {
		// Tabs 0–4 each show one search panel, tab 5 the range editor and tab 6 the translation
		// list; only the chosen view is visible.
		String[] text = getResources().getStringArray(R.array.search);
		control.setText(text);
		// Each search tab takes focus and reloads the shared saved string into its own box, which
		// keeps the same query across tabs.
		control.setOnSegmentControlClickListener(index -> {
			switch (index) {
				case 0:
					viewAll.setVisibility(View.VISIBLE);
					viewTitle.setVisibility(View.GONE);
					viewOutline.setVisibility(View.GONE);
					viewContent.setVisibility(View.GONE);
					viewFootnote.setVisibility(View.GONE);
					rangeView.setVisibility(View.GONE);
					listViewTran.setVisibility(View.GONE);
					searchAll.requestFocus();
					searchTitle.clearFocus();
					searchOutline.clearFocus();
					searchContent.clearFocus();
					searchFootnote.clearFocus();
					searchAll.setText(MySave.getSearchString(This));
					break;
				case 1:
					viewAll.setVisibility(View.GONE);
					viewTitle.setVisibility(View.VISIBLE);
					viewOutline.setVisibility(View.GONE);
					viewContent.setVisibility(View.GONE);
					viewFootnote.setVisibility(View.GONE);
					rangeView.setVisibility(View.GONE);
					listViewTran.setVisibility(View.GONE);
					searchAll.clearFocus();
					searchTitle.requestFocus();
					searchOutline.clearFocus();
					searchContent.clearFocus();
					searchFootnote.clearFocus();
					searchTitle.setText(MySave.getSearchString(This));
					break;
				case 2:
					viewAll.setVisibility(View.GONE);
					viewTitle.setVisibility(View.GONE);
					viewOutline.setVisibility(View.VISIBLE);
					viewContent.setVisibility(View.GONE);
					viewFootnote.setVisibility(View.GONE);
					rangeView.setVisibility(View.GONE);
					listViewTran.setVisibility(View.GONE);
					searchAll.clearFocus();
					searchTitle.clearFocus();
					searchOutline.requestFocus();
					searchContent.clearFocus();
					searchFootnote.clearFocus();
					searchOutline.setText(MySave.getSearchString(This));
					break;
				case 3:
					viewAll.setVisibility(View.GONE);
					viewTitle.setVisibility(View.GONE);
					viewOutline.setVisibility(View.GONE);
					viewContent.setVisibility(View.VISIBLE);
					viewFootnote.setVisibility(View.GONE);
					rangeView.setVisibility(View.GONE);
					listViewTran.setVisibility(View.GONE);
					searchAll.clearFocus();
					searchTitle.clearFocus();
					searchOutline.clearFocus();
					searchContent.requestFocus();
					searchFootnote.clearFocus();
					searchContent.setText(MySave.getSearchString(This));
					break;
				case 4:
					viewAll.setVisibility(View.GONE);
					viewTitle.setVisibility(View.GONE);
					viewOutline.setVisibility(View.GONE);
					viewContent.setVisibility(View.GONE);
					viewFootnote.setVisibility(View.VISIBLE);
					rangeView.setVisibility(View.GONE);
					listViewTran.setVisibility(View.GONE);
					searchAll.clearFocus();
					searchTitle.clearFocus();
					searchOutline.clearFocus();
					searchContent.clearFocus();
					searchFootnote.requestFocus();
					searchFootnote.setText(MySave.getSearchString(This));
					break;
				// The range tab hides the keyboard, since it has no text box.
				case 5:
					MyTool.sendEvent(This, getString(R.string.search), getString(R.string.range), getString(R.string.browse));
					MyTool.hideKeyBoard(This);
					viewAll.setVisibility(View.GONE);
					viewTitle.setVisibility(View.GONE);
					viewOutline.setVisibility(View.GONE);
					viewContent.setVisibility(View.GONE);
					viewFootnote.setVisibility(View.GONE);
					rangeView.setVisibility(View.VISIBLE);
					listViewTran.setVisibility(View.GONE);
					searchAll.clearFocus();
					searchTitle.clearFocus();
					searchOutline.clearFocus();
					searchContent.clearFocus();
					searchFootnote.clearFocus();
					break;
				// The translation tab also hides the keyboard and shows listViewTran.
				case 6:
					MyTool.sendEvent(This, getString(R.string.search), getString(R.string.add_trans), getString(R.string.browse));
					MyTool.hideKeyBoard(This);
					viewAll.setVisibility(View.GONE);
					viewTitle.setVisibility(View.GONE);
					viewOutline.setVisibility(View.GONE);
					viewContent.setVisibility(View.GONE);
					viewFootnote.setVisibility(View.GONE);
					rangeView.setVisibility(View.GONE);
					listViewTran.setVisibility(View.VISIBLE);
					searchAll.clearFocus();
					searchTitle.clearFocus();
					searchOutline.clearFocus();
					searchContent.clearFocus();
					searchFootnote.clearFocus();
					break;
			}
		});
		// Starts on the content tab, with visibility and focus set here directly to match it.
		control.setSelectedIndex(3);
		viewAll.setVisibility(View.GONE);
		viewTitle.setVisibility(View.GONE);
		viewOutline.setVisibility(View.GONE);
		viewContent.setVisibility(View.VISIBLE);
		viewFootnote.setVisibility(View.GONE);
		rangeView.setVisibility(View.GONE);
		listViewTran.setVisibility(View.GONE);
		searchAll.clearFocus();
		searchTitle.clearFocus();
		searchOutline.clearFocus();
		searchContent.requestFocus();
		searchFootnote.clearFocus();
	}

	/**
	 * Public with a View parameter, so it can be a layout onClick handler; book, from and to each
	 * open their picker.
	 */
	public void book(View v) {
		book_picker.show();
	}

	public void from(View v) {
		from_picker.show();
	}

	public void to(View v) {
		to_picker.show();
	}

	/**
	 * Checks the range in order: picker position first, then chapter, then segment, all compared
	 * as integers. For example, start 1/5/10 and end 1/5/3 tie on position and chapter and fail on
	 * segment, so the error dialog shows and searchArray keeps its old values.
	 */
	public void OK(View v) {
		int to_chapter_number1 = Integer.parseInt(to_chapter.getText().toString());
		int from_chapter_number1 = Integer.parseInt(from_chapter.getText().toString());
		int to_segment_number1 = Integer.parseInt(to_segment.getText().toString());
		int from_segment_number1 = Integer.parseInt(from_segment.getText().toString());
		// A lower end position fails at once, whatever the chapter and segment values.
		if (to_chapter_number < from_chapter_number) {
			MyTool.showDialog(This, getString(R.string.search_error), "");
		} else {
			if (to_chapter_number == from_chapter_number) {
				if (to_chapter_number1 < from_chapter_number1) {
					MyTool.showDialog(This, getString(R.string.search_error), "");
				} else {
					if (to_chapter_number1 == from_chapter_number1) {
						if (to_segment_number1 < from_segment_number1) {
							MyTool.showDialog(This, getString(R.string.search_error), "");
						} else {
							setSearchArray(Integer.toString(from_chapter_number), from_chapter.getText().toString(), from_segment.getText().toString(), Integer.toString(to_chapter_number), to_chapter.getText().toString(), to_segment.getText().toString());
							MyTool.showToast(This, getString(R.string.search_success));
							MyTool.sendEvent(This, getString(R.string.search), getString(R.string.range), getString(R.string.setting));
						}
					} else {
						setSearchArray(Integer.toString(from_chapter_number), from_chapter.getText().toString(), from_segment.getText().toString(), Integer.toString(to_chapter_number), to_chapter.getText().toString(), to_segment.getText().toString());
						MyTool.showToast(This, getString(R.string.search_success));
						MyTool.sendEvent(This, getString(R.string.search), getString(R.string.range), getString(R.string.setting));
					}
				}
			} else {
				setSearchArray(Integer.toString(from_chapter_number), from_chapter.getText().toString(), from_segment.getText().toString(), Integer.toString(to_chapter_number), to_chapter.getText().toString(), to_segment.getText().toString());
				MyTool.showToast(This, getString(R.string.search_success));
				MyTool.sendEvent(This, getString(R.string.search), getString(R.string.range), getString(R.string.setting));
			}
		}
	}

	/**
	 * Layout used by every query: [0] start picker position, [1] start chapter, [2] start segment,
	 * [3] end picker position, [4] end chapter, [5] end segment, all as strings.
	 */
	private void setSearchArray(String from_chapter_number, String from_chapter, String from_segment, String to_chapter_number, String to_chapter, String to_segment) {
		searchArray.clear();
		searchArray.add(from_chapter_number);
		searchArray.add(from_chapter);
		searchArray.add(from_segment);
		searchArray.add(to_chapter_number);
		searchArray.add(to_chapter);
		searchArray.add(to_segment);
	}

	private void setTranListView(int position) {
		// position marks the current translation in the adapter.
		ChooseListViewAdapter tranAdapter = new ChooseListViewAdapter(This, tranData, position);
		listViewTran.setAdapter(tranAdapter);
		listViewTran.setOnItemClickListener((adapterView, view, i, l) -> {
			MyTool.sendEvent(This, getString(R.string.search), getString(R.string.add_trans), tranData.get(i));
			MySave.setSelectBook(This, i);
			// For translation indexes 1 and 3, a saved font style above 2 is reset to 0.
			if (MySave.getSelectBook(This) == 1 || MySave.getSelectBook(This) == 3) {
				if (MySave.getFontStyle(This) > 2) {
					MySave.setFontStyle(This, 0);
				}
			}
			MySave.setClick(This, false);
			float_bar.setVisibility(View.GONE);
			// Reloads in the same order as onCreate, then rebuilds this list so the new selection
			// is marked; defaultSearch is not called, so the range returns to search row 0 via
			// setSeekBar.
			selectBook();
			setPickerView();
			setSeekBar();
			setTranListView(MySave.getSelectBook(This));
			listViewAll.setAdapter(null);
			listViewTitle.setAdapter(null);
			listViewOutline.setAdapter(null);
			listViewContent.setAdapter(null);
			listViewFootnote.setAdapter(null);
			// Each setText("") fires the watcher, so the saved search string also ends up empty.
			searchAll.setText("");
			searchTitle.setText("");
			searchOutline.setText("");
			searchContent.setText("");
			searchFootnote.setText("");
			searchResultAll.setText("");
			searchResultTitle.setText("");
			searchResultOutline.setText("");
			searchResultContent.setText("");
			searchResultFootnote.setText("");
		});
		int color;
		// Style "1", "2" and "4" use fixed divider colors; any other style takes the theme's
		// "choose" color.
		switch (MySave.getChangeStyle(This)) {
			case "1":
				color = getResources().getColor(R.color.blue_div);
				break;
			case "2":
				color = getResources().getColor(R.color.pink_div);
				break;
			case "4":
				color = getResources().getColor(R.color.main_color5);
				break;
			default:
				color = MyTool.getThemeColor(This, "choose");
				break;
		}
		listViewTran.setDivider(new ColorDrawable(color));
		// Scaling by device density gives a divider of about one density-independent pixel.
		listViewTran.setDividerHeight((int) (1 * MyTool.getDeviceDensity(This)));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reselects the saved bottom tab, shows the floating bar with the saved title when the
		// click flag is set, and updates the play icon to match the shared player.
		navigationView.setSelectedItemId(MySave.getBottomID(This));
		MyTool.changeOrientation(This);
		if (MySave.getClick(This)) {
			float_bar.setVisibility(View.VISIBLE);
			bottom_title.setText(MySave.getTitle(This));
		}
		// The player is a static of ReadActivity, so playback started on another screen shows here
		// as pause.
		if (ReadActivity.player != null && ReadActivity.player.isPlaying()) {
			play.setImageResource(R.mipmap.pause);
		} else {
			play.setImageResource(R.mipmap.play);
		}
	}

	private void setNavigationView() {
		// Each item saves its id as the bottom tab, starts its activity and finishes this one, so
		// at most one main screen stays in the back stack.
		navigationView.setOnNavigationItemSelectedListener(item -> {
				switch (item.getItemId()) {
					case R.id.read:
						MySave.setBottomID(This, R.id.read);
						startActivity(new Intent(This, ReadActivity.class));
						This.finish();
						break;
					case R.id.data:
						MySave.setBottomID(This, R.id.data);
						startActivity(new Intent(This, DataActivity.class));
						This.finish();
						break;
					case R.id.bookmark:
						MySave.setBottomID(This, R.id.bookmark);
						startActivity(new Intent(This, BookMarkActivity.class));
						This.finish();
						break;
					case R.id.setting:
						MySave.setBottomID(This, R.id.setting);
						startActivity(new Intent(This, SettingActivity.class));
						This.finish();
						break;
				}
				return true;
			});
		// An empty reselect listener makes tapping the current tab do nothing.
		navigationView.setOnNavigationItemReselectedListener(item -> {

		});
		MyTool.disableShiftMode(navigationView);
		// Stores the search tab as current, which onResume then selects.
		MySave.setBottomID(This, R.id.search);
	}

	private void onClick() {
		// Taps within Config.DELAY_TIME of the last opened sheet are ignored; lastClickTime is
		// only updated when a sheet opens.
		if (SystemClock.elapsedRealtime() - lastClickTime < Config.DELAY_TIME) {
			return;
		}
		ViewPagerBottomSheet bottomSheet = new ViewPagerBottomSheet();
		bottomSheet.show(getSupportFragmentManager(), bottomSheet.getTag());
		lastClickTime = SystemClock.elapsedRealtime();
	}

	private void setPlayer() {
		// Toggles playback of the item saved by the reading screen. The saved group and child
		// positions are 0-based; 1 is added for file names and position keys, and the 0-based
		// values are stored again as the past group and child.
		String type = MySave.getType(This);
		int group1 = MySave.getGroupPosition(This) + 1;
		int child1 = MySave.getChildPosition(This) + 1;
		MySave.setPastGroup(This, group1 - 1);
		MySave.setPastChild(This, child1 - 1);
		String dash = getString(R.string.dash);
		String lang;
		// Translation indexes below 4 use the zho language string, all others the eng string.
		if (MySave.getSelectBook(This) < 4) {
			lang = getString(R.string.url_language_zho);
		} else {
			lang = getString(R.string.url_language_eng);
		}
		// Outline audio is named by group only; content audio by group and child plus the matching
		// englishBook entry without quotes.
		if (type.equals("bookClass")) {
			file = new File(getExternalCacheDir(),
					lang
							+ dash + getString(R.string.outline_mp3,
							MyTool.transChapter(group1)));
		} else if (type.equals("bookContent")) {
			file = new File(getExternalCacheDir(), lang + dash + getString(R.string.bible_mp3, MyTool.transChild(group1, child1), ReadActivity.englishBook.get(group1 - 1).replaceAll("\"", "")));
		} else file = null;
		// 檢查手機是否存在該音檔
		if (file != null) {
			// A missing file is downloaded first, and DownloadTask's callback calls setPlayer
			// again so playback starts once the file exists.
			if (!file.exists()) {
				new DownloadTask(This, lang, group1, child1, () -> setPlayer()).execute(type, file.getName().replaceAll(lang + dash, ""));
			} else {
				try {
					// With no player yet, one is created and prepared synchronously; the prepared
					// listener resumes from any saved position and then starts.
					if (ReadActivity.player == null) {
						ReadActivity.player = new MediaPlayer();
						ReadActivity.player.setAudioStreamType(AudioManager.STREAM_MUSIC);
						ReadActivity.player.setDataSource(file.toString());
						ReadActivity.player.setOnPreparedListener(mp -> {
							if (type.equals("bookClass")) {
								// Keys combine language, dash, group and child, with child 0 for
								// outlines: group 2 and child 3 give lang + dash + "2+3".
								String mapKey = lang + dash + group1 + "+" + 0;
								int time = MySave.getLastPlay(This, mapKey);
								if (time != 0) {
									ReadActivity.player.seekTo(time);
								}
								MySave.clearLastPlay(This, mapKey);
							} else if (type.equals("bookContent")) {
								String mapKey = lang + dash + group1 + "+" + child1;
								int time = MySave.getLastPlay(This, mapKey);
								if (time != 0) {
									ReadActivity.player.seekTo(time);
								}
								MySave.clearLastPlay(This, mapKey);
							}
							ReadActivity.player.start();
							play.setImageResource(R.mipmap.pause);
						});
						// prepare() runs on the UI thread and calls the prepared listener on
						// success.
						ReadActivity.player.prepare();
					} else {
						// An existing player is paused if playing, otherwise resumed from the
						// saved position, if any, for the current key.
						if (ReadActivity.player.isPlaying()) {
							ReadActivity.player.pause();
							play.setImageResource(R.mipmap.play);
						} else if (!ReadActivity.player.isPlaying()) {
							if (type.equals("bookClass")) {
								String mapKey = lang + dash + group1 + "+" + 0;
								int time = MySave.getLastPlay(This, mapKey);
								if (time != 0) {
									ReadActivity.player.seekTo(time);
								}
								MySave.clearLastPlay(This, mapKey);
							} else if (type.equals("bookContent")) {
								String mapKey = lang + dash + group1 + "+" + child1;
								int time = MySave.getLastPlay(This, mapKey);
								if (time != 0) {
									ReadActivity.player.seekTo(time);
								}
								MySave.clearLastPlay(This, mapKey);
							}
							ReadActivity.player.start();
							play.setImageResource(R.mipmap.pause);
						}
					}
				} catch (IOException e) {
					// If setting the source or preparing fails, the player is released and
					// cleared, so the next tap builds a new one.
					e.printStackTrace();
					ReadActivity.player.release();
					ReadActivity.player = null;
					play.setImageResource(R.mipmap.play);
				}
			}
		} else {
			// Only reached when the saved type is neither "bookClass" nor "bookContent".
			MyTool.showDialog(This, getString(R.string.download_error), "");
			play.setImageResource(R.mipmap.play);
		}
	}

	@Override
	public boolean onLongClick(View v) {
		// A long press on play stops and releases a playing player and clears its saved position,
		// so the next play starts from the beginning.
		if (v.getId() == R.id.play) {
			if (ReadActivity.player != null && ReadActivity.player.isPlaying()) {
				String type = MySave.getType(This);
				int group1 = MySave.getGroupPosition(This) + 1;
				int child1 = MySave.getChildPosition(This) + 1;
				MySave.setPastGroup(This, group1 - 1);
				MySave.setPastChild(This, child1 - 1);
				String dash = getString(R.string.dash);
				String lang;
				if (MySave.getSelectBook(This) < 4) {
					lang = getString(R.string.url_language_zho);
				} else {
					lang = getString(R.string.url_language_eng);
				}
				if (type.equals("bookClass")) {
					String mapKey = lang + dash + group1 + "+" + 0;
					MySave.clearLastPlay(This, mapKey);
				} else if (type.equals("bookContent")) {
					String mapKey = lang + dash + group1 + "+" + child1;
					MySave.clearLastPlay(This, mapKey);
				}
				play.setImageResource(R.mipmap.play);
				ReadActivity.player.stop();
				ReadActivity.player.release();
				ReadActivity.player = null;
			}
		}
		// Always consumes the long press, so no click follows it.
		return true;
	}

	/**
	 * Layout click handler for the play button.
	 */
	public void play(View v) {
		setPlayer();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press opens ReadActivity and finishes this screen; key repeats go to the
		// default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			startActivity(new Intent(This, ReadActivity.class));
			finish();
			return false;
		} else
			return super.onKeyDown(keyCode, event);
	}

	/**
	 * Runs the footnote query off the UI thread: the dialog blocks input, doInBackground queries
	 * and builds the adapter, and onPostExecute closes the helper and shows the results.
	 */
	@SuppressLint("StaticFieldLeak")
	private class FootnoteTask extends AsyncTask<String, Void, String> {
		/**
		 * The helper is created when the task is constructed on the UI thread and closed in
		 * onPostExecute.
		 */
		SQLHelper helper = new SQLHelper(This);
		ArrayList<ArrayList<String>> searchFootnote;
		SearchListViewAdapter adapter;
		ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(This);
			dialog.setCancelable(false);
			dialog.setTitle(getString(R.string.loading));
			dialog.setMessage(getString(R.string.wait));
			dialog.show();
		}

		@Override
		protected String doInBackground(String... strings) {
			// Uses searchArray as it is when the task runs; the table name is column 10 of
			// bookData.
			searchFootnote = helper.searchFootnote(bookData.get(10), strings[0], searchArray.get(0), searchArray.get(1), searchArray.get(2), searchArray.get(3), searchArray.get(4), searchArray.get(5));
			ArrayList<String> content = new ArrayList<>();
			for (int i = 0; i < searchFootnote.size(); i++) {
				content.add(searchFootnote.get(i).get(7));
			}
			// Column 7 of each footnote row is the shown text; type code 3 marks footnote results
			// for the adapter.
			adapter = new SearchListViewAdapter(This, listViewFootnote, strings[0].trim(), 3, content, getBookData, searchFootnote, null, bottom_title, float_bar);
			return strings[0];
		}

		@Override
		protected void onPostExecute(String string) {
			// The dialog is dismissed only if it is still showing.
			helper.close();
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			searchResultFootnote.setText(getString(R.string.search_result, string, searchFootnote.size()));
			listViewFootnote.setAdapter(adapter);
			listViewFootnote.setFastScrollEnabled(true);
			MyTool.hideKeyBoard(This);
		}
	}

	/**
	 * Runs every available search for the combined tab, appending title, outline, content and
	 * footnote rows to searchAll in that order while content collects the matching display texts.
	 */
	@SuppressLint("StaticFieldLeak")
	private class AllTask extends AsyncTask<String, Void, String> {
		SQLHelper helper = new SQLHelper(This);
		ArrayList<ArrayList<String>> searchAll = new ArrayList<>();
		ArrayList<String> content = new ArrayList<>();
		/**
		 * Cumulative section ends, one per kind: for 3 title, 0 outline, 10 content and 2 footnote
		 * rows, length is [3, 3, 13, 15], and the last value equals searchAll.size().
		 */
		ArrayList<Integer> length = new ArrayList<>();
		SearchListViewAdapter adapter;
		ProgressDialog dialog;
		int lengthTitle = 0, lengthOutline = 0, lengthContent = 0, lengthFootnote = 0;

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(This);
			dialog.setCancelable(false);
			dialog.setTitle(getString(R.string.loading));
			dialog.setMessage(getString(R.string.wait));
			dialog.show();
		}

		@Override
		protected String doInBackground(String... strings) {
			ArrayList<ArrayList<String>> search1, search2;
			// 標題搜尋
			if (!noIntro) {
				// Same two title tables as the title tab, filtered only by the start and end
				// picker positions.
				search1 = helper.searchTitle(bookData.get(3), strings[0], searchArray.get(0), searchArray.get(3));
				search2 = helper.searchTitle(bookData.get(5), strings[0], searchArray.get(0), searchArray.get(3));
				lengthTitle = search1.size() + search2.size();
				ArrayList<ArrayList<String>> search = new ArrayList<>();
				// Here the column-3 table's rows are added before the column-5 table's, so among
				// equal ties of the same size they come first.
				search.addAll(search1);
				search.addAll(search2);
				Collections.sort(search, (o1, o2) -> {
					int order1 = Integer.parseInt(o1.get(1));
					int order2 = Integer.parseInt(o2.get(1));
					if (order1 < order2) {
						return -1;
					} else if (order1 == order2) {
						if (o1.size() < o2.size()) {
							return -1;
						} else {
							return o1.size() > o2.size() ? 1 : 0;
						}
					} else {
						return 1;
					}
				});
				searchAll.addAll(search);
				for (int i = 0; i < search.size(); i++) {
					content.add(search.get(i).get(2));
				}
			}
			// Added even when title search is skipped, so length always has its first entry and
			// the sums below stay aligned.
			length.add(lengthTitle);
			// 綱要搜尋
			if (!noClass) {
				search1 = helper.searchOutline(bookData.get(6), strings[0], searchArray.get(0), searchArray.get(1), searchArray.get(2), searchArray.get(3), searchArray.get(4), searchArray.get(5));
				lengthOutline = search1.size();
				searchAll.addAll(search1);
				for (int i = 0; i < search1.size(); i++) {
					content.add(search1.get(i).get(5));
				}
			}
			// Each later entry adds its own count to the previous total.
			length.add(lengthOutline + length.get(0));
			// 內文搜尋
			search1 = helper.searchContent(bookData.get(7), strings[0], searchArray.get(0), searchArray.get(1), searchArray.get(2), searchArray.get(3), searchArray.get(4), searchArray.get(5));
			lengthContent = search1.size();
			searchAll.addAll(search1);
			for (int i = 0; i < search1.size(); i++) {
				if (MySave.getSelectBook(This) == 4) {
					content.add(search1.get(i).get(4));
				} else {
					content.add(search1.get(i).get(5));
				}
			}
			length.add(lengthContent + length.get(1));
			// 註釋搜尋
			if (!noFootnote) {
				search1 = helper.searchFootnote(bookData.get(10), strings[0], searchArray.get(0), searchArray.get(1), searchArray.get(2), searchArray.get(3), searchArray.get(4), searchArray.get(5));
				lengthFootnote = search1.size();
				searchAll.addAll(search1);
				for (int i = 0; i < search1.size(); i++) {
					content.add(search1.get(i).get(7));
				}
			}
			// Footnote rows, when present, are last, so this entry is the total row count.
			length.add(lengthFootnote + length.get(2));

			// Type code 4 plus the length boundaries go to the adapter with searchAll, whose rows
			// follow the same section order.
			adapter = new SearchListViewAdapter(This, listViewAll, strings[0].trim(), 4, content, getBookData, searchAll, length, bottom_title, float_bar);
			return strings[0];
		}

		@Override
		protected void onPostExecute(String string) {
			helper.close();
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			// The displayed count is the total of all four sections.
			searchResultAll.setText(getString(R.string.search_result, string, searchAll.size()));
			listViewAll.setAdapter(adapter);
			listViewAll.setFastScrollEnabled(true);
			MyTool.hideKeyBoard(This);
		}
	}
}
