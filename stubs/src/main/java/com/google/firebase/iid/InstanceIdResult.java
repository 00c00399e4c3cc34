package com.google.firebase.iid;

/**
 * Stand-in for Firebase Instance ID's InstanceIdResult (com.google.firebase.iid): what
 * {@link FirebaseInstanceId#getInstanceId()} completes with, the install's push token.
 */
public interface InstanceIdResult {

    String getToken();
}
