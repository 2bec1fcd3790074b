// Stand-in for Google Play services' Auth: the Google sign-in entry points. setAccount(id, name, email)
// (or else -Dstub.google.account=id,name,email) gives the account the next sign-in returns; with none
// the sign-in is cancelled.
package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Api;

public class Auth {
    public static final Api<GoogleSignInOptions> GOOGLE_SIGN_IN_API = new Api<>();
    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi();

    /** The account the next sign-in returns; null clears it. */
    public static void setAccount(String id, String name, String email) {
        GoogleSignInApi.account = id == null ? null : new String[]{id, name, email};
    }
}
