// Stand-in for the Facebook SDK's LoginManager. A login signs in the account given by
// setAccount(id, name, email), or else by -Dstub.facebook.account=id,name,email, and delivers
// onSuccess to the last registered callback on the main thread; with no account it delivers onCancel.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();
    private static String[] account;
    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /** The account the next login signs in; null clears it. */
    public static void setAccount(String id, String name, String email) {
        account = id == null ? null : new String[]{id, name, email};
    }

    public void registerCallback(CallbackManager manager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logOut() {
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        String[] a = account;
        String p = System.getProperty("stub.facebook.account");
        if (a == null && p != null && !p.isEmpty()) a = p.split(",", 3);
        final String[] acc = a;
        final FacebookCallback<LoginResult> cb = callback;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (cb == null) return;
            if (acc == null || acc.length < 3) cb.onCancel();
            else cb.onSuccess(new LoginResult(new AccessToken(acc[0], acc[1], acc[2])));
        });
    }
}
