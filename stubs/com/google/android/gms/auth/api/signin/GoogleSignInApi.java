// Stand-in for Google Play services' GoogleSignInApi. getSignInIntent opens StubSignInActivity,
// carrying the account from Auth.setAccount or -Dstub.google.account=id,name,email (if any); that
// screen returns it as its result, which getSignInResultFromIntent reads.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {
    public static String[] account;

    public Intent getSignInIntent(GoogleApiClient client) {
        Intent intent = new Intent(client.getContext(), StubSignInActivity.class);
        String[] a = account;
        String p = System.getProperty("stub.google.account");
        if (a == null && p != null && !p.isEmpty()) a = p.split(",", 3);
        if (a != null && a.length == 3)
            intent.putExtra("id", a[0]).putExtra("name", a[1]).putExtra("email", a[2]);
        return intent;
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null || data.getStringExtra("email") == null)
            return new GoogleSignInResult(null, new Status(12501));
        return new GoogleSignInResult(new GoogleSignInAccount(data.getStringExtra("id"),
                data.getStringExtra("name"), data.getStringExtra("email")), new Status(0));
    }

    public PendingResult<Status> signOut(GoogleApiClient client) {
        return new PendingResult<>(new Status(0));
    }
}
