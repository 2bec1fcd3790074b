/*
 * Robolectric tests of email and phone sign-in, password reset and the terms and privacy links on
 * the start screens, against the server replacement's users and resets lists. Each test empties
 * both lists, adds one account with account(), reaches the screen under test by tapping a labelled
 * button on its parent with open(), fills fields with type() and pickTaiwan(), and submits.
 * Outcomes are checked with opensReader(), refused() or sent(), all of which wait with until()
 * because requests finish in the background. The helpers are static and package-visible.
 */
package ted.android.bibleread.start;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import ted.android.bibleread.R;
import ted.android.bibleread.Screens;
import ted.android.bibleread.read.ReadActivity;
import ted.android.bibleread.server.ReaderServer;
import ted.android.bibleread.tool.Config;
import ted.android.bibleread.tool.MySave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static ted.android.bibleread.Screens.click;
import static ted.android.bibleread.Screens.next;
import static ted.android.bibleread.Screens.until;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    static Application app() {
        return RuntimeEnvironment.getApplication();
    }


    /** A fresh server replacement state for each test. */
    static ReaderServer server() throws Exception {
        Screens.server();
        ReaderServer s = ReaderServer.running();
        // Users and resets stay on the running server between tests; without clearing them, an
        // earlier reset would sit at resets.get(0) and a stale account could answer the login.
        s.users.clear();
        s.resets.clear();
        return s;
    }

    /** Empties the server, then puts one account on it: [user_id, name, note_user, email, country, phone, password, social_id]. */
    static String[] account(String note, String email, String country, String phone) throws Exception {
        List<String[]> users = server().users;
        // The stored password is the one the success tests type; the social id is left empty.
        String[] u = {"41", "Ruth", note, email, country, phone, "boaz", ""};
        users.add(u);
        return u;
    }

    static <T extends Activity> T open(Class<? extends Activity> from, String button, Class<T> to) {
        // Builds the parent screen, taps its labelled button and returns the screen that tap
        // started; next() fails if any other screen was started.
        click(Robolectric.buildActivity(from).setup().get(), button);
        return next(to);
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Taps the country field and picks the first row of phone_code_39 (台灣, 886). */
    static void pickTaiwan(Activity a) {
        a.findViewById(R.id.country).performClick();
        // The first row of the country list is chosen, and the field shows the name and code
        // separated by an ideographic space (U+3000).
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        assertEquals("台灣\u3000886", ((TextView) a.findViewById(R.id.country)).getText().toString());
    }

    /** The screen stores the account and opens the reader. */
    static void opensReader(Activity a, String id, String name, String email) throws Exception {
        // Sign-in finishes asynchronously, so the test waits for the screen to close; for a phone
        // account the saved email is the country code followed by the phone, for example 886 +
        // 912345678.
        until(a::isFinishing);
        assertEquals(ReadActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        assertEquals(id, MySave.getUserId(app()));
        assertEquals(name, MySave.getName(app()));
        assertEquals(email, MySave.getEmail(app()));
    }

    /** The screen stays, shows the server's msg in a dialog and stores no user. */
    static void refused(Activity a, String msg) throws Exception {
        // Any dialog ends the wait, and its message view must hold the server's text exactly; no
        // screen may be started and the stored id must stay empty.
        until(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(msg, ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertFalse(a.isFinishing());
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertEquals("", MySave.getUserId(app()));
    }

    /** The forgotten-password screen shows its toast and returns to LoginActivity. */
    static void sent(Activity a, int toast) throws Exception {
        // Both the finish and the toast are awaited, because either can happen first.
        until(() -> a.isFinishing() && ShadowToast.getLatestToast() != null);
        assertEquals(app().getString(toast), ShadowToast.getTextOfLatestToast());
        next(LoginActivity.class);
    }

    @Before
    public void start() throws Exception {
        // Each test starts from an empty users list and an empty resets list.
        server();
    }

    @Test
    public void emailLogin() throws Exception {
        account("email", "ruth@example.org", "", "");
        LoginEmailActivity a = open(LoginActivity.class, "Email 登入", LoginEmailActivity.class);
        type(a, R.id.email, "ruth@example.org");
        type(a, R.id.password, "boaz");
        click(a, "登入");
        opensReader(a, "41", "Ruth", "ruth@example.org");
    }

    @Test
    public void wrongPasswordShowsServerMsg() throws Exception {
        account("email", "ruth@example.org", "", "");
        LoginEmailActivity a = open(LoginActivity.class, "Email 登入", LoginEmailActivity.class);
        type(a, R.id.email, "ruth@example.org");
        type(a, R.id.password, "orpah");
        click(a, "登入");
        // A password that does not match the stored account makes the server answer with this
        // message, which the screen shows unchanged.
        refused(a, "wrong password");
    }

    @Test
    public void phoneLoginWithPickedCountry() throws Exception {
        // The account keeps the country code and the phone in separate fields, which the screen
        // must send as picked and typed.
        account("phone", "", "886", "912345678");
        LoginPhoneActivity a = open(LoginActivity.class, "手機登入", LoginPhoneActivity.class);
        pickTaiwan(a);
        type(a, R.id.phone, "912345678");
        type(a, R.id.password, "boaz");
        click(a, "登入");
        opensReader(a, "41", "Ruth", "886912345678");
    }

    @Test
    public void forgottenPasswordByEmail() throws Exception {
        account("email", "ruth@example.org", "", "");
        ForgetEmailActivity a = open(LoginEmailActivity.class, "忘記密碼", ForgetEmailActivity.class);
        type(a, R.id.email, "ruth@example.org");
        click(a, "送出");
        sent(a, R.string.already_send_email);
        assertEquals("ruth@example.org", ReaderServer.running().resets.get(0).get("email"));
    }

    @Test
    public void forgottenPasswordByPhone() throws Exception {
        account("phone", "", "886", "912345678");
        ForgetPhoneActivity a = open(LoginPhoneActivity.class, "忘記密碼", ForgetPhoneActivity.class);
        pickTaiwan(a);
        type(a, R.id.phone, "912345678");
        // The text typed in the comment field is what the server stores as the reset's memo.
        type(a, R.id.comment, "Ruth, 2018");
        click(a, "送出");
        sent(a, R.string.already_send_phone);
        assertEquals("Ruth, 2018", ReaderServer.running().resets.get(0).get("memo"));
    }

    /** Every start screen with the notice opens; its two links open the terms and privacy pages. */
    @Test
    public void termsAndPrivacyLinksOpenBrowser() {
        for (Class<? extends Activity> c : Arrays.asList(LoginActivity.class, LoginEmailActivity.class,
                LoginPhoneActivity.class, ForgetEmailActivity.class, ForgetPhoneActivity.class,
                RegisterActivity.class, RegisterEmailActivity.class, RegisterPhoneActivity.class)) {
            // Each of the eight screens is built fresh, and its notice is expected in the view
            // with id textView.
            TextView notice = Robolectric.buildActivity(c).setup().get().findViewById(R.id.textView);
            assertEquals(Config.serviceWeb, tap(notice, "服務條款").getDataString());
            assertEquals(Config.privacyWeb, tap(notice, "隱私權政策").getDataString());
        }
    }

    /** Taps the link that covers exactly the word; returns the intent it starts. */
    private static Intent tap(TextView notice, String word) {
        Spanned text = (Spanned) notice.getText();
        // Spans overlapping the word are collected; exactly one must exist, and it must start and
        // end exactly at the word, so a link that also covered nearby text would fail.
        int at = text.toString().indexOf(word);
        ClickableSpan[] links = text.getSpans(at, at + word.length(), ClickableSpan.class);
        assertEquals(1, links.length);
        assertEquals(word, text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        // onClick is called directly on the span, and the intent it starts must be a VIEW intent
        // whose data is the expected page.
        links[0].onClick(notice);
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent;
    }
}
