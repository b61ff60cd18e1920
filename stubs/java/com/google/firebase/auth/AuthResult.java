// Stands in for Firebase Authentication's AuthResult (com.google.firebase:firebase-auth).
package com.google.firebase.auth;

import java.util.Map;

public interface AuthResult {
    AdditionalUserInfo getAdditionalUserInfo();

    FirebaseUser getUser();

    /**
     * Firebase declares AdditionalUserInfo and FirebaseUser as top-level types, not as members
     * nested here.
     */
    interface AdditionalUserInfo {
        Map<String, Object> getProfile();
    }

    interface FirebaseUser {
        String getEmail();

        String getDisplayName();

        String getUid();
    }
}
