package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Firebase Auth: a credential signs in only the user that a test or a run has set with setAccount;
 * without one the sign-in fails. Listeners hear of each change, and of the current state when added.
 */
public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();
    private static FirebaseUser account;
    private final List<AuthStateListener> listeners = new ArrayList<AuthStateListener>();
    private FirebaseUser currentUser;

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    public static void setAccount(FirebaseUser user) {
        account = user;
    }

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void addAuthStateListener(AuthStateListener listener) {
        listeners.add(listener);
        // Synchronous here, where Firebase posts this call to the main thread.
        listener.onAuthStateChanged(this);
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }

    /**
     * Ignores the token and succeeds at once whenever setAccount holds a user, where Firebase
     * verifies the credential over the network.
     */
    public Task<Object> signInWithCredential(AuthCredential credential) {
        if (account == null) {
            return new Task<Object>(new Exception("sign-in failed: no account for " + credential.provider));
        }
        setCurrentUser(account);
        return new Task<Object>(null);
    }

    public void signOut() {
        setCurrentUser(null);
    }

    private void setCurrentUser(FirebaseUser user) {
        currentUser = user;
        for (AuthStateListener listener : new ArrayList<AuthStateListener>(listeners)) {
            listener.onAuthStateChanged(this);
        }
    }
}
