/*
 * Gathers static helpers used across the app: view and window tweaks, dialogs and toasts,
 * conversion between decimal numbers and a character-based numeral form, database-backed chapter
 * numbering, permission and network checks, analytics events, a daily reminder alarm and font
 * selection. Apart from the storage permission constants, the class keeps no state between calls.
 * Persistent settings come from MySave and text from resources of the passed Context. Some methods
 * cast the Context to AppCompatActivity or need a measured view, and the network post blocks, so
 * the caller must supply the right context and thread.
 */
package ted.android.bibleread.tool;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.Nullable;
import android.support.design.internal.BottomNavigationItemView;
import android.support.design.internal.BottomNavigationMenuView;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import ted.android.bibleread.AlarmReceiver;
import ted.android.bibleread.R;

/**
 * All members are static, so the class is used without creating instances.
 */
public class MyTool {
    /**
     * Disable BottomNavigation Shift Mode
     */
    public static void disableShiftMode(BottomNavigationView view) {
        // The first child is cast to the menu view that holds the item views; this cast runs
        // outside the try, so a different layout throws ClassCastException to the caller.
        BottomNavigationMenuView menuView = (BottomNavigationMenuView) view.getChildAt(0);
        try {
            // The private shifting flag is reached through reflection. If the support library in
            // use has no such field, NoSuchFieldException goes to the catch below and the bar
            // keeps its default mode.
            Field shiftMode = menuView.getClass().getDeclaredField("mShiftingMode");
            shiftMode.setAccessible(true);
            shiftMode.setBoolean(menuView, false);
            // Accessibility is turned off again once the flag has been written, so the Field
            // object returns to its normal access checks.
            shiftMode.setAccessible(false);
            for (int i = 0; i < menuView.getChildCount(); i++) {
                BottomNavigationItemView item = (BottomNavigationItemView) menuView.getChildAt(i);
                //noinspection RestrictedApi
                item.setShiftingMode(false);
                // set once again checked value, so view will be updated
                //noinspection RestrictedApi
                item.setChecked(item.getItemData().isChecked());
            }
        } catch (Exception e) {
            // Any reflection or cast failure inside the loop is only printed, so the method never
            // throws from here.
            e.printStackTrace();
        }
    }

    /**
     * Set Activity Fullscreen mode
     *
     * @param activity Activity
     * @param layout_id ContentView id
     */
    public static void setFullScreen(Activity activity, int layout_id){
        // Hides the status bar through the window flags before the given layout becomes the
        // content view.
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity.setContentView(layout_id);
    }

    public static void changeOrientation(Activity activity) {
        // A saved read-show value of 1 lets the system or sensor choose the orientation; every
        // other value locks the activity to portrait.
        if (MySave.getReadShow(activity) == 1) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Checks if is a pad
     *
     * @param context Context
     * @return true, if is a pad
     */
    public static boolean isPad(Context context) {
        // Masks out the screen size bucket, so both the large and xlarge buckets count as a pad
        // and normal or small screens do not.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Gets today's date string.
     *
     * @return today as yyyy-MM-dd
     */
    public static String getToday() {
        // Formats with the default locale, for example "2024-03-05", with zero-padded month and
        // day.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return dateFormat.format(new Date());
    }

    public static void showDialog(final Context context, final String title, final String message) {
        // The Context must really be an AppCompatActivity, otherwise the cast throws
        // ClassCastException before anything is shown.
        final AppCompatActivity activity = (AppCompatActivity) context;
        activity.runOnUiThread(() -> {
            // Checked on the UI thread just before building, so no dialog is attached to an
            // activity that is already closing.
            if (!activity.isFinishing()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                // Title and message must be non-null; an empty string leaves that part out of the
                // dialog instead of showing a blank line.
                if (!title.isEmpty()) {
                    builder.setTitle(title);
                }
                if (!message.isEmpty()) {
                    builder.setMessage(message);
                }
                // The OK button gets a null listener, so pressing it only dismisses the dialog.
                builder.setPositiveButton(context.getString(R.string.OK), null);
                builder.show();
            }
        });
    }

    public static void showToast(final Context context, final String message) {
        final AppCompatActivity activity = (AppCompatActivity) context;
        // Unlike showDialog, the finishing check runs on the calling thread before posting, so the
        // activity may start finishing before the toast is shown.
        if (!activity.isFinishing()) {
            activity.runOnUiThread(() -> Toast.makeText(context, message, Toast.LENGTH_LONG).show());
        }
    }

    public static int getDeviceWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static float getDeviceDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * Sets the height dynamically needed.
     *
     * @param view        the view
     * @param targetH     the target height
     */
    public static void changeViewHeight(View view, final int targetH) {
        // Measures the view with unspecified width and height before the new height is applied.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // A view not yet attached to a parent may have no layout params; wrap-content params are
        // created, and then only the height is overwritten.
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        params.height = targetH;
        // Setting the params again makes the view request a new layout with the target height in
        // pixels.
        view.setLayoutParams(params);
    }

    /**
     * Same steps as changeViewHeight, but only the width is replaced, and the height stays
     * whatever the existing or new wrap-content params hold.
     */
    public static void changeViewWidth(View view, final int targetW) {
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        params.width = targetW;
        view.setLayoutParams(params);
    }

    /**
     * 使用 OKhttp 進行post.
     *
     * @return Response string.
     */
    public static String post(String url, HashMap<String, String> param) {
        // Builds a form-encoded body from every map entry in the map's iteration order; the map
        // must be non-null, and an empty map posts an empty form.
        FormBody.Builder formBody = new FormBody.Builder();

        if (param.size() > 0) {
            for (String key : param.keySet()) {
                formBody.add(key, param.get(key));
            }
        }

        Request request = new Request.Builder()
                .url(url)
                .post(formBody.build())
                .build();
        // A new client is created for every call, so no connection pool or cache is shared between
        // posts.
        OkHttpClient client = new OkHttpClient();

        try {
            // execute() blocks until the server answers, so this must not run on the main thread,
            // where Android rejects network access.
            Response response = client.newCall(request).execute();
            return response.body().string();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any failure, including a network error or an unreadable body, gives an empty string, so
        // callers cannot tell it apart from an empty response.
        return "";
    }

    public static String MD5(String string) {
        byte[] hash;

        try {
            // The string is encoded with the platform default charset before hashing, giving a
            // 16-byte digest.
            hash = MessageDigest.getInstance("MD5").digest(string.getBytes());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }

        StringBuilder hex = new StringBuilder();
        for (byte aHash : hash) {
            // Each byte is masked to 0..255 and padded to two hex digits, for example 0x0A becomes
            // "0a", so the result is always 32 lowercase characters.
            if ((aHash & 0xFF) < 0x10) hex.append("0");
            hex.append(Integer.toHexString(aHash & 0xFF));
        }

        return hex.toString();
    }

    /**
     * Converts a decimal string into characters from the digits resource, indexed by digit value
     * minus one. For "123" it joins the characters at indices 0, 1 and 2. For "105" the zero in
     * the middle becomes the zero resource.
     */
    public static String toWord(Context context, String number) {
        String source = context.getString(R.string.digits);
        String strDisplay;
        int end = 0;
        // Three-digit path: any value of 100 or more is read as exactly three digit characters,
        // each mapped on its own, with zero mapped to the zero resource.
        if (Integer.parseInt(number) >= 100) {
            end = Integer.parseInt(number.substring(0, 1));
            strDisplay = source.substring(end - 1, end);

            end = Integer.parseInt(number.substring(1, 2));
            if (end == 0) {
                strDisplay += context.getString(R.string.zero);
            } else {
                strDisplay += source.substring(end - 1, end);
            }

            end = Integer.parseInt(number.substring(2, 3));
            if (end == 0) {
                strDisplay += context.getString(R.string.zero);
            } else {
                strDisplay += source.substring(end - 1, end);
            }
        } else if (Integer.parseInt(number) > 10) {
            end = Integer.parseInt(number.substring(0, 1));
            if (end == 1) {
                strDisplay = context.getString(R.string.ten);
            } else {
                strDisplay = source.substring(end - 1, end);
            }

            end = Integer.parseInt(number.substring(1, 2));
            if (end == 0) {
                strDisplay += context.getString(R.string.ten);
            } else {
                strDisplay += source.substring(end - 1, end);
            }
        } else {
            // Values up to 10 take the single character at index value minus one, so "10" reads
            // the tenth character of the digits resource.
            strDisplay = source.substring(Integer.parseInt(number) - 1, Integer.parseInt(number));
        }
        return strDisplay;
    }

    /**
     * Same mapping as the String overload, but it takes an int and compares the digits as strings.
     * For example 40 gives the character for 4 followed by the ten resource.
     */
    public static String toWord(Context context, int item) {
        String source = Integer.toString(item);
        String strDisplay;
        String end;
        if (item >= 100) {
            end = source.substring(0, 1);
            strDisplay = context.getString(R.string.digits).substring(Integer.parseInt(end) - 1, Integer.parseInt(end));

            end = source.substring(1, 2);
            if (end.equals("0")) {
                strDisplay += context.getString(R.string.zero);
            } else {
                strDisplay += context.getString(R.string.digits).substring(Integer.parseInt(end) - 1, Integer.parseInt(end));
            }

            end = source.substring(2, 3);
            if (end.equals("0")) {
                strDisplay += context.getString(R.string.zero);
            } else {
                strDisplay += context.getString(R.string.digits).substring(Integer.parseInt(end) - 1, Integer.parseInt(end));
            }
        } else if (item > 10) {
            end = source.substring(0, 1);
            if (end.equals("1")) {
                strDisplay = context.getString(R.string.ten);
            } else {
                strDisplay = context.getString(R.string.digits).substring(Integer.parseInt(end) - 1, Integer.parseInt(end));
            }

            end = source.substring(1, 2);
            if (end.equals("0")) {
                strDisplay += context.getString(R.string.ten);
            } else {
                strDisplay += context.getString(R.string.digits).substring(Integer.parseInt(end) - 1, Integer.parseInt(end));
            }
        } else {
            // Here too item must be at least 1; item 10 falls into this branch and takes index 9.
            strDisplay = context.getString(R.string.digits).substring(item - 1, item);
        }
        return strDisplay;
    }

    /**
     * Reverses toWord for one- and two-digit forms. Each of the nine digit characters in the
     * switch maps to its decimal digit, and characters not listed in a switch are skipped.
     */
    static Integer toNumber(Context context, String item) {
        StringBuilder sb = new StringBuilder();

        if (item.contains(context.getString(R.string.ten))) {
            // A one-character item that contains the ten string is exactly ten, so it returns 10
            // without parsing.
            if (item.length() == 1) {
                return 10;
            } else if (item.startsWith(context.getString(R.string.ten))) {
                // A leading ten contributes the tens digit 1, and the ones character that follows
                // is appended. For example, ten followed by the character for 3 builds "13".
                sb = new StringBuilder("1");
                for (int i = 0; i < item.length(); i++) {
                    String en = item.substring(i, i + 1);
                    switch (en) {
                        case "一":
                            sb.append("1");
                            break;
                        case "二":
                            sb.append("2");
                            break;
                        case "三":
                            sb.append("3");
                            break;
                        case "四":
                            sb.append("4");
                            break;
                        case "五":
                            sb.append("5");
                            break;
                        case "六":
                            sb.append("6");
                            break;
                        case "七":
                            sb.append("7");
                            break;
                        case "八":
                            sb.append("8");
                            break;
                        case "九":
                            sb.append("9");
                            break;
                    }
                }
            } else if (item.endsWith(context.getString(R.string.ten))) {
                // A trailing ten follows the tens digit character, and the appended "0" makes, for
                // example, the character for 4 followed by ten into "40".
                for (int i = 0; i < item.length(); i++) {
                    String en = item.substring(i, i + 1);
                    switch (en) {
                        case "一":
                            sb.append("1");
                            break;
                        case "二":
                            sb.append("2");
                            break;
                        case "三":
                            sb.append("3");
                            break;
                        case "四":
                            sb.append("4");
                            break;
                        case "五":
                            sb.append("5");
                            break;
                        case "六":
                            sb.append("6");
                            break;
                        case "七":
                            sb.append("7");
                            break;
                        case "八":
                            sb.append("8");
                            break;
                        case "九":
                            sb.append("9");
                            break;
                    }
                }
                sb.append("0");
            }
        } else {
            for (int i = 0; i < item.length(); i++) {
                String en = item.substring(i, i + 1);
                switch (en) {
                    case "一":
                        sb.append("1");
                        break;
                    case "二":
                        sb.append("2");
                        break;
                    case "三":
                        sb.append("3");
                        break;
                    case "四":
                        sb.append("4");
                        break;
                    case "五":
                        sb.append("5");
                        break;
                    case "六":
                        sb.append("6");
                        break;
                    case "七":
                        sb.append("7");
                        break;
                    case "八":
                        sb.append("8");
                        break;
                    case "九":
                        sb.append("9");
                        break;
                    case "○":
                        sb.append("0");
                        break;
                }
            }
        }

        // An empty builder (for example, a ten string that is neither first nor last, or no known
        // characters) fails to parse and returns 0 instead of throwing.
        try {
            return Integer.parseInt(sb.toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Lets a caller run code right away when both storage permissions are already granted.
     */
    public interface CallBack {
        void onCheckComplete();
    }

    /**
     * Request code passed to requestPermissions; the activity's permission result callback sees
     * this value.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 666;
    /**
     * Both storage permissions are always requested together, even when only one of them is
     * missing.
     */
    private static String[] PERMISSIONS_STORAGE = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"};

    public static void checkSelfPermission(Activity activity, @Nullable CallBack callback) {
        final int WritePermission = ActivityCompat.checkSelfPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE");
        final int ReadPermission = ActivityCompat.checkSelfPermission(activity, "android.permission.READ_EXTERNAL_STORAGE");

        // If either permission is missing, the system dialog is requested and the callback is not
        // run. The outcome arrives later in the activity's onRequestPermissionsResult.
        if (WritePermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
        } else if (ReadPermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
        } else {
            // The callback runs synchronously only when write and read are both already granted; a
            // null callback makes the check silent.
            if (callback != null)
                callback.onCheckComplete();
        }
    }

    public static void hideKeyBoard(AppCompatActivity activity) {
        // Hiding the soft keyboard needs a window token, which comes from the focused view; with
        // no focused view nothing happens.
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    public static String transChapter(int item) {
        // Pads to at least two digits, for example 5 becomes "05" and 12 stays "12".
        return item < 10 ? "0" + item : Integer.toString(item);
    }

    public static String transChild(int bid, int item) {
        // For bid 19 the item is padded to three digits (7 becomes "007", 42 becomes "042"); for
        // every other bid it is padded to two digits like transChapter.
        return bid == 19 ? item < 10 ? "00" + item : item < 100 ? "0" + item : Integer.toString(item) : item < 10 ? "0" + item : Integer.toString(item);
    }

    public static void changeSeekBarColor(AppCompatSeekBar seekBar, int color) {
        // SRC_IN keeps each drawable's shape and alpha but replaces its colour, so the progress
        // track and the thumb both take the given colour.
        seekBar.getProgressDrawable().setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        seekBar.getThumb().setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
    }

    public static String[] toTime(int time) {
        // time is in milliseconds. Whole hours are dropped by the modulo, so 3,725,000 ms gives
        // 125,000 ms after the hour, which is 2 minutes and 5 seconds, returned as "02" and "05".
        int minutes = time % (1000 * 60 * 60) / (1000 * 60);
        int seconds = time % (1000 * 60) / 1000;

        return new String[]{MyTool.transChapter(minutes), MyTool.transChapter(seconds)};
    }

    public static Integer changeStyle(Context context, String id) {
        // Appends the saved style suffix to the base name and looks it up as a style in the
        // Config.AppId package. getIdentifier returns 0 when no such style exists.
        return context.getResources().getIdentifier(id + MySave.getChangeStyle(context), "style", Config.AppId);
    }

    public static Integer changeId(Context context, String id) {
        // Saved style "0" uses the bare drawable name; otherwise the suffix is the saved number
        // plus one, so style "1" looks up id + "2".
        if (MySave.getChangeStyle(context).equals("0")) {
            return context.getResources().getIdentifier(id, "drawable", Config.AppId);
        } else {
            return context.getResources().getIdentifier(id + (Integer.parseInt(MySave.getChangeStyle(context)) + 1), "drawable", Config.AppId);
        }
    }

    public static Integer getThemeColor(Context context, String colorName) {
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();
        // Resolves the attribute by name in the current theme, following references. If the name
        // is unknown, the identifier is 0, nothing resolves, and the returned data stays 0.
        int color = context.getResources().getIdentifier(colorName, "attr", Config.AppId);
        theme.resolveAttribute(color, typedValue, true);
        return typedValue.data;
    }

    public static ArrayList<String> StringToArray(String string) {
        // Parses the text form of a list such as "[a, b]" by removing the brackets and splitting
        // on ", ". The input "[]" yields a list holding one empty string.
        String[] mString = string.replaceAll("\\[", "").replaceAll("]", "").split(", ");
        return new ArrayList<>(Arrays.asList(mString));
    }

    /**
     * Parses "[1, 2, 3]" into 1, 2 and 3. An empty piece becomes 0, so "[]" gives a single 0, and
     * any non-numeric piece throws NumberFormatException.
     */
    public static ArrayList<Integer> IntegerToArray(String string) {
        String[] mString = string.replaceAll("\\[", "").replaceAll("]", "").split(", ");
        ArrayList<Integer> integers = new ArrayList<>();
        for (String str : mString) {
            if (!str.isEmpty()) {
                integers.add(Integer.parseInt(str));
            } else {
                integers.add(0);
            }
        }
        return integers;
    }

    public static Bitmap getDrawingCache(View v) {
        // Uses the measured size, so the view must already have been measured; a zero width or
        // height makes createBitmap throw IllegalArgumentException.
        final Bitmap bitmap = Bitmap.createBitmap(v.getMeasuredWidth(), v.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        // Draws the view and its children into an offscreen ARGB_8888 bitmap that the caller owns.
        v.draw(canvas);
        return bitmap;
    }

    public static void sendEvent(Activity a, String category, String action, String label) {
        // Obtain the GoogleAnalytics instance.
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(a);
        // Queued hits are dispatched every 30 seconds rather than at once.
        analytics.setLocalDispatchPeriod(30);

        // A new tracker is created on every call from the tracking code in the ga_code string
        // resource.
        Tracker tracker = analytics.newTracker(a.getString(R.string.ga_code));
        tracker.enableExceptionReporting(true);
        tracker.enableAdvertisingIdCollection(true);
        tracker.enableAutoActivityTracking(true);

        HitBuilders.EventBuilder mEvent = new HitBuilders.EventBuilder();

        mEvent.setCategory(category);
        mEvent.setAction(action);
        mEvent.setLabel(label);

        // Sends one event hit with the given category, action and label.
        tracker.send(mEvent.build());
    }

    /**
     * Same body as the Activity overload; Java picks the Activity version for Activity arguments
     * and this one for any other Context.
     */
    public static void sendEvent(Context a, String category, String action, String label) {
        // Obtain the GoogleAnalytics instance.
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(a);
        analytics.setLocalDispatchPeriod(30);

        Tracker tracker = analytics.newTracker(a.getString(R.string.ga_code));
        tracker.enableExceptionReporting(true);
        tracker.enableAdvertisingIdCollection(true);
        tracker.enableAutoActivityTracking(true);

        HitBuilders.EventBuilder mEvent = new HitBuilders.EventBuilder();

        mEvent.setCategory(category);
        mEvent.setAction(action);
        mEvent.setLabel(label);

        tracker.send(mEvent.build());
    }

    public static String get_ch_num(Context context, int bid, int cid) {
        // Book 1 needs no lookup: its cumulative chapter number equals cid.
        if (bid == 1) {
            return Integer.toString(cid);
        } else {
            SQLHelper db = new SQLHelper(context);
            ArrayList<ArrayList<String>> Book = db.selectBook();
            // The saved book selection indexes the book table, and column 2 of that row is the
            // version whose per-book chapter counts are loaded.
            String version = Book.get(MySave.getSelectBook(context)).get(2);
            ArrayList<Integer> Chapter = db.getChapter(version);
            db.close();

            int ch = 0;
            // Adds the chapter counts of all books before bid. For example, counts 50 and 40 with
            // bid 3 and cid 5 give 95.
            for (int i = 0; i < bid - 1; i++) {
                ch += Chapter.get(i);
            }
            return Integer.toString(ch + cid);
        }
    }

    /**
     * Computes the same cumulative chapter number as get_ch_num, then left-pads it with zeros to
     * at least four digits, so 95 becomes "0095".
     */
    public static String get_full_ch_num(Context context, int bid, int cid) {
        String chapterNumber;
        if (bid == 1) {
            chapterNumber = Integer.toString(cid);
        } else {
            SQLHelper db = new SQLHelper(context);
            ArrayList<ArrayList<String>> Book = db.selectBook();
            String version = Book.get(MySave.getSelectBook(context)).get(2);
            ArrayList<Integer> Chapter = db.getChapter(version);
            db.close();

            int ch = 0;
            for (int i = 0; i < bid - 1; i++) {
                ch += Chapter.get(i);
            }
            chapterNumber = Integer.toString(ch + cid);
        }
        StringBuilder chapterNumberBuilder = new StringBuilder(chapterNumber);
        while (chapterNumberBuilder.length() < 4) {
            chapterNumberBuilder.insert(0, "0");
        }
        return chapterNumberBuilder.toString();
    }

    public static String get_full_date(int no) {
        StringBuilder strDateBuilder = new StringBuilder(Integer.toString(no));
        // Pads the number to three digits and then puts Config.day_no in front, so 7 becomes
        // day_no followed by "007".
        while (strDateBuilder.length() < 3) {
            strDateBuilder.insert(0, "0");
        }
        strDateBuilder.insert(0, Config.day_no);

        return strDateBuilder.toString();
    }

    public static boolean checkNetwork(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connMgr != null) {
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            // True only when an active network exists and reports itself connected; a missing
            // connectivity service counts as offline.
            return (networkInfo != null && networkInfo.isConnected());
        } else {
            return false;
        }
    }

    public static void setAlarm(Context mContext) {
        // When no reminder time has ever been saved, it defaults to 6:00, and the alarm flag is
        // switched on so the saved state matches the scheduled alarm.
        if (MySave.getHour(mContext).isEmpty() && MySave.getMinute(mContext).isEmpty()) {
            MySave.setHour(mContext, "6");
            MySave.setMinute(mContext, "0");
        }
        if (MySave.getAlarm(mContext) != 1)
            MySave.setAlarm(mContext, 1);

        Calendar cal = Calendar.getInstance();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // Builds today's date at the saved hour and minute, with seconds set to zero; the saved
        // values must be numeric strings or parseInt throws.
        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(MySave.getHour(mContext)));
        calendar.set(Calendar.MINUTE, Integer.parseInt(MySave.getMinute(mContext)));
        calendar.set(Calendar.SECOND, 0);

        // A time already past today moves to tomorrow, so with 6:00 saved and a call at 8:30 the
        // first trigger is tomorrow at 6:00.
        if (calendar.before(cal)) {
            calendar.add(Calendar.DATE, 1);
        }

        Log.w("ted", "setAlarm = " + MySave.getHour(mContext) + ":" + MySave.getMinute(mContext));
        // Set up an intent for the broadcast receiver
        Intent intent = new Intent(mContext, AlarmReceiver.class);
        // Request code 0 with the same intent yields the same PendingIntent each time, so
        // AlarmManager replaces any earlier alarm instead of adding a second one.
        PendingIntent operation = PendingIntent.getBroadcast(mContext, 0, intent, 0);

        // Get the alarm manager
        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);

        if (alarmManager != null) {
            long repeat = 24 * 60 * 60 * 1000;
            // Repeats every 24 hours with RTC_WAKEUP, so the device wakes at about the set time;
            // being inexact, the system may shift delivery to batch alarms.
            alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), repeat, operation);
            Log.w("ted", "calendar = " + calendar.getTime());
        }
    }

    /**
     * Converts superscript text to plain text. A single superscript digit becomes its index in the
     * super_script_number resource. A single superscript letter becomes the lowercase letter at
     * that index, since index 0 plus 1 plus 96 is 97, 'a'.
     */
    public static String toUpper(Context context, String no) {
        String super_script_no = context.getString(R.string.super_script_number);
        String super_script_ch = context.getString(R.string.super_script_char);

        // The resource text is placed inside a regex character class, so the whole string must be
        // exactly one of those characters.
        if (no.matches("[" + super_script_no + "]")) {
            Pattern p = Pattern.compile("[" + super_script_no + "]");
            Matcher m = p.matcher(no);

            if (m.find()) {
                no = Integer.toString(super_script_no.indexOf(m.group()));
            }
        } else if (no.matches("[" + super_script_ch + "]")) {
            Pattern p = Pattern.compile("[" + super_script_ch + "]");
            Matcher m = p.matcher(no);

            if (m.find()) {
                no = Character.toString((char) (super_script_ch.indexOf(m.group()) + 1 + 96));
            }
        } else if (no.length() > 1) {
            StringBuilder tmp = new StringBuilder();
            int i = 0;
            for (int y = 0; y < no.length(); y++) {
                String str = no.substring(y, y + 1);
                if (str.matches("[" + super_script_no + "]")) {
                    i++;
                }
            }

            if (i == no.length()) {
                for (int y = 0; y < no.length(); y++) {
                    String str = no.substring(y, y + 1);

                    Pattern p = Pattern.compile("[" + super_script_no + "]");
                    Matcher m = p.matcher(str);

                    if (m.find()) {
                        tmp.append(Integer.toString(super_script_no.indexOf(m.group())));
                    }
                }
                no = tmp.toString();
            }
        }

        return no;
    }

    public static boolean haveNumber(String no) {
        // Matches when at least one digit appears anywhere in the string; the pattern must match
        // the whole string, hence the leading and trailing ".*".
        Pattern p = Pattern.compile(".*\\d+.*");
        Matcher m = p.matcher(no);
        return m.matches();
    }

    public static boolean numberUpTwo(String item) {
        String stripped = item;
        if (haveNumber(item)) {
            // Removes ASCII digits; the length difference is the digit count, so "a12" gives 2 and
            // returns true, while "a1" gives 1 and returns false.
            stripped = item.replaceAll("[0-9]", "");
        }
        // more than one digit removed
        return item.length() - stripped.length() > 1;
    }

    /**
     * 設定字型
     *
     * @param context
     * @param textView
     */
    public static void setFont(Context context, TextView textView) {
        // Values 1 to 6 pick a typeface through FontCache and 0 resets to the default. Any other
        // saved value leaves the current typeface unchanged.
        switch (MySave.getFontStyle(context)) {
            case 0:
                textView.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
                break;
            case 1:
                textView.setTypeface(FontCache.get(context, FontCache.thin), Typeface.NORMAL);
                break;
            case 2:
                textView.setTypeface(FontCache.get(context, FontCache.kaiu), Typeface.NORMAL);
                break;
            case 3:
                textView.setTypeface(FontCache.get(context, FontCache.thin_black), Typeface.NORMAL);
                break;
            case 4:
                textView.setTypeface(FontCache.get(context, FontCache.symbols), Typeface.NORMAL);
                break;
            case 5:
                textView.setTypeface(FontCache.get(context, FontCache.song), Typeface.NORMAL);
                break;
            case 6:
                textView.setTypeface(FontCache.get(context, FontCache.simple), Typeface.NORMAL);
                break;
        }
    }
}
