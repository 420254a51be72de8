package avinash.dustbin.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;


import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** Drives the app as a person would, from LauncherActivity on, with the stand-ins in stubs/. */
final class AppRun {

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The device's last known location, or none with null. */
    static void location(Double latitude) {
        Location location = null;
        if (latitude != null) {
            location = new Location(LocationManager.GPS_PROVIDER);
            location.setLatitude(latitude);
            location.setLongitude(73.8);
            location.setTime(System.currentTimeMillis());
        }
        LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /** What every Geocoder answers: this state and city, or no address with null. */
    static void address(String state, String city) {
        Address address = new Address(Locale.getDefault());
        address.setAdminArea(state);
        address.setLocality(city);
        address.setAddressLine(0, city + ", " + state);
        Geocoding.answer = state == null ? Collections.<Address>emptyList() : Collections.singletonList(address);
    }

    /** Robolectric's Geocoder answers per instance; the app makes its own, so this one answers for all. */
    @Implements(Geocoder.class)
    public static class Geocoding {
        static List<Address> answer;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return answer;
        }
    }

    /** Starts the app, lets Play services connect and runs the address service it starts. */
    static LauncherActivity start() {
        LauncherActivity.user = null;
        MainActivity.filterStatus = 0;
        ShadowPausedAsyncTask.overrideExecutor(new java.util.concurrent.Executor() {
            public void execute(Runnable runnable) {
                runnable.run();
            }
        });
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        idle();
        Intent service = shadowOf(launcher).getNextStartedService();
        if (service != null) {
            Robolectric.buildIntentService(FetchAddressIntentService.class, service).create().handleIntent();
            idle();
        }
        return launcher;
    }

    /** The value stored at a path of the database. */
    static Object read(String path) {
        final Object[] value = new Object[1];
        new Firebase(app().getString(avinash.dustbin.R.string.firebase_url)).child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            public void onDataChange(DataSnapshot dataSnapshot) {
                value[0] = dataSnapshot.getValue();
            }

            public void onCancelled(FirebaseError firebaseError) {
            }
        });
        idle();
        return value[0];
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** Registers and logs in from the start-up screen; returns the MainActivity that is started. */
    static MainActivity signIn(String email) {
        LauncherActivity launcher = start();
        register(launcher, "Asha", email, "secret123");
        login(launcher, email, "secret123");
        return mainActivity(launcher);
    }

    static void login(LauncherActivity launcher, String email, String password) {
        type(launcher, avinash.dustbin.R.id.email, email);
        type(launcher, avinash.dustbin.R.id.password, password);
        click(launcher, avinash.dustbin.R.id.login);
    }

    static void register(LauncherActivity launcher, String name, String email, String password) {
        click(launcher, avinash.dustbin.R.id.register);
        type(launcher, avinash.dustbin.R.id.name, name);
        type(launcher, avinash.dustbin.R.id.email, email);
        type(launcher, avinash.dustbin.R.id.password, password);
        click(launcher, avinash.dustbin.R.id.register);
    }

    static MainActivity mainActivity(Activity launcher) {
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        if (intent == null || !MainActivity.class.getName().equals(intent.getComponent().getClassName())) return null;
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return main;
    }

    static <T extends Activity> T next(Activity from, Class<T> type) {
        T next = Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup().get();
        idle();
        return next;
    }

    static void tapRow(RecyclerView list, int position) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // lets the list lay out
        View row = list.getLayoutManager().findViewByPosition(position);
        float x = row.getX() + row.getWidth() / 2f, y = row.getY() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }
}
