/*
 * Stores the app's private files folder in a static field when the process starts, and gives
 * Firebase the application context before any activity creates a Firebase reference.
 */
package avinash.dustbin;

import android.app.Application;

import com.firebase.client.Firebase;

import java.io.File;

public class DustbinApplication extends Application {
    // The app's own folder, which other apps can't read; it keeps the user file
    public static File filesDir;

    @Override
    public void onCreate() {
        super.onCreate();
        filesDir = getFilesDir();
        Firebase.setAndroidContext(this);
    }
}
