/*
 * Shows one passage screen. onCreate parses the "title" and "index" extras into chapter, verse,
 * note and query keys. It loads either a verse plus its footnote or a single outline text from
 * SQLHelper and lists them as selectable rows. The rows can be copied or shared as formatted text,
 * and a cached mp3 for the passage can be downloaded and played with a seek bar. The field
 * position, set in selectBook, ties the mp3 file name to the MySave key holding the resume point.
 * init must run before the extras are parsed, and selectBook must run before setListView and
 * setPlayer.
 */
package ted.android.bibleread.data;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.AppCompatTextView;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import ted.android.bibleread.R;
import ted.android.bibleread.tool.DownloadTask;
import ted.android.bibleread.tool.MySave;
import ted.android.bibleread.tool.MyTool;
import ted.android.bibleread.tool.SQLHelper;

/**
 * Acts as the click and long-click listener for its own buttons, which init registers, so onClick
 * and onLongClick dispatch on the view id.
 */
public class ImportantActivity extends AppCompatActivity
        implements View.OnClickListener, View.OnLongClickListener {
    AppCompatActivity activity = this;
    /**
     * One list per book row as returned by SQLHelper.selectBook, indexed by the saved book
     * selection.
     */
    ArrayList<ArrayList<String>> allData = new ArrayList<>();
    /**
     * Entries 6, 7, 10 and 13 of this row are passed as the first argument to the SQLHelper
     * queries in selectBook.
     */
    ArrayList<String> bookData = new ArrayList<>();
    ArrayList<String> contentData = new ArrayList<>();
    /**
     * Entries 2, 3, 6 and 7 are read when copying or sharing, and entry 7 is the footnote text
     * shown in the second row; stays empty in outline mode.
     */
    ArrayList<String> footnoteData = new ArrayList<>();
    ArrayList<String> classData = new ArrayList<>();
    ArrayList<String> content = new ArrayList<>();
    ListView listView;
    SearchListViewAdapter adapter;
    /**
     * Pieces of the "index" extra split on '+'; footnote mode reads code[0] to code[4], outline
     * mode only code[0] and code[1].
     */
    String[] code;
    ImageView menu, share, copy, play, download;
    TextView share_text, copy_text;
    RelativeLayout bottom_down, seekBarView, sub;
    boolean bottomIsOpen = false;
    /**
     * Text between the left bracket and the tag marker of the title, colon included; copy and
     * share keep only the part before the colon, with '*' and digits removed.
     */
    String cutTitle;
    TextView title, sub_title;
    MediaPlayer player;
    /**
     * isTracking pauses timer updates while the user drags the seek bar; isFinish is set on
     * completion so stopPlayer discards the saved resume point; isFootnote picks
     * verse-plus-footnote mode over outline mode.
     */
    boolean isPlay = false, isTracking = false, isFinish = false, isFootnote;
    CountDownTimer timer;

    AppCompatSeekBar seekBar;
    AppCompatTextView startTime, endTime;

    /**
     * section holds only '*' and digits from before the colon, segment the text between the colon
     * and the tag, and note the text between the tag and the right bracket; position stays empty
     * until selectBook fills it.
     */
    StringBuilder section = new StringBuilder();
    String segment = "", note = "", position = "";

    @Override
    protected void onResume() {
        super.onResume();
        MyTool.changeOrientation(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme must be set before setContentView so the layout is inflated with it.
        setTheme(MyTool.changeStyle(activity, "main"));
        setContentView(R.layout.activity_important);
        // Views are looked up first because the title parsing below writes into title and
        // sub_title.
        init();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String titleString = bundle.getString("title");
            if (titleString != null) {
                // The title must contain the left bracket, colon, tag and right bracket strings in
                // that order, or indexOf returns -1 and substring throws. Writing L, C, G, R for
                // them, "HeadLBk12C3G4R" gives title "Head", cutTitle "Bk12C3", section "12",
                // segment "3" and note "4".
                title.setText(titleString.substring(0, titleString.indexOf(getString(R.string.bracket_left))));
                cutTitle = titleString.substring(titleString.indexOf(getString(R.string.bracket_left)) + 1,
                        titleString.indexOf(getString(R.string.tag)));
                String sectionStr = titleString
                        .substring(titleString.indexOf(getString(R.string.bracket_left)) + 1, titleString.indexOf(getString(R.string.colon)));
                // Keeps only '*' and digits one character at a time, so "Bk12*" becomes "12*".
                for (int i = 0; i < sectionStr.length(); i++) {
                    String c = sectionStr.substring(i, i + 1);
                    if (c.matches("[*0-9]")) {
                        section.append(c);
                    }
                }
                segment = titleString.substring(titleString.indexOf(getString(R.string.colon)) + 1,
                        titleString.indexOf(getString(R.string.tag)));
                note = titleString.substring(titleString.indexOf(getString(R.string.tag)) + 1, titleString.indexOf(getString(R.string.bracket_right)));
            }
            sub_title.setText(bundle.getString("sub_title"));
            String indexString = bundle.getString("index");
            if (indexString != null) {
                code = indexString.split("\\+");
            }
            String source = bundle.getString("source");
            // A missing source counts as footnote mode, as does "6"; any other value selects
            // outline mode.
            isFootnote = source == null || source.equals("6");
        }
        // selectBook needs code, section, segment and note from above, and setListView needs the
        // rows that selectBook loads.
        selectBook();
        setListView();

        // Posted so it runs after layout, when the left icon has a measured width; the title gets
        // an end margin equal to that width, or to the saved image size when one is stored.
        title.post(() -> {
            if (MySave.getImageSize(activity).isEmpty()) {
                ImageView left = findViewById(R.id.left);
                RelativeLayout.LayoutParams paramsLeft = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                paramsLeft.addRule(RelativeLayout.START_OF, R.id.empty);
                paramsLeft.addRule(RelativeLayout.END_OF, R.id.left);
                paramsLeft.setMarginEnd(left.getMeasuredWidth());
                paramsLeft.addRule(RelativeLayout.CENTER_VERTICAL);
                title.setLayoutParams(paramsLeft);
            } else {
                RelativeLayout.LayoutParams paramsLeft = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                paramsLeft.addRule(RelativeLayout.START_OF, R.id.empty);
                paramsLeft.addRule(RelativeLayout.END_OF, R.id.left);
                paramsLeft.setMarginEnd(Integer.parseInt(MySave.getImageSize(activity)));
                paramsLeft.addRule(RelativeLayout.CENTER_VERTICAL);
                title.setLayoutParams(paramsLeft);
            }
        });
        // Runs after selectBook because the mp3 file name depends on position.
        setPlayer();
    }

    /**
     * Prepares a player for an mp3 that is already cached, only to show its length; it does not
     * start playback. Book indexes below 4 use the zho file prefix and all others use eng. If
     * preparing fails, the player is released and left null so startPlayer can try again.
     */
    private void setPlayer() {
        String lang = MySave.getSelectBook(activity) < 4 ? getString(R.string.url_language_zho) +
                getString(R.string.dash) : getString(R.string.url_language_eng) + getString(R.string.dash);
        File mp3 = new File(getExternalCacheDir(), lang + getString(R.string.important_mp3, position));
        if (mp3.exists()) {
            try {
                if (player == null) {
                    player = new MediaPlayer();
                    player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    player.setDataSource(mp3.toString());
                    player.prepare();
                    setEndTime(player.getDuration());
                }
            } catch (IOException e) {
                e.printStackTrace();
                player.release();
                player = null;
            }
        }
    }

    /**
     * The seek bar max is the duration in milliseconds, so progress values map directly onto
     * player positions.
     */
    private void setEndTime(int end) {
        String[] endTimeMMSS = MyTool.toTime(end);
        seekBar.setMax(end);
        endTime.setText(getString(R.string.time, endTimeMMSS[0], endTimeMMSS[1]));
    }

    /**
     * Long-pressing play while audio is playing stops it fully, clears the saved resume point so
     * the next play starts at zero, and resets the seek bar and time. Returning true consumes the
     * press.
     */
    @Override
    public boolean onLongClick(View v) {
        if (v.getId() == R.id.play) {
            if (player != null && player.isPlaying()) {
                String lang = MySave.getSelectBook(activity) < 4 ? getString(R.string.url_language_zho) +
                        getString(R.string.dash) : getString(R.string.url_language_eng) + getString(R.string.dash);
                String importantKey = lang + "important" + position;
                MySave.clearLastPlay(activity, importantKey);
                if (timer != null && player != null && !player.isPlaying()) {
                    timer.cancel();
                }
                seekBar.setProgress(0);
                startTime.setText(getString(R.string.time, "00", "00"));
                play.setImageResource(R.mipmap.play);
                player.stop();
                player.release();
                player = null;
                isPlay = false;
                isFinish = false;
            }
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        String dash = getString(R.string.dash);
        // The language prefix is built without the dash here; the dash is added where file names
        // are assembled.
        String lang = MySave.getSelectBook(activity) < 4 ? getString(R.string.url_language_zho) : getString(R.string.url_language_eng);
        switch (v.getId()) {
            case R.id.menu:
                // Menu toggles multi-select. Turning it off hides the bottom bar and refreshes the
                // adapter so rows redraw; turning it on installs the modal listener this choice
                // mode uses and shows the bottom bar.
                if (listView.getChoiceMode() == ListView.CHOICE_MODE_MULTIPLE_MODAL) {
                    listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
                    bottomIsOpen(false);
                    adapter.notifyDataSetChanged();
                } else if (listView.getChoiceMode() == ListView.CHOICE_MODE_NONE) {
                    listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
                    listView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
                        @Override
                        public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {

                        }

                        @Override
                        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                            return false;
                        }

                        @Override
                        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                            return false;
                        }

                        @Override
                        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                            return false;
                        }

                        @Override
                        public void onDestroyActionMode(ActionMode mode) {

                        }
                    });
                    bottomIsOpen(true);
                }
                break;
            case R.id.copy:
            case R.id.copy_text:
                // Nothing is copied without at least one selected row.
                if (listView.getCheckedItemCount() == 0) {
                    MyTool.showToast(activity, getString(R.string.select_one));
                    return;
                }
                // With cutTitle "Bk12C3" this yields "Bk": text before the colon, with '*' and
                // digits stripped.
                String cut1 = cutTitle.substring(0, cutTitle.indexOf(getString(R.string.colon))).replaceAll("[*0-9]", "");
                String copyStr = "";
                SparseBooleanArray checked = listView.getCheckedItemPositions();
                // Checked row 0 is the verse text and row 1 is the footnote, matching the order
                // rows are added in setListView. In class mode the only row is the outline text,
                // and its chapter and verse come from the title.
                if (checked.get(0)) {
                    copyStr += getString(R.string.copy_share, content.get(0), cut1,
                            MyTool.toWord(activity, isFootnote ? footnoteData.get(2) : section.toString()),
                            isFootnote ? footnoteData.get(3) : segment) + "\n";
                }
                // Row 1 exists only in footnote mode, so in outline mode it is never checked and
                // the empty footnoteData is not read.
                if (checked.get(1)) {
                    copyStr += getString(R.string.copy_share_important, footnoteData.get(7), cut1,
                            MyTool.toWord(activity, footnoteData.get(2)),
                            footnoteData.get(3), footnoteData.get(6));
                }
                copyStr += getString(R.string.copy_share_end);
                ClipData clip = ClipData.newPlainText("copy", copyStr);
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                // getSystemService may return null, so the clip is only set when a clipboard
                // exists; the toast still shows.
                if (clipboard != null) {
                    clipboard.setPrimaryClip(clip);
                }
                MyTool.showToast(activity, getString(R.string.already_copy));
                break;
            case R.id.share:
            case R.id.share_text:
                // Same text as the copy branch, but sent through a system chooser as a plain-text
                // send intent.
                if (listView.getCheckedItemCount() == 0) {
                    MyTool.showToast(activity, getString(R.string.select_one));
                    return;
                }
                String cut2 = cutTitle.substring(0, cutTitle.indexOf(getString(R.string.colon))).replaceAll("[*0-9]", "");
                String shareStr = "";
                SparseBooleanArray shareChecked = listView.getCheckedItemPositions();
                if (shareChecked.get(0)) {
                    shareStr += getString(R.string.copy_share, content.get(0), cut2,
                            MyTool.toWord(activity, isFootnote ? footnoteData.get(2) : section.toString()),
                            isFootnote ? footnoteData.get(3) : segment) + "\n";
                }
                if (shareChecked.get(1)) {
                    shareStr += getString(R.string.copy_share_important, footnoteData.get(7), cut2,
                            MyTool.toWord(activity, footnoteData.get(2)),
                            footnoteData.get(3), footnoteData.get(6));
                }
                shareStr += getString(R.string.copy_share_end);
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, shareStr);
                startActivity(Intent.createChooser(intent, getString(R.string.share)));
                break;
            case R.id.play:
                // When not playing, the DownloadTask callback switches the icon to pause and
                // starts the player. When playing, startPlayer pauses the running player. isPlay
                // is flipped at once, before the callback runs.
                if (!isPlay) {
                    new DownloadTask(activity, lang, Integer.parseInt(position), 0, () -> {
                        play.setImageResource(R.mipmap.pause);
                        startPlayer(lang + dash + getString(R.string.important_mp3, position));
                    }).execute("importantFoot", getString(R.string.important_mp3, position));
                } else {
                    play.setImageResource(R.mipmap.play);
                    startPlayer(lang + dash + getString(R.string.important_mp3, position));
                }
                isPlay = !isPlay;
                break;
            case R.id.download:
                // After the download finishes, setPlayer loads the new file so the end time and
                // seek bar max show its length.
                new DownloadTask(activity, lang, Integer.parseInt(position), 0, () -> {
                    MyTool.showToast(activity, getString(R.string.download_end));
                    setPlayer();
                }).execute("importantFoot", getString(R.string.important_mp3, position));
                break;
        }
    }

    /**
     * Creates and prepares a player when there is none, pauses one that is playing, or resumes one
     * that is paused. Resuming seeks to the saved position, and a saved value of 0 means no resume
     * point. The saved point is cleared once used, so it applies only once.
     */
    private void startPlayer(String mp3) {
        String lang = MySave.getSelectBook(activity) < 4 ? getString(R.string.url_language_zho) +
                getString(R.string.dash) : getString(R.string.url_language_eng) + getString(R.string.dash);
        File sound = new File(getExternalCacheDir(), mp3);
        if (player == null) {
            try {
                player = new MediaPlayer();
                player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                player.setDataSource(sound.toString());
                player.setOnPreparedListener((mp) -> {
                    String importantKey = lang + "important" + position;
                    int seekTo = MySave.getLastPlay(activity, importantKey);
                    if (seekTo != 0) {
                        player.seekTo(seekTo);
                    }
                    MySave.clearLastPlay(activity, importantKey);
                    player.start();
                });
                player.prepare();
            } catch (IOException e) {
                e.printStackTrace();
                player.release();
                player = null;
                // On a failed load the button goes back to the play state so the next press
                // retries from scratch.
                play.setImageResource(R.mipmap.play);
                isPlay = false;
                return;
            }
        } else if (player.isPlaying()) {
            player.pause();
        } else if (!player.isPlaying()) {
            String importantKey = lang + "important" + position;
            int seekTo = MySave.getLastPlay(activity, importantKey);
            if (seekTo != 0) {
                player.seekTo(seekTo);
            }
            MySave.clearLastPlay(activity, importantKey);
            player.start();
        }
        // Set on each call, including pause; completion marks isFinish so stopPlayer drops the
        // resume point instead of saving the end position.
        player.setOnCompletionListener((mp) -> {
            if (timer != null) {
                timer.cancel();
            }
            play.setImageResource(R.mipmap.play);
            isPlay = false;
            isFinish = true;
        });
        // Restarts the progress timer on each play or pause call.
        setSeekBar();
    }

    private void setSeekBar() {
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                String[] timeMMSS = MyTool.toTime(progress);
                startTime.setText(getString(R.string.time, timeMMSS[0], timeMMSS[1]));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isTracking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                isTracking = false;
                // Seeks only on release, and the timer skips updates during the drag, so the thumb
                // is not pulled back while being moved.
                if (player != null) player.seekTo(seekBar.getProgress());
                String[] timeMMSS = MyTool.toTime(seekBar.getProgress());
                startTime.setText(getString(R.string.time, timeMMSS[0], timeMMSS[1]));
            }
        });

        int duration = player.getDuration();
        setEndTime(duration);
        if (timer != null) {
            timer.cancel();
        }
        // The countdown spans the full duration and ticks every 500 ms, so a 90000 ms file gives
        // about 180 progress updates; each tick reads the real player position.
        timer = new CountDownTimer(duration, 500) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isTracking) {
                    if (player != null) {
                        int time = player.getCurrentPosition();
                        String[] timeMMSS = MyTool.toTime(time);
                        seekBar.setProgress(time);
                        startTime.setText(getString(R.string.time, timeMMSS[0], timeMMSS[1]));
                    } else {
                        // Once the player is released, the next tick ends the timer and resets the
                        // play button.
                        onFinish();
                    }
                }
            }

            @Override
            public void onFinish() {
                if (timer != null) {
                    timer.cancel();
                }
                play.setImageResource(R.mipmap.play);
                isPlay = false;
            }
        }.start();
    }

    /**
     * All buttons route to onClick and play also gets the long-click handler; the seek bar is
     * tinted with the theme's bottom_color.
     */
    private void init() {
        sub = findViewById(R.id.sub);

        title = findViewById(R.id.title);
        sub_title = findViewById(R.id.sub_title);

        listView = findViewById(R.id.listView);

        menu = findViewById(R.id.menu);
        share = findViewById(R.id.share);
        copy = findViewById(R.id.copy);
        play = findViewById(R.id.play);
        download = findViewById(R.id.download);
        share_text = findViewById(R.id.share_text);
        copy_text = findViewById(R.id.copy_text);
        menu.setOnClickListener(this);
        share.setOnClickListener(this);
        copy.setOnClickListener(this);
        play.setOnClickListener(this);
        play.setOnLongClickListener(this);
        download.setOnClickListener(this);
        share_text.setOnClickListener(this);
        copy_text.setOnClickListener(this);

        bottom_down = findViewById(R.id.bottom_down);
        seekBarView = findViewById(R.id.seekBarView);
        seekBar = findViewById(R.id.seekBar);
        MyTool.changeSeekBarColor(seekBar, MyTool.getThemeColor(activity, "bottom_color"));
        startTime = findViewById(R.id.startTime);
        endTime = findViewById(R.id.endTime);
    }

    private void selectBook() {
        SQLHelper sqlHelper = new SQLHelper(activity);

        //拿到所有的書
        allData = sqlHelper.selectBook();
        //抓出目前選擇的書
        bookData = allData.get(MySave.getSelectBook(activity));

        if (isFootnote) {
            // Footnote mode queries content and footnote with code[0] to code[3], and code[4] as
            // well for the footnote; outline mode uses code[0] and code[1] only.
            contentData = sqlHelper.getImportantContent(bookData.get(7), code[0], code[1], code[2], code[3]);
            footnoteData = sqlHelper.getImportantFootNote(bookData.get(10), code[0], code[1], code[2], code[3], code[4]);
        } else {
            classData = sqlHelper.getClassFrom(bookData.get(6), code[0], code[1]);
        }

        // The position query result must parse as an integer or parseInt throws; transChapter
        // turns it into the string used in mp3 names and resume keys.
        position = MyTool.transChapter(Integer.parseInt(sqlHelper.getImportantPosition(bookData.get(13),
                section.toString(), segment, note)));

        sqlHelper.close();
    }

    private void setListView() {
        // Row order matters: copy and share treat row 0 as the main text and row 1 as the
        // footnote.
        content = new ArrayList<>();

        if (isFootnote) {
            content.add(contentData.get(5));
            // The footnote row is the "foot" label with code[4], a blank, then the footnote text.
            content.add(getString(R.string.foot, code[4]) + getString(R.string.blank) + footnoteData.get(7));
        } else {
            content.add(classData.get(5));
        }

        //客製化listView
        adapter = new SearchListViewAdapter(activity, listView, content, isFootnote, footnoteData, cutTitle);

        listView.setAdapter(adapter);
    }

    /**
     * Saves the current position under the passage key before releasing the player, so a later
     * visit resumes there. If playback had finished, the key is cleared afterwards, which
     * overrides that save. Safe to call twice, since the second call finds player null.
     */
    private void stopPlayer() {
        String lang = MySave.getSelectBook(activity) < 4 ? getString(R.string.url_language_zho) +
                getString(R.string.dash) : getString(R.string.url_language_eng) + getString(R.string.dash);
        if (player != null) {
            MySave.setLastPlay(activity, lang + "important" + position, player.getCurrentPosition());
            player.release();
            player = null;
            play.setImageResource(R.mipmap.play);
            isPlay = false;
        }
        if (timer != null) {
            timer.cancel();
        }
        if (isFinish) {
            MySave.clearLastPlay(activity, lang + "important" + position);
            isFinish = false;
        }
    }

    /**
     * Stops and saves playback before closing, the same as the back key.
     */
    public void left(View v) {
        stopPlayer();
        activity.finish();
    }

    /**
     * The bottom bar, download button and seek bar area are shown or hidden together.
     */
    public void bottomIsOpen(boolean bottomIsOpen) {
        this.bottomIsOpen = bottomIsOpen;

        if (this.bottomIsOpen) {
            bottom_down.setVisibility(View.VISIBLE);
            download.setVisibility(View.VISIBLE);
            seekBarView.setVisibility(View.VISIBLE);
        } else {
            bottom_down.setVisibility(View.GONE);
            download.setVisibility(View.GONE);
            seekBarView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After left or back, the player is already null, so this only cancels the timer again.
        stopPlayer();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event is handled; repeats from a held key go to the default
        // handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            stopPlayer();
            activity.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
