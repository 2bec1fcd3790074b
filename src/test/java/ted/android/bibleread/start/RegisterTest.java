package ted.android.bibleread.start;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.StubSignInActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import ted.android.bibleread.R;
import ted.android.bibleread.server.ReaderServer;
import ted.android.bibleread.tool.MySave;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static ted.android.bibleread.Screens.click;
import static ted.android.bibleread.start.LoginTest.account;
import static ted.android.bibleread.start.LoginTest.app;
import static ted.android.bibleread.start.LoginTest.open;
import static ted.android.bibleread.start.LoginTest.opensReader;
import static ted.android.bibleread.start.LoginTest.pickTaiwan;
import static ted.android.bibleread.start.LoginTest.refused;
import static ted.android.bibleread.start.LoginTest.server;
import static ted.android.bibleread.start.LoginTest.type;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    @After
    public void signOut() {
        LoginManager.setAccount(null, null, null);
        Auth.setAccount(null, null, null);
    }

    @Test
    public void emailRegistration() throws Exception {
        ReaderServer s = server();
        RegisterEmailActivity a = open(RegisterActivity.class, "Email 註冊", RegisterEmailActivity.class);
        type(a, R.id.name, "Ruth");
        type(a, R.id.email, "ruth@example.org");
        type(a, R.id.password, "boaz");
        click(a, "註冊");
        opensReader(a, "1", "Ruth", "ruth@example.org");
        assertArrayEquals(new String[]{"1", "Ruth", "email", "ruth@example.org", "", "", "boaz", ""}, s.users.get(0));
    }

    @Test
    public void alreadyRegisteredShowsServerMsg() throws Exception {
        account("email", "ruth@example.org", "", "");
        RegisterEmailActivity a = open(RegisterActivity.class, "Email 註冊", RegisterEmailActivity.class);
        type(a, R.id.name, "Ruth");
        type(a, R.id.email, "ruth@example.org");
        type(a, R.id.password, "naomi");
        click(a, "註冊");
        refused(a, "this e-mail is already registered");
    }

    @Test
    public void phoneRegistrationWithPickedCountry() throws Exception {
        ReaderServer s = server();
        RegisterPhoneActivity a = open(RegisterActivity.class, "手機註冊", RegisterPhoneActivity.class);
        type(a, R.id.name, "Ruth");
        pickTaiwan(a);
        type(a, R.id.phone, "912345678");
        type(a, R.id.password, "boaz");
        click(a, "註冊");
        opensReader(a, "1", "Ruth", "886912345678");
        assertArrayEquals(new String[]{"1", "Ruth", "phone", "", "886", "912345678", "boaz", ""}, s.users.get(0));
    }

    /** Facebook sign-up on the register screen, then, after logging out, sign-in on the login screen. */
    @Test
    public void facebookSignUpThenSignIn() throws Exception {
        ReaderServer s = server();
        LoginManager.setAccount("fb-7", "Ruth M.", "ruth@example.org");
        Activity r = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        click(r, "Facebook 註冊");
        opensReader(r, "1", "Ruth M.", "ruth@example.org");
        assertEquals("fb-7", s.users.get(0)[7]);

        MySave.logout(app());
        Activity l = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(l, "Facebook 登入");
        opensReader(l, "1", "Ruth M.", "ruth@example.org");
    }

    /** A Facebook account that shares no e-mail signs up and signs in all the same. */
    @Test
    public void facebookWithoutEmail() throws Exception {
        server();
        LoginManager.setAccount("fb-8", "Ruth M.", null);
        Activity r = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        click(r, "Facebook 註冊");
        opensReader(r, "1", "Ruth M.", "");

        MySave.logout(app());
        Activity l = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(l, "Facebook 登入");
        opensReader(l, "1", "Ruth M.", "");
    }

    /** Google sign-up, then sign-in: the stand-in's sign-in screen result is handed back to the caller. */
    @Test
    public void googleSignUpThenSignIn() throws Exception {
        ReaderServer s = server();
        Auth.setAccount("g-7", "Ruth M.", "ruth@gmail.example");
        Activity r = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        click(r, "Google 註冊");
        signIn(r);
        opensReader(r, "1", "Ruth M.", "ruth@gmail.example");
        assertEquals("google", s.users.get(0)[2]);
        assertEquals("ruth@gmail.example", s.users.get(0)[7]);

        MySave.logout(app());
        Activity l = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(l, "Google 登入");
        signIn(l);
        opensReader(l, "1", "Ruth M.", "ruth@gmail.example");
    }

    /** Runs the sign-in screen the caller started and gives its result back to the caller. */
    private static void signIn(Activity caller) {
        Intent request = shadowOf(caller).getNextStartedActivityForResult().intent;
        assertEquals(StubSignInActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        ActivityController<StubSignInActivity> c = Robolectric.buildActivity(StubSignInActivity.class, request).setup();
        shadowOf(caller).receiveResult(request, shadowOf(c.get()).getResultCode(), shadowOf(c.get()).getResultIntent());
    }
}
