/*
 * Subclasses the Firebase instance ID service and ignores token refreshes.
 */
package ted.android.bibleread.tool;

import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
    }
}
