/*
 * Robolectric tests of the signed-in map screen. @Before signs in at Goa/Panaji and writes three
 * markers straight into the Firebase data tree: a dustbin and a toilet in Panaji and a dustbin in
 * Kochi. Each test therefore starts with only the Panaji dustbin shown. The tests act through menu
 * items, dialogs, the search fragment and MarkerReview. They check MainActivity.map's markers,
 * adapter counts and values read back from the tree. Because the stub Firebase delivers events as
 * posts on the main looper, idle() follows each write before anything is asserted.
 */
package avinash.dustbin.activity;

import static avinash.dustbin.activity.AppRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import avinash.dustbin.R;
import avinash.dustbin.fragment.FragmentSearch;
import avinash.dustbin.model.Dustbin;
import avinash.dustbin.model.MyMarker;
import avinash.dustbin.model.Toilet;
import avinash.dustbin.model.User;

import com.firebase.client.Firebase;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private Firebase firebase;
    private MainActivity main;

    @Before
    public void signInInPanaji() {
        location(15.5);
        address("Goa", "Panaji");
        main = signIn("asha@example.com");
        firebase = new Firebase(main.getString(R.string.firebase_url));
        // Marker paths are markers/<kind>/<state>/<city>/<key>. The Kochi dustbin and the Panaji
        // toilet are there to be left out of the first map.
        firebase.child("markers/dustbins/Goa/Panaji/d1").setValue(new Dustbin("bin.jpg", new MyMarker(15.49, 73.82)));
        firebase.child("markers/toilets/Goa/Panaji/t1").setValue(new Toilet("wc.jpg", new MyMarker(15.5, 73.83)));
        firebase.child("markers/dustbins/Kerala/Kochi/d2").setValue(new Dustbin("kochi.jpg", new MyMarker(9.93, 76.26)));
        idle();
    }

    @Test
    public void mapShowsTheDustbinsOfTheUsersCity() {
        // Only d1 qualifies: the map starts on dustbins, and the user's city is Goa/Panaji.
        assertEquals(1, MainActivity.map.markers.size());
        Marker marker = MainActivity.map.markers.get(0);
        // A marker's title packs state, city, kind, image name, key and review URL, one per line.
        // The last line is the text "null" until a review exists; the review test sees it replaced
        // by the URL.
        assertEquals("Goa\nPanaji\ndustbins\nbin.jpg\nd1\nnull", marker.getTitle());
        assertEquals(R.drawable.ic_dustbin, marker.getIcon());
        // The camera is centred on the one marker, latitude 15.49.
        assertEquals(15.49, MainActivity.map.cameraTarget.latitude, 1e-9);
    }

    @Test
    public void filterSwitchesToToilets() {
        shadowOf(main).clickMenuItem(R.id.action_filter);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.radio_toilet).performClick();
        idle();
        // filterStatus 1 selects toilets.
        assertEquals(1, MainActivity.filterStatus);
        assertEquals("Goa\nPanaji\ntoilets\nwc.jpg\nt1\nnull", MainActivity.map.markers.get(0).getTitle());
        assertEquals(R.drawable.ic_toilet, MainActivity.map.markers.get(0).getIcon());
        // A dustbin added while toilets are shown must neither add a marker nor switch the map
        // back, so the count stays 1 with the toilet icon.
        firebase.child("markers/dustbins/Goa/Panaji/d3").setValue(new Dustbin("new.jpg", new MyMarker(15.48, 73.81)));
        idle();
        assertEquals(1, MainActivity.map.markers.size());
        assertEquals(R.drawable.ic_toilet, MainActivity.map.markers.get(0).getIcon());
    }

    @Test
    public void searchPicksAStateThenACityAndShowsItsMarkers() {
        // Push keys sort in time order, so the state list reads Goa, Kerala.
        firebase.child("states").push().setValue("Goa");
        firebase.child("states").push().setValue("Kerala");
        firebase.child("cities/Kerala").push().setValue("Kochi");
        shadowOf(main).clickMenuItem(R.id.action_search);
        idle();
        FragmentSearch search = (FragmentSearch) main.getFragmentManager().findFragmentById(R.id.container);
        assertEquals(2, search.recyclerView.getAdapter().getItemCount());
        // The filter is a case-sensitive prefix match, so "K" keeps only Kerala.
        search.searchView.setQuery("K", false);
        idle();
        assertEquals(1, search.recyclerView.getAdapter().getItemCount());
        firebase.child("states").push().setValue("Karnataka"); // arrives while the list is filtered
        // Row 0 of the filtered list is Kerala; picking it switches the list to Kerala's cities.
        tapRow(search.recyclerView, 0);
        assertEquals("Kerala", search.selectedState);
        firebase.child("states").push().setValue("Assam"); // states are no longer listened to
        idle();
        // Karnataka, pushed while the list was filtered, is counted (Goa, Kerala, Karnataka = 3).
        // Assam, pushed after a state was picked, is not, because the states listener is gone.
        assertEquals(3, search.stateListAdapter.getItemCount());
        // Row 0 is now Kochi, the only city under cities/Kerala, and picking it shows Kochi's
        // markers.
        tapRow(search.recyclerView, 0);
        assertTrue(MainActivity.map.markers.get(0).getTitle().startsWith("Kerala\nKochi\ndustbins\nkochi.jpg\nd2"));
        // Picking a city hides the search view.
        assertEquals(android.view.View.GONE, search.rootView.getVisibility());
        // Once the fragment is removed, Kollam must not reach the city list, which stays at Kochi
        // alone.
        main.getFragmentManager().beginTransaction().remove(search).commit();
        idle();
        firebase.child("cities/Kerala").push().setValue("Kollam");
        idle();
        assertEquals(1, search.recyclerView.getAdapter().getItemCount());
    }

    @Test
    public void searchListKeepsCaseSensitivePrefixesOrTheNoResultPlaceholder() {
        FragmentSearch search = new FragmentSearch();
        // No match gives a one-item list holding the quoted placeholder, not an empty list. "g"
        // misses "Goa" because case counts.
        assertEquals(Arrays.asList("Goa", "Gujarat"), search.searchList(Arrays.asList("Goa", "Gujarat", "Kerala"), "G"));
        assertEquals(Collections.singletonList("\"No result Found!\""), search.searchList(Arrays.asList("Goa", "Kerala"), "g"));
    }

    @Test
    public void firstReviewCreatesTheReviewUrlAndWritingAgainReplacesYourOwn() {
        // Clicking the marker starts MarkerReview; the activity is built from the intent the
        // shadow recorded.
        MainActivity.map.onMarkerClickListener.onMarkerClick(MainActivity.map.markers.get(0));
        ActivityController<MarkerReview> controller = Robolectric.buildActivity(MarkerReview.class, shadowOf(main).getNextStartedActivity()).setup();
        MarkerReview review = controller.get();
        idle();
        write(review, "Clean and close by");
        // The first review creates a review_url under the marker and hands the same value back in
        // the result intent.
        String reviewUrl = (String) read("markers/dustbins/Goa/Panaji/d1/review_url");
        assertEquals(reviewUrl, shadowOf(review).getResultIntent().getStringExtra("review_url"));
        RecyclerView list = (RecyclerView) review.findViewById(R.id.topUsers);
        assertEquals(1, list.getAdapter().getItemCount());
        // A second review by the same user replaces the first. The list still holds one row, now
        // showing the new text, and the tree still holds one entry.
        write(review, "Emptied every day");
        assertEquals(1, list.getAdapter().getItemCount());
        TextView msg = (TextView) list.getLayoutManager().findViewByPosition(0).findViewById(R.id.msg);
        assertEquals("Emptied every day", msg.getText().toString());
        assertEquals(1, ((java.util.Map<?, ?>) read("reviews/dustbins/Goa/Panaji/" + reviewUrl)).size());
        // The title's last line has changed from "null" to the review URL.
        assertTrue(MainActivity.map.markers.get(0).getTitle().endsWith("\nd1\n" + reviewUrl));
        // A review with no author field is still listed, taking the count to 2.
        firebase.child("reviews/dustbins/Goa/Panaji/" + reviewUrl).push().setValue(Collections.singletonMap("msg", "No author"));
        idle();
        assertEquals(2, list.getAdapter().getItemCount());
        // After destroy the review listener must be gone, so the later review leaves the count at
        // 2.
        controller.destroy();
        firebase.child("reviews/dustbins/Goa/Panaji/" + reviewUrl).push().setValue(Collections.singletonMap("msg", "Later"));
        idle();
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void topUsersListsNamesAndPoints() {
        firebase.child("users/u2").setValue(new User("ravi@example.com", "pw", "Ravi", null, 42, null));
        // top_users holds uids only. The list must look up the name, Ravi, and the 42 points under
        // users/u2.
        firebase.child("top_users").push().setValue("u2");
        shadowOf(main).clickMenuItem(R.id.action_top_users);
        idle();
        RecyclerView list = (RecyclerView) main.findViewById(R.id.topUsers);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Ravi", ((TextView) list.getLayoutManager().findViewByPosition(0).findViewById(R.id.name)).getText().toString());
        assertEquals("42", ((TextView) list.getLayoutManager().findViewByPosition(0).findViewById(R.id.points)).getText().toString());
        // Back pops the fragments' back stack (Robolectric's Activity.onBackPressed only finishes)
        assertTrue(main.getFragmentManager().popBackStackImmediate());
        // Once popped, the top-users fragment's view is gone.
        assertNull(main.findViewById(R.id.topUsers));
    }

    private static void write(MarkerReview review, String text) {
        review.findViewById(R.id.write).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }
}
