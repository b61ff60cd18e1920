// Stands in for Firebase Authentication (com.google.firebase:firebase-auth), which no registry
// serves here. The sign-in service cannot be reached, so a provider sign-in fails, unless a test
// has handed in the signed-in user that the service would return.
package com.google.firebase.auth;

import android.app.Activity;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private AuthResult nextSignIn;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /** No sign-in is ever left pending. */
    public Task<AuthResult> getPendingAuthResult() {
        return null;
    }

    /** What the sign-in service returns for the next provider sign-in; only a test's own call hands it in. */
    public void returnOnNextSignIn(AuthResult result) {
        nextSignIn = result;
    }

    public Task<AuthResult> startActivityForSignInWithProvider(Activity activity, OAuthProvider provider) {
        AuthResult result = nextSignIn;
        nextSignIn = null;
        return result != null ? Tasks.forResult(result)
                : Tasks.forException(new Exception("Sign-in with " + provider.getProviderId() + " is not available"));
    }
}
