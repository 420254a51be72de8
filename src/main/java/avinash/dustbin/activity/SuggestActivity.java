/*
 * Shows the signed-in user's own dustbin or toilet suggestions on a Google map and lets them add
 * or delete suggestions stored in Firebase. onCreate reads the user and fallback coordinates from
 * the intent and starts loading the map; onMapReady then sets up the map's tap handlers and calls
 * setMySuggestions. setMySuggestions attaches a live listener for the kind selected in
 * filterStatus, under user_suggestions/<kind>/<suggestions_url>. A map tap asks which kind to add
 * and drops a draggable tempMarker, and the suggest button pushes that marker to Firebase as the
 * kind chosen in suggestFilterStatus. The two listener fields are kept so that switching the
 * filter can detach the listener for the other kind.
 */
package avinash.dustbin.activity;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import avinash.dustbin.DustbinApplication;
import avinash.dustbin.R;
import avinash.dustbin.model.DustbinRequest;
import avinash.dustbin.model.MyMarker;
import avinash.dustbin.model.ToiletRequest;
import avinash.dustbin.model.User;

import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

public class SuggestActivity extends AppCompatActivity implements OnMapReadyCallback {

    GoogleMap map;
    MapFragment mapFragment;
    FragmentManager fragmentManager;
    Firebase firebase;
    Button suggest;
    /**
     * Pending marker from the last map tap, not yet submitted; null means the suggest button does
     * nothing.
     */
    Marker tempMarker;
    Toolbar mToolbar;
    /**
     * Both use 0 for dustbin and 1 for toilet: filterStatus picks which kind is listed,
     * suggestFilterStatus picks which kind the next submitted marker becomes.
     */
    int filterStatus, suggestFilterStatus;
    SharedPreferences sharedPreferences;
    /**
     * Handles returned by addValueEventListener, kept so setMySuggestions can detach one kind's
     * listener before attaching the other's.
     */
    ValueEventListener suggest_dustbin_ref, suggest_toilet_ref;
    String uid;
    double currentLatitude, currentLongitude;
    User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggest);

        Intent intent = getIntent();
        user = (User) intent.getSerializableExtra("user");
        // These defaults apply only when the intent carries no coordinates; they are used only as
        // the zoom-11 fallback camera target in setMySuggestions.
        currentLatitude = intent.getDoubleExtra("lat",23.573066);
        currentLongitude = intent.getDoubleExtra("long",78.073683);

        firebase = new Firebase(getString(R.string.firebase_url));

        fragmentManager = getFragmentManager();
        mapFragment = (MapFragment) fragmentManager.findFragmentById(R.id.map);
        // The map arrives later in onMapReady, so map stays null until then; tempMarker can only
        // be set from a map tap, which keeps the button handler from reaching map early.
        mapFragment.getMapAsync(this);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        sharedPreferences = getSharedPreferences(getString(R.string.shared_preference_url),MODE_PRIVATE);
        // Null if no "Uid" was saved; it is used as a path segment when the suggestions key is
        // first recorded under users.
        uid = sharedPreferences.getString("Uid",null);

        suggest = (Button) findViewById(R.id.suggest);

        suggest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(tempMarker != null) {

                    if(suggestFilterStatus == 0) {
                        Firebase dustbin_ref;
                        // On the user's first suggestion of either kind, a push key is made and
                        // saved as suggestions_url, both in the local serialized user and under
                        // users/<uid>. After that, the same key groups both dustbin and toilet
                        // suggestions.
                        if(user.getSuggestions_url() == null){
                            dustbin_ref = firebase.child("user_suggestions").child("dustbins").push();

                            user.setSuggestions_url(dustbin_ref.getKey());
                            writeUserObject(user);

                            firebase.child("users").child(uid).child("suggestions_url").setValue(dustbin_ref.getKey());
                        }

                        // Each suggestion is a further push child under the user's key, and its id
                        // is that push key. The id becomes the marker title, which the Delete
                        // action uses as the child name to remove.
                        dustbin_ref = firebase.child("user_suggestions").child("dustbins")
                                .child(user.getSuggestions_url()).push();
                        DustbinRequest d = new DustbinRequest();
                        d.setId(dustbin_ref.getKey());
                        d.setMarker(new MyMarker(tempMarker.getPosition().latitude,tempMarker.getPosition().longitude));
                        dustbin_ref.setValue(d);

                        // If the dustbin listener is active, its next onDataChange clears the map
                        // and redraws all dustbins, including this one.
                        map.addMarker(new MarkerOptions() .position(tempMarker.getPosition())
                                .title(d.getId())
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_dustbin)));

                    } else {
                        Firebase toilet_ref;
                        if(user.getSuggestions_url() == null){
                            toilet_ref = firebase.child("user_suggestions").child("toilets").push();

                            user.setSuggestions_url(toilet_ref.getKey());
                            writeUserObject(user);

                            firebase.child("users").child(uid).child("suggestions_url").setValue(toilet_ref.getKey());
                        }

                        // Same flow as the dustbin branch, writing under the toilets subtree with
                        // the toilet icon.
                        toilet_ref = firebase.child("user_suggestions").child("toilets")
                                .child(user.getSuggestions_url()).push();
                        ToiletRequest t = new ToiletRequest();
                        t.setId(toilet_ref.getKey());
                        t.setMarker(new MyMarker(tempMarker.getPosition().latitude,tempMarker.getPosition().longitude));
                        toilet_ref.setValue(t);

                        map.addMarker(new MarkerOptions() .position(tempMarker.getPosition())
                                .title(t.getId())
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_toilet)));

                    }
                    // The marker is frozen and released so that a second press cannot submit the
                    // same position again.
                    tempMarker.setDraggable(false);
                    tempMarker = null;
                }
            }
        });
        mToolbar.setTitle(getString(R.string.title_suggestion));
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        map.getUiSettings().setZoomControlsEnabled(true);
        map.getUiSettings().setCompassEnabled(true);
        map.setMyLocationEnabled(true);

        // The first listing can only start here, since setMySuggestions needs a non-null map.
        setMySuggestions();

        googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(final LatLng latLng) {

                // A new dialog is inflated on every tap; latLng is captured as final so the Ok
                // handler can place the marker where the user tapped.
                final AlertDialog.Builder filter = new AlertDialog.Builder(SuggestActivity.this);
                View view = getLayoutInflater().inflate(R.layout.request_instructions_layout,null);
                filter.setView(view);
                filter.create();

                final RadioButton radioDustbin = (RadioButton) view.findViewById(R.id.radio_dustbin);
                final RadioButton radioToilet = (RadioButton) view.findViewById(R.id.radio_toilet);
                // The kind chosen last time is preselected, so repeated additions of one kind need
                // only Ok.
                if(suggestFilterStatus == 0){
                    radioDustbin.setChecked(true);
                } else if(suggestFilterStatus == 1){
                    radioToilet.setChecked(true);
                }

                filter.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        // The choice is written to suggestFilterStatus, which the suggest button
                        // later reads to decide which Firebase subtree receives the marker.
                        if(radioDustbin.isChecked()){
                            suggestFilterStatus = 0;
                            tempMarker = map.addMarker(new MarkerOptions()
                                    .position(latLng)
                                    .title("Dustbin")
                                    .draggable(true)
                                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_dustbin)));
                        } else {
                            suggestFilterStatus = 1;
                            tempMarker = map.addMarker(new MarkerOptions()
                                    .position(latLng)
                                    .title("Toilet")
                                    .draggable(true)
                                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_toilet)));
                        }
                    }
                });
                // Cancel places no marker, so tempMarker keeps its previous value.
                filter.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });

                filter.show();
            }
        });

        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(final Marker marker) {
                AlertDialog.Builder alert = new AlertDialog.Builder(SuggestActivity.this);
                alert.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                // Delete treats the marker title as the Firebase child key; this matches the ids
                // set when submitting and when listing.
                alert.setNegativeButton("Delete", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The marker may be either kind; its id is under one of them only
                        firebase.child("user_suggestions").child("dustbins").child(user.getSuggestions_url()).child(marker.getTitle()).removeValue();
                        firebase.child("user_suggestions").child("toilets").child(user.getSuggestions_url()).child(marker.getTitle()).removeValue();
                        // The map marker is removed at once rather than waiting for a listener
                        // callback.
                        marker.remove();
                    }
                });
                alert.show();
                // Returning false lets the map keep its default marker-click behaviour (info
                // window and camera move) as well as showing this dialog.
                return false;
            }
        });
    }

    /**
     * Lists the selected kind. It clears the map, detaches the other kind's listener and attaches
     * a listener for the chosen kind, which fires once with current data and again on every
     * change.
     */
    void setMySuggestions(){
        map.clear();

        if(filterStatus == 0){
            if(suggest_toilet_ref != null){
                firebase.child("user_suggestions").child("toilets").child(user.getSuggestions_url()).removeEventListener(suggest_toilet_ref);
            }
            // A user with no suggestions_url has never submitted anything, so no listener is
            // attached and the map stays empty.
            if(user.getSuggestions_url() != null){
                suggest_dustbin_ref = firebase.child("user_suggestions").child("dustbins").child(user.getSuggestions_url())
                        .addValueEventListener(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                // When nothing exists at the path, the callback leaves the map and
                                // camera as they are.
                                if(dataSnapshot.exists()){
                                    map.clear();
                                    // m ends as the last child's marker, so the camera centres on
                                    // the last listed suggestion at zoom 16. Example: children A
                                    // then B put the camera on B.
                                    MyMarker m = null;
                                    for(DataSnapshot data : dataSnapshot.getChildren()){
                                        DustbinRequest d = data.getValue(DustbinRequest.class);
                                        m = d.getMarker();
                                        map.addMarker(new MarkerOptions()
                                                .position(new LatLng(m.getLatitude(),m.getLongitude()))
                                                .title(d.getId())
                                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_dustbin)));
                                    }
                                    if(m != null){
                                        map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(m.getLatitude(),m.getLongitude()),16));
                                    } else {
                                        // Reached when the snapshot exists but yields no children;
                                        // the view falls back to the intent coordinates at the
                                        // wider zoom 11.
                                        map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(currentLatitude,currentLongitude),11));
                                    }
                                }
                            }
                            @Override
                            public void onCancelled(FirebaseError firebaseError) {
                            }
                        });
            }

        } else{
            // Mirror of the dustbin branch: detach the dustbin listener, then list toilets from
            // the toilets subtree under the same suggestions_url.
            if(suggest_dustbin_ref != null){
                firebase.child("user_suggestions").child("dustbins").child(user.getSuggestions_url()).removeEventListener(suggest_dustbin_ref);
            }
            if(user.getSuggestions_url() != null){
                suggest_toilet_ref = firebase.child("user_suggestions").child("toilets").child(user.getSuggestions_url())
                        .addValueEventListener(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if(dataSnapshot.exists()){
                                    map.clear();
                                    MyMarker m = null;
                                    for(DataSnapshot data : dataSnapshot.getChildren()){
                                        ToiletRequest t = data.getValue(ToiletRequest.class);
                                        m = t.getMarker();
                                        map.addMarker(new MarkerOptions()
                                                .position(new LatLng(m.getLatitude(),m.getLongitude()))
                                                .title(t.getId())
                                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_toilet)));
                                    }
                                    if(m != null){
                                        map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(m.getLatitude(),m.getLongitude()),16));
                                    } else {
                                        map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(currentLatitude,currentLongitude),11));
                                    }
                                }
                            }
                            @Override
                            public void onCancelled(FirebaseError firebaseError) {
                            }
                        });
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_suggest, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.action_filter){
            AlertDialog.Builder filterDialog = new AlertDialog.Builder(SuggestActivity.this);
            View view = getLayoutInflater().inflate(R.layout.filter_layout,null);
            filterDialog.setView(view);
            final AlertDialog alert = filterDialog.create();
            RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.radio_group);
            RadioButton radioDustbin = (RadioButton) view.findViewById(R.id.radio_dustbin);
            RadioButton radioToilet = (RadioButton) view.findViewById(R.id.radio_toilet);
            // The current filter is checked before the change listener is attached, so
            // preselecting it does not trigger a reload.
            if(filterStatus == 0){
                radioDustbin.setChecked(true);
            } else if(filterStatus == 1){
                radioToilet.setChecked(true);
            }

            // Tapping a radio option applies the filter at once: it updates filterStatus,
            // re-lists, and closes the dialog without an Ok button.
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int i) {
                    if(i == R.id.radio_dustbin){
                        filterStatus = 0;
                    } else if(i == R.id.radio_toilet){
                        filterStatus = 1;
                    }
                    setMySuggestions();
                    alert.dismiss();
                }
            });
            alert.show();
        }
        return super.onOptionsItemSelected(item);
    }

    // Serializes the user to a file in the app's own folder
    public static void writeUserObject(User user){
        // Overwrites the file "myUser" in the application's files directory on each call;
        // try-with-resources closes both streams. Failures are only printed, so callers are not
        // told whether the write succeeded. User must be Serializable, as its retrieval through
        // getSerializableExtra in onCreate already requires.
        try (FileOutputStream fileOut = new FileOutputStream(DustbinApplication.filesDir.getPath() + File.separator + "myUser" );
             ObjectOutputStream out = new ObjectOutputStream(fileOut)) {
            out.writeObject(user);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException ei) {
            ei.printStackTrace();
        }
    }
}
