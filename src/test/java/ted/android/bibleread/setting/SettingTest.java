/*
 * Robolectric tests that work the settings screen and the screens it opens through their visible
 * controls, then check the saved preferences, started intents, server replacement records and stub
 * billing calls that result. setUp resets the shared server and billing stub state and links the
 * store's bind intent to the stub's binder, so every test starts signed in, unpaid and with the
 * default product listing. open() builds the activity and keeps its controller, which recreated()
 * needs after any change that restarts the screen. segment() switches the top tabs with synthetic
 * touches. Background work is awaited with until(), and the main looper is idled wherever posted
 * work must run first.
 */
package ted.android.bibleread.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.StubBillingService;
import com.android.vending.billing.StubPurchaseActivity;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import ted.android.bibleread.R;
import ted.android.bibleread.read.ReadActivity;
import ted.android.bibleread.server.ReaderServer;
import ted.android.bibleread.start.InfoActivity;
import ted.android.bibleread.tool.MyFirebaseMessagingService;
import ted.android.bibleread.tool.MySave;
import ted.android.bibleread.tool.MyTool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ted.android.bibleread.Screens.click;
import static ted.android.bibleread.Screens.next;
import static ted.android.bibleread.Screens.server;
import static ted.android.bibleread.Screens.shows;
import static ted.android.bibleread.Screens.unreadableChapterAudio;
import static ted.android.bibleread.Screens.until;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {
    /**
     * The same Application the activities use, so preferences written here through MySave are the
     * ones the screen reads.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by open(); recreated() takes the current instance from it, so open() must run first in
     * every test that recreates.
     */
    private ActivityController<SettingActivity> controller;

    /** A signed-in user, the server replacement, and the store's billing service stand-in behind its bind. */
    @Before
    public void setUp() throws Exception {
        // The server replacement has to be up before any screen sends a request.
        server();
        // A stored id, name and email make the screen act as signed in; the share test expects id
        // 41 among the installs, and the contact test expects the name and email appended to the
        // memo.
        MySave.setUserId(app, "41");
        MySave.setName(app, "Ruth");
        MySave.setEmail(app, "ruth@example.org");
        // The stub keeps static state across tests in one JVM, so it is reset to unpaid, the null
        // listing (which gives the donate test its 21 products) and no consumed purchases.
        StubBillingService.setPaid(false);
        StubBillingService.setListed((String[]) null);
        StubBillingService.consumed.clear();
        // Robolectric returns the registered binder only for an intent that matches this action
        // and package, so both must match the intent the billing code binds with.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        // Maps that intent to the stub's component and to the IBinder of a freshly created stub
        // service, so the screen's bindService call reaches StubBillingService.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", StubBillingService.class.getName()),
                Robolectric.setupService(StubBillingService.class).onBind(bind));
    }

    /** Opens settings as the reader's bottom bar does. */
    private SettingActivity open() {
        // setup() runs the whole start-up lifecycle, so views exist and listeners are attached
        // before any test taps them.
        controller = Robolectric.buildActivity(SettingActivity.class, new Intent(app, SettingActivity.class)).setup();
        return controller.get();
    }

    /** Taps segment i of the five at the top. */
    private static void segment(SettingActivity s, int i) {
        View control = s.findViewById(R.id.segment_control);
        // The control is split into five equal parts, and x is the centre of part i; for example,
        // a 500-pixel-wide control gives 500 × 1.5 / 5 = 150 for i = 1.
        float x = control.getWidth() * (i + 0.5f) / 5;
        long t = SystemClock.uptimeMillis();
        // Down and up go to the same point at the same time, so the control sees one complete tap.
        control.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
        control.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 5, 0));
    }

    private SettingActivity recreated() {
        // Font and theme changes recreate the activity through posted work; idling runs it, and
        // the controller then yields the new instance, so callers must drop the old reference.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    @Test
    public void switchesThemeFontAndDefaultSize() {
        SettingActivity s = open();
        // Each of these preferences starts at 1, and a tap on its labelled row sets it to 2; the
        // last row also locks the screen to portrait.
        assertEquals(1, (int) MySave.getClassShow(s));
        click(s, "顯示綱目");
        click(s, "顯示註解");
        click(s, "顯示串珠");
        click(s, "畫面隨裝置旋轉");
        assertEquals(2, (int) MySave.getClassShow(s));
        assertEquals(2, (int) MySave.getNoteShow(s));
        assertEquals(2, (int) MySave.getBeadShow(s));
        assertEquals(2, (int) MySave.getReadShow(s));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, s.getRequestedOrientation());

        click(s, "預設字體");
        // Choosing the third list entry (index 2) stores style 2, and after recreation the label
        // shows that font's name.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2);
        s = recreated();
        assertEquals(2, (int) MySave.getFontStyle(s));
        assertEquals("標楷體", ((TextView) s.findViewById(R.id.text_style)).getText().toString());

        // Tapping main_circle resets the change style to "0"; the theme colour and the class
        // switch are checked on the recreated instance, not the old one.
        s.findViewById(R.id.main_circle).performClick();
        s = recreated();
        assertEquals("0", MySave.getChangeStyle(s));
        assertEquals(0xFFEFEBE9, (int) MyTool.getThemeColor(s, "choose"));
        assertFalse(((CompoundButton) s.findViewById(R.id.switch_class)).isChecked());

        // The scale is first moved off 1.0 so the reset to the default size can be seen; the
        // confirming toast appears only after the looper is idled.
        MySave.setScale(s, 1.6f);
        click(s, "預設字體大小");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1.0f, MySave.getScale(s), 0f);
        assertEquals(s.getString(R.string.show_default_size), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutPagesLinksAndContactForm() throws Exception {
        SettingActivity s = open();
        // Segment 1 is the about list; positions 0 and 3 open AboutActivity with different texts,
        // 2 and 4 open web or store links, and 5 opens the contact form.
        segment(s, 1);
        ListView list = s.findViewById(R.id.aboutListView);
        assertEquals(View.VISIBLE, s.findViewById(R.id.listView).getVisibility());

        list.performItemClick(null, 0, 0);
        AboutActivity about = next(AboutActivity.class);
        assertEquals(s.getString(R.string.word), ((TextView) about.findViewById(R.id.title)).getText().toString());
        assertEquals(s.getString(R.string.intro_text), ((TextView) about.findViewById(R.id.content)).getText().toString());
        // The end1 view is hidden for the intro page (position 0) and shown for the about page
        // (position 3).
        assertEquals(View.GONE, about.findViewById(R.id.end1).getVisibility());
        assertEquals("Android 版本 1.0", ((TextView) about.findViewById(R.id.version)).getText().toString());
        about.findViewById(R.id.left).performClick();
        assertTrue(about.isFinishing());

        list.performItemClick(null, 3, 3);
        about = next(AboutActivity.class);
        assertEquals(s.getString(R.string.about_text), ((TextView) about.findViewById(R.id.content)).getText().toString());
        assertEquals(View.VISIBLE, about.findViewById(R.id.end1).getVisibility());

        list.performItemClick(null, 2, 2);
        // getNextStartedActivity removes the intent it returns from the queue, so each check uses
        // up exactly one launch.
        assertEquals("http://reader.example", shadowOf(app).getNextStartedActivity().getDataString());
        list.performItemClick(null, 4, 4);
        assertEquals("market://details?id=ted.android.bibleread", shadowOf(app).getNextStartedActivity().getDataString());

        list.performItemClick(null, 5, 5);
        ContactActivity contact = next(ContactActivity.class);
        ((EditText) contact.findViewById(R.id.edit_title)).setText("Question");
        ((EditText) contact.findViewById(R.id.edit_content)).setText("Where is the audio?");
        // Counting the records first means the new record is at index before, whatever earlier
        // tests left on the server.
        int before = ReaderServer.running().contacts.size();
        click(contact, "送出");
        // Sending is asynchronous, so the test waits for a dialog with the success text; the
        // stored memo is the typed content, then the saved name and the saved email, each on its
        // own line.
        until(() -> ShadowDialog.getLatestDialog() != null && shows(ShadowDialog.getLatestDialog(), contact.getString(R.string.contact_success)));
        assertEquals(before + 1, ReaderServer.running().contacts.size());
        assertEquals("Question", ReaderServer.running().contacts.get(before).get("topic"));
        assertEquals("Where is the audio?\nRuth\nruth@example.org", ReaderServer.running().contacts.get(before).get("memo"));
    }

    @Test
    public void shareShowsInstallCountAndSendsLink() throws Exception {
        SettingActivity s = open();
        // Segment 3 is the share page; the install count is filled in only after a server request,
        // which also records this user's id, and the number shown equals the size of the installs
        // list.
        segment(s, 3);
        assertEquals(View.VISIBLE, s.findViewById(R.id.shareView).getVisibility());
        TextView count = s.findViewById(R.id.install_number);
        until(() -> count.getText().length() > 0);
        assertTrue(ReaderServer.running().installs.contains("41"));
        assertEquals(Integer.toString(ReaderServer.running().installs.size()), count.getText().toString());

        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches any view whose text contains the word, ignoring case, so
        // several views can match; the last one in view order is the one tapped.
        s.findViewById(R.id.shareView).findViewsWithText(found, "分享", View.FIND_VIEWS_WITH_TEXT);
        found.get(found.size() - 1).performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real plain-text send intent as its EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        assertEquals("推薦您使用這個讀經程式：https://play.google.com/store/apps/details?id=ted.android.bibleread\n願主祝福您！",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** Taps the product row i and lets the store's purchase screen answer, as the system passes its result back. */
    private void buy(SettingActivity s, RecyclerView rows, int i) throws Exception {
        // The earlier request is kept so the wait ends only when this tap produces a new
        // IntentSender request; the stub purchase screen then finishes at once, and its result
        // code and intent are passed back under the same request code.
        ShadowActivity shadow = shadowOf(s);
        ShadowActivity.IntentSenderRequest last = shadow.getLastIntentSenderRequest();
        rows.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.description).performClick();
        until(() -> shadow.getLastIntentSenderRequest() != last);
        ShadowActivity.IntentSenderRequest request = shadow.getLastIntentSenderRequest();
        request.send();
        Activity store = next(StubPurchaseActivity.class);
        assertTrue(store.isFinishing());
        shadow.callOnActivityResult(request.requestCode, shadowOf(store).getResultCode(), shadowOf(store).getResultIntent());
    }

    @Test
    public void donateListsProductsAndBuysOnlyWhenPaid() throws Exception {
        SettingActivity s = open();
        // Segment 4 is the donate page; products load in the background, so the test waits for an
        // adapter with laid-out children before reading prices from the first two rows.
        segment(s, 4);
        assertEquals(View.VISIBLE, s.findViewById(R.id.donateView).getVisibility());
        RecyclerView rows = s.findViewById(R.id.recyclerView);
        until(() -> rows.getAdapter() != null && rows.getChildCount() > 0);
        assertEquals(21, rows.getAdapter().getItemCount());
        assertEquals(View.GONE, s.findViewById(R.id.no_bill).getVisibility());
        TextView first = rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.description);
        assertEquals("US$1.99", first.getText().toString());
        assertEquals("US$4.99", ((TextView) rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.description)).getText().toString());

        buy(s, rows, 0);
        // until() cannot wait for something not to happen, so a short sleep gives any background
        // consume time to run before the test asserts that an unpaid purchase consumed nothing.
        Thread.sleep(200);
        assertTrue(StubBillingService.consumed.isEmpty());

        // Once the stub reports payment, the second purchase is consumed exactly once and nothing
        // is left owned.
        StubBillingService.setPaid(true);
        buy(s, rows, 1);
        until(() -> StubBillingService.consumed.size() == 1);
        assertTrue(StubBillingService.owned.isEmpty());
    }

    @Test
    public void emptyProductListShowsNoBill() throws Exception {
        // setListed() with no arguments empties the listing, so the product list is hidden and
        // no_bill is shown.
        StubBillingService.setListed();
        SettingActivity s = open();
        segment(s, 4);
        until(() -> s.findViewById(R.id.recyclerView).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, s.findViewById(R.id.no_bill).getVisibility());
    }

    @Test
    public void logoutForgetsUserAndOpensInfo() {
        SettingActivity s = open();
        // Logging out clears the stored id to an empty string, finishes settings and starts
        // InfoActivity.
        click(s, "登出");
        assertEquals("", MySave.getUserId(s));
        assertTrue(s.isFinishing());
        InfoActivity info = next(InfoActivity.class);
        assertFalse(info.isFinishing());
    }

    @Test
    public void barPlayOfAnUnreadableFileLeavesNoPlayer() throws Exception {
        // The chapter audio is made unreadable first; the finally block releases and clears the
        // static player, so a failure here cannot leave one behind for later tests.
        unreadableChapterAudio();
        try {
            open().findViewById(R.id.play).performClick();
            assertNull(ReadActivity.player);
        } finally {
            if (ReadActivity.player != null) ReadActivity.player.release();
            ReadActivity.player = null;
        }
    }

    @Test
    public void pushMessageShowsNotification() {
        // A message with a null body must post no notification with id 0; a message with a body
        // posts one under id 0 with the app's title, the body text and the app's channel.
        MyFirebaseMessagingService push = Robolectric.setupService(MyFirebaseMessagingService.class);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        push.onMessageReceived(new RemoteMessage(null));
        assertNull(shadowOf(nm).getNotification(0));
        push.onMessageReceived(new RemoteMessage("讀經營今晚七點開始"));
        Notification n = shadowOf(nm).getNotification(0);
        assertEquals(app.getString(R.string.notification_title), n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("讀經營今晚七點開始", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(app.getString(R.string.channel_ID), n.getChannelId());
    }
}
