package avinash.dustbin;

import android.app.Application;

import com.firebase.client.Firebase;

public class DustbinApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Firebase.setAndroidContext(this);
    }
}
