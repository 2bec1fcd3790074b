/*
 * Registers a new account either through a social sign-in or by moving to the email or phone
 * registration screens. Facebook login replies through callbackManager, and a Graph "me" request
 * then supplies id, name and email. Google sign-in replies through onActivityResult with the
 * SIGN_IN request code. Both paths save a login type and call register, which posts the profile on
 * a background thread. On a true status, register saves the returned user id and name and opens
 * ReadActivity.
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

public class RegisterActivity extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener{

    AppCompatActivity This = this;

    CallbackManager callbackManager;
    LoginButton loginButton;

    GoogleApiClient gac;
    /**
     * Request code used to start the Google sign-in intent; onActivityResult matches it to tell
     * that reply apart from Facebook's.
     */
    int SIGN_IN = 9487;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();

        spannableStringBuilder.append(getString(R.string.register_notice));

        // The same fixed offsets as the login screens: characters 11–14 open the service page and
        // 16–20 the privacy page. The register_notice text must be at least 21 characters long.
        int begin = 11, end = 15;
        spannableStringBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                RegisterActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Config.serviceWeb)));
            }
        }, begin, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        begin = 16;
        end = 21;
        spannableStringBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                RegisterActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Config.privacyWeb)));
            }
        }, begin, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        begin = 11;
        end = 15;
        spannableStringBuilder.setSpan(
                new ForegroundColorSpan(
                        ContextCompat.getColor(
                                This,
                                R.color.white
                        )
                ), begin, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );

        begin = 16;
        end = 21;
        spannableStringBuilder.setSpan(
                new ForegroundColorSpan(
                        ContextCompat.getColor(
                                This,
                                R.color.white
                        )
                ), begin, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );

        TextView textView = findViewById(R.id.textView);
        textView.setText(spannableStringBuilder);
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        // Both SDKs are set up here, before any button can be tapped. onActivityResult uses
        // callbackManager without a null check.
        setFacebook();
        setGoogle();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result with the SIGN_IN code is read as a Google sign-in reply.
        if(requestCode == SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        }
        // Every result is also passed to callbackManager, which is how Facebook login results
        // reach the callback registered in setFacebook.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    private void setFacebook(){
        callbackManager = CallbackManager.Factory.create();
        loginButton = findViewById(R.id.facebook_login_button);
        // Requests the email read permission for the layout's login button as well, not just the
        // facebook_register path.
        loginButton.setReadPermissions("email");
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // The access token from a successful login is used to fetch the user's own
                // profile. The lambda runs when that request returns.
                GraphRequest request = GraphRequest.newMeRequest(
                        loginResult.getAccessToken(), (object, response) -> {
                    MyTool.sendEvent(This, getString(R.string.register) + getString(R.string.login), getString(R.string.register), getString(R.string.facebook_register));
                    try {
                        // optString gives an empty string if the account shares no email.
                        // getString for name and id throws instead, and the catch only logs it, so
                        // register is never called.
                        String email = object.optString("email");
                        String name = object.getString("name");
                        String id = object.getString("id");
                        // Login type 2 is saved before the server call, so it remains even if
                        // registration is then rejected.
                        MySave.setLoginType(This, 2);
                        register(email, name, "fb", id);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                });
                Bundle parameters = new Bundle();
                // Limits the profile reply to the three fields read in the callback above.
                parameters.putString("fields", "id, name, email");
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException exception) {
            }
        });
    }

    private void setGoogle(){
        // requestEmail is needed because the email becomes both the email and the social_id sent
        // to register.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        // enableAutoManage ties the client's connect and disconnect to this activity's lifecycle.
        // Connection failures go to onConnectionFailed.
        gac = new GoogleApiClient.Builder(this)
                .enableAutoManage(RegisterActivity.this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
    }

    /**
     * Required by enableAutoManage; failures are ignored, so a sign-in that cannot connect shows
     * nothing.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }

    private void handleSignInResult(GoogleSignInResult result) {
        // A failed or cancelled sign-in, or one with no account, does nothing and leaves the
        // screen as it was.
        if(result.isSuccess()) {
            GoogleSignInAccount acct = result.getSignInAccount();
            if (acct != null) {
                MyTool.sendEvent(This, getString(R.string.register) + getString(R.string.login), getString(R.string.register), getString(R.string.google_register));
                String email = acct.getEmail(),
                        name = acct.getDisplayName();
                MySave.setLoginType(This, 1);
                // For Google accounts the email serves as the social id. Login type 1 is saved
                // before the request, like the Facebook path.
                register(email, name, "google", email);
            }
        }
    }

    /**
     * Posts the social profile to Config.regUser with an empty password. On a true status it saves
     * the returned id and name plus the given email, then opens ReadActivity. Otherwise it shows
     * the server's msg, or an empty error message if the reply is not valid JSON.
     */
    private void register(String email, String name, String note_user, String social_id){
        HashMap<String, String> post = new HashMap<>();
        post.put("email", email);
        post.put("name", name);
        post.put("note_user", note_user);
        post.put("pwd_email", "");
        post.put("social_id", social_id);
        // The _auth input joins the fields with "##" and has four # between note_user and
        // social_id. For example, a@b, Ann, google, a@b give a@b##Ann##google####a@b.
        post.put("_auth", MyTool.MD5(email + "##" + name + "##" + note_user + "####" + social_id));
        new Thread(() -> {
            try{
                JSONObject json = new JSONObject(MyTool.post(Config.regUser, post));
                if(json.getBoolean("status")){
                    MySave.setUserId(This, json.getJSONObject("data").getString("user_id"));
                    MySave.setName(This, json.getJSONObject("data").getString("name"));
                    MySave.setEmail(This, email);
                    startActivity(new Intent(This, ReadActivity.class));
                    This.finish();
                }else
                    MyTool.showDialog(This, getString(R.string.error), json.getString("msg"));
            }catch (JSONException e){
                e.printStackTrace();
                MyTool.showDialog(This, getString(R.string.error), "");
            }
        }).start();
    }

    public void facebook_register(View view){
        // Clearing any current Facebook session first means the login prompt starts from a
        // signed-out state.
        facebook_logout();
        LoginManager.getInstance().logInWithReadPermissions(This, Arrays.asList("public_profile", "email"));
    }

    private void facebook_logout(){
        LoginManager.getInstance().logOut();
    }

    public void google_register(View view){
        // signOut's result is not awaited (its callback is empty), and the sign-in intent is
        // started straight away with the SIGN_IN code.
        google_logout();
        startActivityForResult(Auth.GoogleSignInApi.getSignInIntent(gac), SIGN_IN);
    }

    private void google_logout(){
        Auth.GoogleSignInApi.signOut(gac).setResultCallback(
                new ResultCallback<Status>() {
                    @Override
                    public void onResult(@NonNull Status status) {

                    }
                }
        );
    }

    public void email_register(View view){
        startActivity(new Intent(This, RegisterEmailActivity.class));
        This.finish();
    }

    public void phone_register(View view){
        startActivity(new Intent(This, RegisterPhoneActivity.class));
        This.finish();
    }

    public void last(View view){
        startActivity(new Intent(This, InfoActivity.class));
        This.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to InfoActivity and finishes this screen, matching the last button; held-key
        // repeats use the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            startActivity(new Intent(This, InfoActivity.class));
            This.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
