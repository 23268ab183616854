// Stand-in for Firebase's RemoteMessage (firebase-messaging).
package com.google.firebase.messaging;

/**
 * Empty, unlike Firebase's, which carries data and a notification.
 */
public class RemoteMessage {
}
