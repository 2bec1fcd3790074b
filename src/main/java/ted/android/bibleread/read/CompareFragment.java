/*
 * Shows one verse reference in every translation that SQLHelper.selectBook returns, as rows of a
 * RecyclerView filled through MyAdapter. The user can drag rows to reorder them, tick rows, and
 * copy or share the ticked texts; the add buttons open TranslationActivity. The constructor wires
 * the views, sets the title and calls selectBook, which fills parallel lists from the database.
 * setListView then joins each translation's rows into one string and builds a fresh adapter and
 * ItemTouchHelper. isEdit and isCheck switch between drag mode and tick mode, and the context is
 * always cast to CompareActivity.
 */
package ted.android.bibleread.read;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import ted.android.bibleread.R;
import ted.android.bibleread.tool.MySave;
import ted.android.bibleread.tool.MyTool;
import ted.android.bibleread.tool.SQLHelper;

@SuppressLint("ViewConstructor")
public class CompareFragment extends RelativeLayout implements View.OnClickListener {

	/**
	 * Held as the hosting CompareActivity: the code casts it to reach the activity's title list
	 * and viewList, so this panel must be built with that activity as its context.
	 */
	private Context context;

	/**
	 * chapter is a zero-based index into the activity's title list and is sent to the database as
	 * chapter + 1; section and segment are passed and shown unchanged.
	 */
	int chapter, section, segment;

	/**
	 * While isEdit is true the ItemTouchHelper is attached, so rows can only be dragged in edit
	 * mode.
	 */
	boolean isEdit = false;
	/**
	 * Mirrors whether the bottom action bar is visible, meaning tick mode is on.
	 */
	boolean isCheck = false;

	TextView title, sub_title, edit, share_text, copy_text, add_text;
	RelativeLayout sub, bottom_down;
	ImageView left, menu, share, copy, add;

	RecyclerView recyclerView;
	MyAdapter adapter;
	/**
	 * One row per translation; the code reads column 0 as the integer book number, 1 as the full
	 * title, 7 as the key for getCompareContent and 15 as the short title.
	 */
	ArrayList<ArrayList<String>> allData = new ArrayList<>();
	/**
	 * contentData, content_title, simple_title and content are parallel lists: index i in each
	 * belongs to allData row i.
	 */
	ArrayList<ArrayList<ArrayList<String>>> contentData = new ArrayList<>();
	ArrayList<String> simple_title = new ArrayList<>();
	ArrayList<String> content_title = new ArrayList<>();
	ArrayList<String> content = new ArrayList<>();
	ItemTouchHelperCallback callback;
	ItemTouchHelper helper;

	public CompareFragment(Context context, int chapter, int section, int segment) {
		super(context);
		this.context = context;
		this.chapter = chapter;
		this.section = section;
		this.segment = segment;
		// The order matters: init must find the views before setTitle uses them, and selectBook
		// must fill the lists before setListView reads them.
		View view = View.inflate(context, R.layout.compare_fragment, null);
		init(view);
		setTitle();
		selectBook();
		setListView();
		addView(view);
	}

	private void init(View view) {
		title = view.findViewById(R.id.title);
		sub_title = view.findViewById(R.id.sub_title);
		sub = view.findViewById(R.id.sub);
		left = view.findViewById(R.id.left);
		edit = view.findViewById(R.id.edit);
		edit.setOnClickListener(this);
		recyclerView = view.findViewById(R.id.recyclerView);
		menu = view.findViewById(R.id.menu);

		share = view.findViewById(R.id.share);
		copy = view.findViewById(R.id.copy);
		add = view.findViewById(R.id.add);
		share_text = view.findViewById(R.id.share_text);
		copy_text = view.findViewById(R.id.copy_text);
		add_text = view.findViewById(R.id.add_text);

		menu.setOnClickListener(this);
		share.setOnClickListener(this);
		copy.setOnClickListener(this);
		add.setOnClickListener(this);
		share_text.setOnClickListener(this);
		copy_text.setOnClickListener(this);
		add_text.setOnClickListener(this);

		bottom_down = view.findViewById(R.id.bottom_down);
	}

	//設置標題
	private void setTitle() {
		title.setText(context.getString(R.string.bookmark_title_content
				, ((CompareActivity) context).title.get(chapter)
				, Integer.toString(section), Integer.toString(segment)));

		//確認各元件寬度
		title.post(() -> {
			// The posted block runs after layout, so left and edit have measured widths. On the
			// first run no sizes are saved, so the else branch stores them; later panels reuse the
			// stored values even if those widths change.
			if (!MySave.getImageSize(context).isEmpty()
					&& !MySave.getTextSize(context).isEmpty()) {
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				//設置與edit, left的關係
				params.addRule(RelativeLayout.END_OF, R.id.left);
				params.addRule(RelativeLayout.START_OF, R.id.edit);
				params.addRule(RelativeLayout.CENTER_VERTICAL);
				//edit與left寬度相等
				int imageSize = Integer.parseInt(MySave.getImageSize(context));
				int textSize = Integer.parseInt(MySave.getTextSize(context));
				// The narrower side gets the difference as a margin so the title text is centred.
				// Example: left 150 and edit 100 give a marginEnd of 50, leaving 150 on each side;
				// equal widths give a marginStart of 0.
				if (imageSize > textSize) {
					params.setMarginEnd(imageSize - textSize);
				} else {
					params.setMarginStart(textSize - imageSize);
				}
				title.setLayoutParams(params);
			} else {
				MySave.setImageSize(context, Integer.toString(left.getMeasuredWidth()));
				MySave.setTextSize(context, Integer.toString(edit.getWidth()));
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				//設置與edit, left的關係
				params.addRule(RelativeLayout.END_OF, R.id.left);
				params.addRule(RelativeLayout.START_OF, R.id.edit);
				params.addRule(RelativeLayout.CENTER_VERTICAL);
				//edit與left寬度相等
				int imageSize = Integer.parseInt(MySave.getImageSize(context));
				int textSize = Integer.parseInt(MySave.getTextSize(context));
				if (imageSize > textSize) {
					params.setMarginEnd(imageSize - textSize);
				} else {
					params.setMarginStart(textSize - imageSize);
				}
				title.setLayoutParams(params);
			}
		});
	}

	//清除陣列重設
	private void clear() {
		// Clearing first makes a refresh replace the lists instead of appending to them; allData
		// itself is replaced by the next query.
		contentData.clear();
		content_title.clear();
		simple_title.clear();
		content.clear();
	}

	//取得所有譯本的對照經文
	private void selectBook() {
		clear();
		SQLHelper sqlHelper = new SQLHelper(context);
		allData = sqlHelper.selectBook();
		for (int i = 0; i < allData.size(); i++) {
			// chapter + 1 turns the zero-based index into the number the query expects.
			contentData.add(sqlHelper.getCompareContent(allData.get(i).get(7)
					, chapter + 1, section, segment));
			content_title.add(allData.get(i).get(1));
			simple_title.add(allData.get(i).get(15));
		}
		sqlHelper.close();
	}

	public void setListView() {
		// Each translation's rows are joined with no separator, so rows "A" and "B" become "AB".
		// Rows of at most 5 columns give their text from column 4; longer rows give it from column
		// 5.
		for (int i = 0; i < contentData.size(); i++) {
			StringBuilder stringBuilder = new StringBuilder();
			for (int j = 0; j < contentData.get(i).size(); j++) {
				if (contentData.get(i).get(j).size() <= 5) {
					stringBuilder.append(contentData.get(i).get(j).get(4));
				} else {
					stringBuilder.append(contentData.get(i).get(j).get(5));
				}
			}
			content.add(stringBuilder.toString());
		}
		LinearLayoutManager layoutManager = new LinearLayoutManager(context);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setNestedScrollingEnabled(false);
		//設定book
		ArrayList<ClickableModel> data = new ArrayList<>();
		ArrayList<String> bookList = new ArrayList<>();
		for (int i = 0; i < content.size(); i++) {
			data.add(new ClickableModel(content.get(i), 0));
		}
		// Matches titles by full title. If a title occurs twice, the last match sets the book and
		// bookList gets one entry per match.
		for (int i = 0; i < content_title.size(); i++) {
			for (int j = 0; j < allData.size(); j++) {
				if (content_title.get(i).equals(allData.get(j).get(1))) {
					data.get(i).setBook(Integer.parseInt(allData.get(j).get(0)));
					bookList.add(allData.get(j).get(0));
				}
			}
		}
		// bookList.toString() gives text such as "[1, 2, 3]", and an empty list gives "[]" of
		// length 2. The default order is therefore stored only when nothing or "[]" is saved, so a
		// custom saved order is kept.
		if (MySave.getSort(context).isEmpty() || (MySave.getSort(context).length() <= 2)) {
			MySave.setSort(context, bookList.toString());
		}
		adapter = new MyAdapter(context, this, content_title, simple_title, content, data);
		recyclerView.setAdapter(adapter);
		callback = new ItemTouchHelperCallback(adapter);
		// The helper is created detached; only edit mode attaches it, so items can be dragged only
		// while editing. A refresh in edit mode moves the drag from the old helper to the new one.
		if (helper != null) helper.attachToRecyclerView(null);
		helper = new ItemTouchHelper(callback);
		if (isEdit) helper.attachToRecyclerView(recyclerView);
	}

	public void refresh() {
		// Reloads from the database and rebuilds the adapter and helper, so rows reflect whatever
		// order is now saved.
		selectBook();
		setListView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.add:
			case R.id.add_text:
				context.startActivity(new Intent(context, TranslationActivity.class));
				break;
			case R.id.copy:
			case R.id.copy_text:
				// Copying needs at least one ticked row; otherwise a toast asks the user to select
				// one.
				if (adapter.getCheckedItemCount() == 0) {
					MyTool.showToast(context, context.getString(R.string.select_one));
				} else {
					//整理成貼上的格式
					StringBuilder stringBuilder = new StringBuilder();
					// When getSelectBook is below 4, the heading is built from the title list with
					// poem_title for chapter index 18 or normal_title otherwise, converting
					// section and segment with MyTool.toWord. Other values reuse the visible title
					// text.
					stringBuilder.append(MySave.getSelectBook(context) < 4 ?
							(chapter == 18 ?
									((CompareActivity) context).title.get(chapter) + context.getString(R.string.poem_title
											, MyTool.toWord(context, section), MyTool.toWord(context, segment))
									:
									((CompareActivity) context).title.get(chapter) + context.getString(R.string.normal_title
											, MyTool.toWord(context, section), MyTool.toWord(context, segment)))
							: title.getText().toString());
					stringBuilder.append("\n\n");
					ArrayList<String> data = new ArrayList<>(adapter.getText());
					ArrayList<Integer> book = new ArrayList<>(adapter.getBook());
					// getText and getBook are read as parallel lists. Book numbers act as 1-based
					// positions in allData, so book 3 takes its short title from allData row 2.
					// The last text ends with one newline and the others with a blank line,
					// followed by copy_share_end.
					for (int i = 0; i < data.size(); i++) {
						stringBuilder.append(context.getString(R.string.compare_bracket
								, allData.get(book.get(i) - 1).get(15)));
						stringBuilder.append(data.get(i));
						if (i == data.size() - 1) {
							stringBuilder.append("\n");
						} else {
							stringBuilder.append("\n\n");
						}
					}
					stringBuilder.append(context.getString(R.string.copy_share_end));
					//貼上
					ClipData clipData = ClipData.newPlainText("copy", stringBuilder.toString());
					ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
					if (manager != null) {
						manager.setPrimaryClip(clipData);
					}
					MyTool.showToast(context, context.getString(R.string.already_copy));
				}
				break;
			case R.id.edit:
				isEdit = !isEdit;
				if (isEdit) {
					edit.setText(context.getString(R.string.complete));
					// Attaching the helper turns dragging on for this panel.
					helper.attachToRecyclerView(recyclerView);
				} else {
					edit.setText(context.getString(R.string.edit));
					helper.attachToRecyclerView(null);
					// If the static MyAdapter.isSwap flag is set when edit mode ends, it is reset
					// and every panel in the activity's viewList is refreshed, so each one reloads
					// its lists into a new adapter.
					if (MyAdapter.isSwap) {
						MyAdapter.isSwap = false;
						for (CompareFragment fragment : ((CompareActivity) context).viewList) {
							fragment.refresh();
						}
					}
				}
				// Closing the bar also clears ticks, so edit mode and tick mode are never left on
				// together from this path.
				bottomIsOpen(false);
				break;
			case R.id.menu:
				// The menu button forces edit mode off and detaches the helper before toggling
				// tick mode, so dragging and ticking never overlap.
				isEdit = false;
				edit.setText(context.getString(R.string.edit));
				helper.attachToRecyclerView(null);
				adapter.notifyDataSetChanged();
				isCheck = !isCheck;
				bottomIsOpen(isCheck);
				break;
			case R.id.share:
			case R.id.share_text:
				if (adapter.getCheckedItemCount() == 0) {
					MyTool.showToast(context, context.getString(R.string.select_one));
				} else {
					//整理成分享的格式
					StringBuilder stringBuilder = new StringBuilder();
					// Builds the same text as copy, then sends it through a chooser as ACTION_SEND
					// with type text/plain.
					stringBuilder.append(MySave.getSelectBook(context) < 4 ?
							(chapter == 18 ?
									((CompareActivity) context).title.get(chapter) + context.getString(R.string.poem_title
											, MyTool.toWord(context, section), MyTool.toWord(context, segment))
									:
									((CompareActivity) context).title.get(chapter) + context.getString(R.string.normal_title
											, MyTool.toWord(context, section), MyTool.toWord(context, segment)))
							: title.getText().toString());
					stringBuilder.append("\n\n");
					ArrayList<String> data = new ArrayList<>(adapter.getText());
					ArrayList<Integer> book = new ArrayList<>(adapter.getBook());
					for (int i = 0; i < data.size(); i++) {
						stringBuilder.append(context.getString(R.string.compare_bracket
								, allData.get(book.get(i) - 1).get(15)));
						stringBuilder.append(data.get(i));
						if (i == data.size() - 1) {
							stringBuilder.append("\n");
						} else {
							stringBuilder.append("\n\n");
						}
					}
					stringBuilder.append(context.getString(R.string.copy_share_end));
					//分享
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_SEND);
					intent.setType("text/plain");
					intent.putExtra(Intent.EXTRA_TEXT, stringBuilder.toString());
					context.startActivity(Intent.createChooser(intent, context.getString(R.string.share)));
					break;
				}
		}
	}

	/**
	 * Opening only shows the bar. Closing also clears the adapter's ticks and redraws the rows so
	 * no checkbox stays set.
	 */
	public void bottomIsOpen(boolean isOpen) {
		this.isCheck = isOpen;
		if (isCheck) {
			bottom_down.setVisibility(View.VISIBLE);
		} else {
			bottom_down.setVisibility(View.GONE);
			adapter.clearCheck();
			adapter.notifyDataSetChanged();
		}
	}
}
