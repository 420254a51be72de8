/*
 * Resolves the signed-in user's state and city at start-up, then hands the user, city and state to
 * MainActivity. onCreate builds the Firebase handle and preferences, shows the start-up fragment
 * and connects a Google API client for location. onConnected takes the last known location and
 * sends it to FetchAddressIntentService, whose reply reaches onResultFromService on the UI thread
 * through AddressResultReceiver; with no location, saved values or dialogs supply the place
 * instead. The static fields let fragments and other classes reach the same preferences, Firebase
 * handle, cached User and fragment manager, but they are null until onCreate has run.
 */
package avinash.dustbin.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import avinash.dustbin.DustbinApplication;
import avinash.dustbin.R;
import avinash.dustbin.custom_api.NetworkConnectionManager;
import avinash.dustbin.fragment.FragmentLogin;
import avinash.dustbin.fragment.FragmentRegister;
import avinash.dustbin.fragment.FragmentStartUp;
import avinash.dustbin.model.User;

import com.firebase.client.AuthData;
import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;

public class LauncherActivity extends Activity implements GoogleApiClient.OnConnectionFailedListener , GoogleApiClient.ConnectionCallbacks{
    /**
     * Preferences read here under "LoggedIn", "Email", "Password", "last_state" and "last_city".
     */
    public static SharedPreferences sharedPreferences;
    public static Firebase firebase;
    /**
     * Cached user; goToMainActivity fills it from the file on disk when it is still null.
     */
    public static User user;

    /**
     * Static so the static navigation methods below can reach them; calling those methods before
     * onCreate would dereference null.
     */
    private static FragmentStartUp fragmentStartUp;
    private static FragmentManager fragmentManager;

    private GoogleApiClient googleApiClient;
    private Location myLocation;
    /**
     * An empty or null value means the location is unresolved, and goToMainActivity will not
     * proceed.
     */
    private String state,city;
    private AddressResultReceiver mResultReceiver;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created first because readUserObject may sign in through it while restoring the user.
        firebase = new Firebase(getString(R.string.firebase_url));
        setContentView(R.layout.launcher_activity);


        // connect() only starts the connection; the outcome arrives later through onConnected or
        // onConnectionFailed on this activity.
        AsyncTask task = new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] objects) {
                googleApiClient = new GoogleApiClient.Builder(LauncherActivity.this)
                        .addConnectionCallbacks(LauncherActivity.this)
                        .addOnConnectionFailedListener(LauncherActivity.this)
                        .addApi(LocationServices.API).build();
                googleApiClient.connect();
                return null;
            }
        };
        task.execute();

        // With a null handler, results are delivered on whichever thread sends them, so
        // AddressResultReceiver moves them onto the UI thread itself.
        mResultReceiver = new AddressResultReceiver(null);
        sharedPreferences = getSharedPreferences(getString(R.string.shared_preference_url),MODE_PRIVATE);
        fragmentManager = getFragmentManager();
        fragmentStartUp = new FragmentStartUp();
        // Added once here; the navigation methods below replace whatever fragment sits in the
        // container.
        fragmentManager.beginTransaction().add(R.id.container,fragmentStartUp).commit();

    }

    /**
     * Launches MainActivity only when the user is logged in and both place names are non-empty.
     * Otherwise it logs and returns, leaving the launcher on screen. For example, city "" or a
     * missing "LoggedIn" flag stops here. finish() removes the launcher so Back does not return to
     * it.
     */
    public void goToMainActivity(){
        // The user may still be null after this if the file is missing or unreadable.
        if(user == null)user = readUserObject();
        if (state == null || city == null || state.length() == 0 || city.length() == 0 || !sharedPreferences.getBoolean("LoggedIn",false)) {
            Log.e("Initialization Error ", "state or city value null");
            return;
        }
        Intent intent = new Intent(LauncherActivity.this, MainActivity.class);
        intent.putExtra("user", user);
        intent.putExtra("city", city);
        intent.putExtra("state", state);
        startActivity(intent);
        finish();

    }

    public static void goToLoginScreen(){
        fragmentManager.beginTransaction().replace(R.id.container,new FragmentLogin()).commit();
    }

    public static void goToRegisterScreen(){
        fragmentManager.beginTransaction().replace(R.id.container,new FragmentRegister()).commit();
    }

    public static void goToStartUpScreen(){
        // A fresh fragment is kept in the static field so it stays the current start-up instance.
        fragmentStartUp = new FragmentStartUp();
        fragmentManager.beginTransaction().replace(R.id.container,fragmentStartUp).commit();
    }

    /**
     * Hides the keyboard for the whole window by using the decor view's token, so it works
     * whichever field has focus.
     */
    public void removeSoftInput(){
        InputMethodManager inputManager =
                (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(this.getWindow().getDecorView().getWindowToken(),0);
    }

    /**
     * Uses the decor view's token just as the overload above does, so the keyboard goes away for
     * the whole window.
     */
    public void removeSoftInput(View view){
        InputMethodManager inputManager =
                (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(this.getWindow().getDecorView().getWindowToken(),0);
    }

    /**
     * Deserializes the cached User from "myUser" in the app's files directory and returns null on
     * any failure. That covers a missing file, an I/O error, or a class the filter rejects, since
     * InvalidClassException is an IOException. If the file holds a null reference, it signs in to
     * Firebase with the stored email and password, fetches users/<uid>, and writes the result to
     * the file. That happens asynchronously, so this call still returns null and only a later call
     * sees the restored user.
     */
    public static User readUserObject() {
        ObjectInputStream in;
        FileInputStream fileIn;
        User u = null;
        try {
            fileIn = new FileInputStream(DustbinApplication.filesDir.getPath() + File.separator + "myUser");
            in = new ObjectInputStream(fileIn) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    Class<?> c = super.resolveClass(desc);
                    if (!isUserDataClass(c)) {
                        throw new InvalidClassException(desc.getName(), "unexpected class in user file");
                    }
                    return c;
                }
            };
            u = (User) in.readObject();
            if(u == null){
                firebase.authWithPassword(sharedPreferences.getString("Email",null), sharedPreferences.getString("Password", null), new Firebase.AuthResultHandler() {
                    @Override
                    public void onAuthenticated(AuthData authData) {
                        firebase.child("users").child(authData.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                User u = dataSnapshot.getValue(User.class);
                                writeUserObject(u);
                                // The value this returns is discarded; the call only re-reads the
                                // file that was just written.
                                readUserObject();
                            }

                            @Override
                            public void onCancelled(FirebaseError firebaseError) {
                                Log.v("Error : ", firebaseError.getMessage());
                            }
                        });
                    }

                    @Override
                    public void onAuthenticationError(FirebaseError firebaseError) {
                        Log.v("Error : ", firebaseError.getMessage());
                    }
                });
            }
            in.close();
            fileIn.close();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return u;
    }

    /**
     * Unwraps array types to their element type, then allows primitives, java.* classes and
     * classes in User's own package. Example: with User at avinash.dustbin.model.User the prefix
     * is "avinash.dustbin.model.", so String[] passes as java.lang.String, while a class in
     * avinash.dustbin.activity is rejected.
     */
    private static boolean isUserDataClass(Class<?> c) {
        while (c.isArray()) c = c.getComponentType();
        String userName = User.class.getName();
        String modelPackage = userName.substring(0, userName.lastIndexOf('.') + 1);
        String name = c.getName();
        return c.isPrimitive() || name.startsWith("java.") || name.startsWith(modelPackage);
    }

    /**
     * Overwrites the same file that readUserObject reads, and try-with-resources closes both
     * streams. Errors are only printed. Passing null stores a null reference, which makes the next
     * readUserObject fetch the user from Firebase again.
     */
    public static void writeUserObject(User user) {
        try (FileOutputStream fileOut = new FileOutputStream(DustbinApplication.filesDir.getPath() + File.separator + "myUser");
             ObjectOutputStream out = new ObjectOutputStream(fileOut)) {
            out.writeObject(user);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onConnected(Bundle bundle) {
        Log.i("GOOGLE CLIENT API","connection successful");
        // Returns null when the device has no known fix; in that case the user is asked to type
        // the place instead.
        myLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
        if(myLocation != null) {
            Log.i("LOCATION","Lat" + myLocation.getLatitude()+", Longitude"+myLocation.getLongitude());
            startIntentService();
        }
        else{
            // Values typed here are used for this launch only and are not saved to the
            // last_state/last_city preferences.
            final AlertDialog.Builder reviewPost = new AlertDialog.Builder(this);
            final View view = this.getLayoutInflater().inflate(R.layout.review_post_layout, null);
            reviewPost.setView(view);
            reviewPost.setTitle("Where are you?");
            reviewPost.create();
            final EditText cityName = (EditText) view.findViewById(R.id.city);
            final EditText stateName = (EditText) view.findViewById(R.id.state);

            reviewPost.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    city = cityName.getText().toString();
                    state = stateName.getText().toString();
                    if (city.length() == 0 || state.length() == 0) {
                        ((ViewGroup) view.getParent()).removeView(view);
                        reviewPost.show();
                        Toast.makeText(LauncherActivity.this, "Fields cannot be left blank!", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Capitalizes only the first letter, so "delhi" becomes "Delhi"; the blank
                    // check above guarantees at least one character.
                    city = city.substring(0, 1).toUpperCase() + city.substring(1);
                    state = state.substring(0, 1).toUpperCase() + state.substring(1);
                    goToMainActivity();
                }
            });

            reviewPost.setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    finish();
                }
            });
            reviewPost.show();
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        // A suspension or failure is only logged, with no retry, so the screen waits unless
        // something else moves it on.
        Log.i("GOOGLE CLIENT API","connection suspended");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.i("GOOGLE CLIENT API","connection failed");
    }


    /**
     * Carries the address lookup result back from FetchAddressIntentService and replays it on the
     * UI thread, because the dialogs and activity calls in onResultFromService need that thread.
     */
    class AddressResultReceiver extends ResultReceiver{

        public AddressResultReceiver(Handler handler){
            super(handler);
        }

        @Override
        protected void onReceiveResult(final int resultCode, final Bundle resultData) {
            LauncherActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.i("Check Point", "onReceiveResult called");
                    onResultFromService(resultCode,resultData);
                }
            });
        }
    }

    /**
     * Passes the receiver and the last location to the service, which answers through that
     * receiver.
     */
    protected void startIntentService(){
        Log.i("Check Point","startIntentService called");
        Intent intent = new Intent(this, FetchAddressIntentService.class);
        intent.putExtra(Constants.RECEIVER, mResultReceiver);
        intent.putExtra(Constants.LOCATION_DATA_EXTRA, myLocation);
        startService(intent);
    }

    /**
     * Without a network connection it shows the network dialog and reruns itself with the same
     * result when the dialog closes. On success it takes the admin area as the state and the
     * locality as the city. On failure it falls back to the last saved place and only asks the
     * user when none is saved. A success with a null address does nothing further.
     */
    void onResultFromService(final int resultCode,final Bundle resultData){
        if(NetworkConnectionManager.isNetworkConnectionAvailable(this)){
            Log.i("Check Point","result recieved");
            String mAddressOutput = resultData.getString(Constants.RESULT_MESSAGE_STRING);
            Log.i("result :", mAddressOutput + "");
            if (resultCode == Constants.SUCCESS_RESULT) {
                Address address = resultData.getParcelable(Constants.RESULT_ADDRESS_PARCEL);
                if (address != null) {
                    state = address.getAdminArea();
                    city = address.getLocality();
                    // Capitalizing is skipped when either value is missing or empty, because
                    // substring(0, 1) on "" would throw; goToMainActivity then rejects those
                    // values.
                    if(city != null && state != null && city.length() != 0 && state.length() !=0){
                        city = city.substring(0,1).toUpperCase() + city.substring(1);
                        state = state.substring(0,1).toUpperCase() + state.substring(1);
                    }
                    goToMainActivity();
                }
            } else {
                state = sharedPreferences.getString("last_state",null);
                city = sharedPreferences.getString("last_city",null);
                if(state == null || state.length() == 0 || city == null || city.length() == 0){
                    AlertDialog.Builder alert = new AlertDialog.Builder(this);
                    View view = this.getLayoutInflater().inflate(R.layout.review_post_layout, null);
                    alert.setView(view);
                    alert.setTitle("Where are you?");
                    final AlertDialog reviewPost = alert.create();
                    reviewPost.setCancelable(false);
                    final EditText cityName = (EditText) view.findViewById(R.id.city);
                    final EditText stateName = (EditText) view.findViewById(R.id.state);
                    reviewPost.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            removeSoftInput();
                            city = cityName.getText().toString();
                            state = stateName.getText().toString();
                            if (city.length() == 0 || state.length() == 0) {
                                // Nothing was saved yet, so rerunning with the same result finds
                                // no saved place again and builds a fresh dialog.
                                onResultFromService(resultCode, resultData);
                                Toast.makeText(LauncherActivity.this, "Fields cannot be left blank!", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            city = city.substring(0, 1).toUpperCase() + city.substring(1);
                            state = state.substring(0, 1).toUpperCase() + state.substring(1);
                            // Saved so that a later failed lookup reuses this place without asking
                            // again.
                            sharedPreferences.edit().putString("last_state",state).apply();
                            sharedPreferences.edit().putString("last_city",city).apply();
                            goToMainActivity();
                        }
                    });

                    reviewPost.setButton(DialogInterface.BUTTON_NEGATIVE, "Exit", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            removeSoftInput();
                            dialogInterface.dismiss();
                            finish();
                        }
                    });
                    reviewPost.show();
                }else{
                    if(city.length() != 0 && state.length() !=0){
                        city = city.substring(0,1).toUpperCase() + city.substring(1);
                        state = state.substring(0,1).toUpperCase() + state.substring(1);
                    }
                    goToMainActivity();
                }
            }
        }else{
            Log.i("Check Point","Network connection error");
            // Tries again once the user has closed the dialog
            NetworkConnectionManager.resolveNetworkState(this).setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    onResultFromService(resultCode,resultData);
                }
            });
        }
    }

}
