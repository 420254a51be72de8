/*
 * Robolectric tests of the suggestion map and the profile editor, both opened from MainActivity's
 * menu. @Before signs in at Goa/Panaji and keeps the account's uid from the shared preferences. A
 * suggestion is made by clicking SuggestActivity's map, picking a kind in the dialog and pressing
 * the suggest button. It is then checked under user_suggestions/<kind>/<suggestions_url> in the
 * tree and on the activity's own map. Profile edits go through one-field dialogs and are saved
 * only when the OK dialog is confirmed with the current password. The camera and crop apps are
 * imitated by writing JPEG files to the Uri the activity passes out.
 */
package avinash.dustbin.activity;

import static avinash.dustbin.activity.AppRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import avinash.dustbin.R;
import avinash.dustbin.model.User;

import com.firebase.client.AuthData;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SuggestAndEditProfileTest {

    private MainActivity main;
    private String uid;

    @Before
    public void signInInPanaji() {
        location(15.5);
        address("Goa", "Panaji");
        main = signIn("asha@example.com");
        // The uid keys the user's node in the tree for the reads below.
        uid = MainActivity.sharedPreferences.getString("Uid", null);
    }

    @Test
    public void suggestStoresToiletAndDustbinRequestsThatTheFilterShowsAndDeleteRemoves() {
        shadowOf(main).clickMenuItem(R.id.action_suggest);
        SuggestActivity suggest = next(main, SuggestActivity.class);
        // The first suggestion creates the user's suggestions_url, stored both in the tree and in
        // the user object kept on the device.
        suggestAt(suggest, new LatLng(15.51, 73.81), R.id.radio_toilet);
        String url = (String) read("users/" + uid + "/suggestions_url");
        assertEquals(url, LauncherActivity.readUserObject().getSuggestions_url());
        Map<?, ?> toilets = (Map<?, ?>) read("user_suggestions/toilets/" + url);
        assertEquals(1, toilets.size());
        // Each suggestion sits under its own key, with its position under marker; here latitude
        // 15.51.
        assertEquals(15.51, (Double) ((Map<?, ?>) ((Map<?, ?>) toilets.values().iterator().next()).get("marker")).get("latitude"), 1e-9);
        suggestAt(suggest, new LatLng(15.52, 73.82), R.id.radio_dustbin);
        // A dustbin goes under user_suggestions/dustbins with the same suggestions_url, not a new
        // one.
        assertEquals(1, ((Map<?, ?>) read("user_suggestions/dustbins/" + url)).size());

        // Each filter shows only its kind: one toilet, then one dustbin at 15.52.
        filter(suggest, R.id.radio_toilet);
        assertEquals(1, suggest.map.markers.size());
        assertEquals(R.drawable.ic_toilet, suggest.map.markers.get(0).getIcon());
        filter(suggest, R.id.radio_dustbin);
        assertEquals(1, suggest.map.markers.size());
        assertEquals(15.52, suggest.map.markers.get(0).getPosition().latitude, 1e-9);

        // A new dustbin redraws the dustbins once; a new toilet leaves them shown
        suggestAt(suggest, new LatLng(15.53, 73.83), R.id.radio_dustbin);
        // With dustbins shown, the new one gives 2 markers, 15.52 and 15.53, so the older dustbin
        // is not drawn twice.
        assertEquals(2, suggest.map.markers.size());
        suggestAt(suggest, new LatLng(15.54, 73.84), R.id.radio_toilet);
        // After the toilet, the count is 4 and the first marker still has the dustbin icon.
        assertEquals(4, suggest.map.markers.size());
        assertEquals(R.drawable.ic_dustbin, suggest.map.markers.get(0).getIcon());

        // Deleting a dustbin after suggesting a toilet
        suggest.map.onMarkerClickListener.onMarkerClick(suggest.map.markers.get(0));
        // The negative button of the marker's dialog deletes that suggestion.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // Dustbins go from 2 to 1 while both toilets stay and the suggestions_url is kept, so a
        // deletion touches only its own kind. The map is left with 1 marker.
        assertEquals(1, ((Map<?, ?>) read("user_suggestions/dustbins/" + url)).size());
        assertEquals(2, ((Map<?, ?>) read("user_suggestions/toilets/" + url)).size());
        assertEquals(url, read("users/" + uid + "/suggestions_url"));
        assertEquals(1, suggest.map.markers.size());
    }

    @Test
    public void editProfileChangesNameAndPasswordConfirmedWithTheCurrentOne() {
        EditProfileActivity edit = openEditProfile();
        answer(edit, R.id.edit_name, "Asha Rao");
        answer(edit, R.id.edit_password, "newsecret1");
        // Edits are held on the screen until confirmed, so Back asks whether to discard them.
        edit.onBackPressed();
        assertEquals("Discard changes?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // Confirming with the current password, secret123, saves the name to the tree and the new
        // password to the account.
        answer(edit, R.id.ok, "secret123");
        assertEquals("Asha Rao", read("users/" + uid + "/name"));
        // The new password is kept only in the user object on the device, never under users/<uid>.
        assertNull(read("users/" + uid + "/password"));
        assertEquals("newsecret1", LauncherActivity.readUserObject().getPassword());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "MyDustbinApp/myUser").exists());
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertEquals("Asha Rao", ((User) shadowOf(edit).getResultIntent().getSerializableExtra("user")).getName());
        final String[] signedIn = new String[1];
        // Signing in with the new password returns the same uid, so the account's password was
        // changed rather than a new account made.
        new Firebase(edit.getString(R.string.firebase_url)).authWithPassword("asha@example.com", "newsecret1", new Firebase.AuthResultHandler() {
            public void onAuthenticated(AuthData authData) {
                signedIn[0] = authData.getUid();
            }

            public void onAuthenticationError(FirebaseError firebaseError) {
            }
        });
        idle();
        assertEquals(uid, signedIn[0]);
    }

    @Test
    public void shortNewPasswordAndWrongCurrentPasswordAreRefused() {
        EditProfileActivity edit = openEditProfile();
        // The five-character "short" is refused, and the field keeps its eight-dot mask.
        answer(edit, R.id.edit_password, "short");
        assertEquals("Password is invalid!", ShadowToast.getTextOfLatestToast());
        assertEquals("........", ((TextView) edit.findViewById(R.id.password)).getText().toString());
        // Clearing the toast makes the next assertion see a fresh toast, not the one above.
        ShadowToast.reset();
        answer(edit, R.id.ok, "wrong");
        assertEquals("Password is invalid!", ShadowToast.getTextOfLatestToast());
        // A wrong current password leaves the stored password as it was.
        assertEquals("secret123", LauncherActivity.readUserObject().getPassword());
    }

    @Test
    public void newPictureFromCameraAndCropIsStoredAsProfilePic() throws Exception {
        EditProfileActivity edit = openEditProfile();
        Object oldPic = read("users/" + uid + "/profile_pic");
        edit.findViewById(R.id.profile_pic).performClick();
        Intent camera = shadowOf(edit).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera intent carries the Uri of the file the camera is to fill.
        Uri picture = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        savePicture(picture, 1200, 900);
        // Returning from the camera must start the crop app, which is then imitated on the same
        // file.
        shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(edit).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop's result overwrites the same file with a 256 by 256 image.
        savePicture(picture, 256, 256);
        shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, null);
        answer(edit, R.id.ok, "secret123");
        Object newPic = read("users/" + uid + "/profile_pic");
        // The stored picture must change; it decodes 386 pixels wide, not the 256 the crop left.
        assertNotEquals(oldPic, newPic);
        assertEquals(386, avinash.dustbin.custom_api.ImageBitmapManager.decodeBase64((String) newPic).getWidth());
    }

    private EditProfileActivity openEditProfile() {
        shadowOf(main).clickMenuItem(R.id.action_edit_profile);
        return next(main, EditProfileActivity.class);
    }

    /** Taps a view that opens a dialog with one text field, types and presses its positive button. */
    private static void answer(Activity activity, int id, String text) {
        activity.findViewById(id).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(text);
        // Idle after the positive button, so the dialog's effects are in place when the caller
        // asserts.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void suggestAt(SuggestActivity suggest, LatLng place, int kind) {
        // A map click opens the kind dialog; the radio picks toilet or dustbin, OK closes it, and
        // the suggest button is pressed last.
        suggest.map.onMapClickListener.onMapClick(place);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(kind).performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        click(suggest, R.id.suggest);
    }

    private static void filter(SuggestActivity suggest, int kind) {
        shadowOf(suggest).clickMenuItem(R.id.action_filter);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(kind).performClick();
        idle();
    }

    /** What the camera or the crop app leaves at the picture's file. */
    private static void savePicture(Uri picture, int width, int height) throws Exception {
        // The Uri's path is opened as a plain file, so the activity must hand out a file Uri.
        FileOutputStream out = new FileOutputStream(picture.getPath());
        // A blank bitmap of the given size is written as JPEG at quality 90.
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
    }
}
