// Stand-in for Firebase Cloud Messaging (com.google.firebase:firebase-messaging; the real one needs
// a configured FirebaseApp and Google's servers): a push service is not rebuilt. getToken gives a
// random token made once per install and kept in the app's SharedPreferences file
// "firebase_messaging", as a Task of the real play-services-tasks library.
package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;

public class FirebaseMessaging {
    private static final String PREFS_NAME = "firebase_messaging";
    private static final String KEY_TOKEN = "token";
    private static FirebaseMessaging instance;

    private FirebaseMessaging() {
    }

    /**
     * Works without any FirebaseApp here, unlike the library, whose getInstance() throws
     * IllegalStateException when the default FirebaseApp is not initialized.
     */
    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) instance = new FirebaseMessaging();
        return instance;
    }

    /** A completed task holding the install's token, or failed when no application is running. */
    public Task<String> getToken() {
        Context app;
        try {
            app = currentApplication();
        } catch (ReflectiveOperationException e) {
            return Tasks.forException(e);
        }
        if (app == null) return Tasks.forException(new IllegalStateException("No application is running"));
        synchronized (FirebaseMessaging.class) {
            SharedPreferences prefs = app.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            String token = prefs.getString(KEY_TOKEN, null);
            if (token == null) {
                byte[] bytes = new byte[32];
                new SecureRandom().nextBytes(bytes);
                token = Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
                prefs.edit().putString(KEY_TOKEN, token).commit();
            }
            // The task is already complete when returned, while the library's task completes only
            // once the token has come from Google's servers.
            return Tasks.forResult(token);
        }
    }

    /**
     * getInstance() takes no Context (the real library finds it through its own start-up
     * provider), so the running application is asked of the framework's ActivityThread.
     */
    private static Context currentApplication() throws ReflectiveOperationException {
        return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
    }
}
