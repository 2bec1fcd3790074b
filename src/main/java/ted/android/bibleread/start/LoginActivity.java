/*
 * Sign-in screen offering Facebook or Google, or a move to the email and phone screens. Both
 * social paths end in login, which posts the account details with an MD5 check value from a worker
 * thread. On success, login stores the returned user id and name, plus the email, through MySave
 * and opens ReadActivity. Facebook results reach the callback set in setFacebook through
 * callbackManager. Google results return through onActivityResult under the SIGN_IN request code.
 * For this reason setFacebook and setGoogle must both run in onCreate before either button is
 * used.
 */
package ted.android.bibleread.start;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import ted.android.bibleread.R;
import ted.android.bibleread.read.ReadActivity;
import ted.android.bibleread.tool.Config;
import ted.android.bibleread.tool.MySave;
import ted.android.bibleread.tool.MyTool;

public class LoginActivity extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener {


    AppCompatActivity This = this;
    CallbackManager callbackManager;
    LoginButton loginButton;
    GoogleApiClient gac;
    /**
     * Request code that starts the Google sign-in intent and identifies its result in
     * onActivityResult.
     */
    int SIGN_IN = 9487;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);
        // Uses the same notice text and the same fixed span offsets, 11 to 15 and 16 to 21, as the
        // forgot-password screens.
        SpannableStringBuilder style= new SpannableStringBuilder();
        style.append(getString(R.string.register_notice));
        style.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View v) {
                Uri uri = Uri.parse(Config.serviceWeb);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }

        }, 11, 15, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View v) {
                Uri uri = Uri.parse(Config.privacyWeb);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        }, 16, 21, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(new ForegroundColorSpan(ContextCompat.getColor(This, R.color.white)), 11, 15, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(new ForegroundColorSpan(ContextCompat.getColor(This, R.color.white)), 16, 21, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView textView = findViewById(R.id.textView);
        textView.setText(style);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        setFacebook();
        setGoogle();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A Google sign-in result is handled first; every result, Google's included, is then
        // passed to callbackManager.
        if (requestCode == SIGN_IN){
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        }
        // Facebook login results reach the registered callback only through this call.
        // callbackManager is created in setFacebook, so onActivityResult relies on onCreate having
        // run it.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    private void setFacebook() {
        callbackManager = CallbackManager.Factory.create();
        loginButton = findViewById(R.id.facebook_login_button);
        // The button asks for the email permission; facebook_login asks for public_profile and
        // email through LoginManager.
        loginButton.setReadPermissions("email");
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // A successful Facebook login is followed by a Graph me request. The user is
                // signed in to this app only once that reply has been handled.
                GraphRequest request = GraphRequest.newMeRequest(
                        loginResult.getAccessToken(),
                        (object, response) -> {
                            try {
                                // The event is sent before the fields are read, so it is recorded
                                // even when reading them then fails.
                                MyTool.sendEvent(This, getString(R.string.register) + getString(R.string.login), getString(R.string.login), getString(R.string.facebook_login));
                                // optString gives an empty string when no email comes back. A
                                // missing name or id throws instead, and login is skipped.
                                String email = object.optString("email");
                                String name = object.getString("name");
                                String socialId = object.getString("id");
                                // The Facebook path stores login type 2, while handleSignInResult
                                // stores 1.
                                MySave.setLoginType(This, 2);
                                login(email, name, "fb", socialId);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        });
                Bundle parameters = new Bundle();
                parameters.putString("fields", "id, name, email");
                request.setParameters(parameters);
                request.executeAsync();
            }

            // Cancel and error are ignored, so the user stays on this screen with no message.
            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException error) {

            }
        });
    }


    private void setGoogle() {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        // enableAutoManage ties the client's connection to this activity's lifecycle and reports
        // unresolved connection failures to onConnectionFailed, which does nothing.
        gac = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
    }

    private void handleSignInResult(GoogleSignInResult result) {
        // A failed sign-in, or a success with a null account, is dropped without feedback.
        if (result.isSuccess()) {
            GoogleSignInAccount gsa = result.getSignInAccount();
            if (gsa != null) {
                MyTool.sendEvent(This, getString(R.string.register) + getString(R.string.login), getString(R.string.login), getString(R.string.google_login));
                String email = gsa.getEmail();
                String name = gsa.getDisplayName();
                MySave.setLoginType(This, 1);
                // The Google path has no separate id here, so the email is passed as social_id as
                // well.
                login(email, name, "google", email);
            }
        }
    }

    private void login(String email, String name, String noteUser, String socialId) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("email", email);
        hashMap.put("name", name);
        hashMap.put("note_user", noteUser);
        // pwd_email is always empty for these social logins.
        hashMap.put("pwd_email", "");
        hashMap.put("social_id", socialId);
        // The check value joins email, name, note_user, pwd_email and social_id with ##, and the
        // empty pwd_email is why four # sit together. With email a, name b, fb and id 7, the
        // hashed text is a##b##fb####7.
        hashMap.put("_auth", MyTool.MD5(email + "##" + name + "##" + noteUser + "####" + socialId));
        new Thread(() -> {
            try {
                String result = MyTool.post(Config.loginUser, hashMap);
                JSONObject jsonObject = new JSONObject(result);
                // On success the id and name come from the reply's data object. The email is the
                // one passed in, which can be empty on the Facebook path.
                if (jsonObject.getBoolean("status")) {
                    MySave.setUserId(This, jsonObject.getJSONObject("data").getString("user_id"));
                    MySave.setName(This, jsonObject.getJSONObject("data").getString("name"));
                    MySave.setEmail(This, email);
                    Intent intent = new Intent(This, ReadActivity.class);
                    startActivity(intent);
                    This.finish();
                } else {
                    MyTool.showDialog(This, getString(R.string.error), jsonObject.getString("msg"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A reply that is not JSON, or that lacks status, msg or the data fields, ends
                // here with a generic error.
                MyTool.showDialog(This, getString(R.string.error), "");
            }
        }).start();
    }

    public void facebook_login(View view) {
        // Logging out first drops any cached Facebook session, so a fresh login runs.
        facebook_logout();
        LoginManager.getInstance().logInWithReadPermissions(This, Arrays.asList("public_profile", "email"));
    }

    private void facebook_logout() {
        LoginManager.getInstance().logOut();
    }

    public void google_login(View view) {
        // The sign-out is asynchronous and its callback is empty; the sign-in intent starts right
        // after, without waiting for it.
        google_logout();
        Intent intent = Auth.GoogleSignInApi.getSignInIntent(gac);
        startActivityForResult(intent, SIGN_IN);
    }

    private void google_logout() {
        Auth.GoogleSignInApi.signOut(gac).setResultCallback(
                new ResultCallback<Status>() {
                    @Override
                    public void onResult(@NonNull Status status) {
                    }
                });
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    public void email_login(View view) {
        Intent intent = new Intent(This, LoginEmailActivity.class);
        startActivity(intent);
        This.finish();
    }

    public void phone_login(View view) {
        Intent intent = new Intent(This, LoginPhoneActivity.class);
        startActivity(intent);
        This.finish();
    }

    public void last(View view) {
        Intent intent = new Intent(This, InfoActivity.class);
        startActivity(intent);
        This.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            // Back goes to the intro screen rather than closing the app.
            Intent intent = new Intent(This, InfoActivity.class);
            startActivity(intent);
            This.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
