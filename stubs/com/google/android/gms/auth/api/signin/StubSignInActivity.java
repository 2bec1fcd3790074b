// Stand-in for Google's sign-in screen: returns the account its Intent carries (RESULT_OK with extras
// id, name, email) or RESULT_CANCELED when it carries none, and finishes at once.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class StubSignInActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getStringExtra("email") != null)
            setResult(RESULT_OK, new Intent().putExtras(getIntent()));
        else
            setResult(RESULT_CANCELED);
        finish();
    }
}
