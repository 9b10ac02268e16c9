package com.google.firebase.iid;

/** Stand-in for Firebase's InstanceIdResult (Google's token service can't be had here). */
public interface InstanceIdResult {
    /**
     * Firebase's InstanceIdResult also has getId(), which this stub lacks.
     */
    String getToken();
}
