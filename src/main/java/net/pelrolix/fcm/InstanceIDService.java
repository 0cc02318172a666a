package net.pelrolix.fcm;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import net.pelrolix.message.util.Const;
import net.pelrolix.util.CLog;

/**
 * Receives Firebase Instance ID token refreshes; each new token is logged and passed on for
 * registration.
 */
public class InstanceIDService extends FirebaseInstanceIdService {
    private static final String TAG = "ijk_fcm";

    /**
     * Called when the InstanceID token is generated or refreshed.
     */
    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        CLog.d(TAG, "Refreshed token: " + refreshedToken);

        // The token is passed through as read and may be null if no token has been issued yet.
        sendRegistrationToServer(refreshedToken);
    }

    /**
     * Sends nothing to the server; only tells Const.TokenListener (Login) that a token is there.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) {
        Const.notifyToken();
    }
}
