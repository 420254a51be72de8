/*
 * Robolectric tests of the launcher's start-up, register and login flow, and of how it learns the
 * user's city. Each test first sets a device location and a geocoder answer through the AppRun
 * helpers, then starts LauncherActivity and drives it by clicks, typed fields and dialog buttons.
 * The location and address must be set before start(), since the "Where are you?" or network
 * dialog is already showing when start() returns. Outcomes are read from the container fragment,
 * the latest toast or dialog, the static LauncherActivity.sharedPreferences and user, and the data
 * tree through read().
 */
package avinash.dustbin.activity;

import static avinash.dustbin.activity.AppRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;

import avinash.dustbin.R;
import avinash.dustbin.custom_api.ImageBitmapManager;
import avinash.dustbin.fragment.FragmentLogin;
import avinash.dustbin.fragment.FragmentRegister;
import avinash.dustbin.fragment.FragmentStartUp;
import avinash.dustbin.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    @Test
    public void startUpScreenLeadsToLoginAndRegister() {
        location(15.5);
        address("Goa", "Panaji");
        LauncherActivity launcher = start();
        assertTrue(launcher.getFragmentManager().findFragmentById(R.id.container) instanceof FragmentStartUp);
        click(launcher, R.id.login);
        assertTrue(launcher.getFragmentManager().findFragmentById(R.id.container) instanceof FragmentLogin);
        // Back returns to the start-up fragment, where R.id.register opens the register form; in
        // the register test the same id submits that form.
        click(launcher, R.id.back);
        click(launcher, R.id.register);
        assertTrue(launcher.getFragmentManager().findFragmentById(R.id.container) instanceof FragmentRegister);
    }

    @Test
    public void deviceLocationIsGeocodedAndLoginOpensTheMap() {
        location(15.5);
        // Lowercase geocoder values are expected back capitalised: "goa" and "panaji" reach
        // MainActivity's extras as "Goa" and "Panaji".
        address("goa", "panaji");
        MainActivity main = signIn("asha@example.com");
        assertNotNull(main);
        assertEquals("Goa", main.getIntent().getStringExtra("state"));
        assertEquals("Panaji", main.getIntent().getStringExtra("city"));
        // Signing in must persist both the e-mail and the LoggedIn flag in the shared preferences.
        assertEquals("asha@example.com", LauncherActivity.sharedPreferences.getString("Email", null));
        assertTrue(LauncherActivity.sharedPreferences.getBoolean("LoggedIn", false));
    }

    @Test
    public void registerStoresTheUserAndBlankFieldsAreRefused() {
        location(15.5);
        address("Goa", "Panaji");
        LauncherActivity launcher = start();
        // The e-mail is left blank, so the form is refused. Only the e-mail is typed afterwards,
        // so the name and password from this attempt must still be in their fields when the form
        // is sent again.
        register(launcher, "Asha", "", "secret123");
        assertEquals("Fields cannot be left blank!", ShadowToast.getTextOfLatestToast());
        type(launcher, R.id.email, "asha@example.com");
        click(launcher, R.id.register);
        assertTrue(launcher.getFragmentManager().findFragmentById(R.id.container) instanceof FragmentLogin);
        login(launcher, "asha@example.com", "secret123");
        assertEquals("Asha", LauncherActivity.user.getName());
        // A new account starts at zero points, and its default picture must decode from Base64.
        assertEquals(0, LauncherActivity.user.getMy_points());
        assertNotNull(ImageBitmapManager.decodeBase64(LauncherActivity.user.getProfile_pic()));
        // The user object kept on the device must match the one held in memory.
        assertEquals("Asha", LauncherActivity.readUserObject().getName());
        // The password must not be written under the user's node in the data tree.
        assertNull(read("users/" + LauncherActivity.sharedPreferences.getString("Uid", null) + "/password"));
    }

    @Test
    public void wrongPasswordShowsTheServiceMessage() {
        location(15.5);
        address("Goa", "Panaji");
        LauncherActivity launcher = start();
        register(launcher, "Asha", "asha@example.com", "secret123");
        login(launcher, "asha@example.com", "wrong");
        // The toast repeats the sign-in error's message word for word, as the Firebase stub gives
        // it for a wrong password.
        assertEquals("The specified password is incorrect.", ShadowToast.getTextOfLatestToast());
        assertFalse(LauncherActivity.sharedPreferences.getBoolean("LoggedIn", false));
        // No activity may be started after a failed sign-in.
        assertNull(shadowOf(launcher).getNextStartedActivity());
    }

    @Test
    public void withNoLocationTheUserTypesTheCityAndBlankAsksAgain() {
        location(null);
        LauncherActivity launcher = start();
        // A blank city with a filled state is refused with a toast. A new dialog then replaces
        // this one, rather than this one staying open.
        AlertDialog dialog = answer("", "goa");
        assertEquals("Fields cannot be left blank!", ShadowToast.getTextOfLatestToast());
        assertNotSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        answer("panaji", "goa");
        register(launcher, "Asha", "asha@example.com", "secret123");
        login(launcher, "asha@example.com", "secret123");
        // The typed "panaji" is capitalised the same way a geocoded city is.
        assertEquals("Panaji", mainActivity(launcher).getIntent().getStringExtra("city"));
    }

    @Test
    public void failedGeocodeAsksOnceThenFallsBackToTheLastCityAndComesBackSignedIn() {
        location(15.5);
        address(null, null);
        LauncherActivity launcher = start();
        // Leaving both fields blank still leaves a location dialog showing, so the user is asked
        // again.
        answer("", "");
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        answer("margao", "goa");
        register(launcher, "Asha", "asha@example.com", "secret123");
        login(launcher, "asha@example.com", "secret123");
        assertNotNull(mainActivity(launcher));

        // Clearing the shadow's latest dialog lets the null check below prove that the second
        // start opened no dialog at all.
        ShadowAlertDialog.reset();
        LauncherActivity again = start();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        MainActivity main = mainActivity(again);
        // The second start goes straight to MainActivity with the signed-in user and the city
        // typed in the earlier run, "margao" capitalised to "Margao".
        assertEquals("Margao", main.getIntent().getStringExtra("city"));
        assertEquals("Asha", ((User) main.getIntent().getSerializableExtra("user")).getName());
    }

    @Test
    public void withNoNetworkTheAddressWaitsUntilTheNetworkDialogIsClosed() {
        location(15.5);
        address("Goa", "Panaji");
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network, the launcher shows the network dialog instead of resolving the
        // address.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        LauncherActivity launcher = start();
        AlertDialog noNetwork = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("No network connection", shadowOf(noNetwork).getTitle().toString());
        // The network is restored before the dialog is dismissed, so the address lookup that waits
        // for the dismissal can succeed.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        noNetwork.dismiss();
        idle();
        register(launcher, "Asha", "asha@example.com", "secret123");
        login(launcher, "asha@example.com", "secret123");
        assertEquals("Panaji", mainActivity(launcher).getIntent().getStringExtra("city"));
    }

    /** Types into the showing "Where are you?" dialog and presses OK. */
    private static AlertDialog answer(String city, String state) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Fails early if a different dialog, such as the network dialog, is on top.
        assertEquals("Where are you?", shadowOf(dialog).getTitle().toString());
        ((EditText) dialog.findViewById(R.id.city)).setText(city);
        ((EditText) dialog.findViewById(R.id.state)).setText(state);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Called so that any toast or follow-up dialog caused by OK already exists when the caller
        // asserts; the returned dialog lets a caller check it was replaced.
        idle();
        return dialog;
    }
}
