package avinash.dustbin.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import avinash.dustbin.R;
import avinash.dustbin.activity.LauncherActivity;
import avinash.dustbin.model.User;

import com.firebase.client.AuthData;
import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;

/**
 * Signs the user in, keeps the login in LauncherActivity.sharedPreferences and the user in the
 * user file, then goes on to the map.
 */
public class FragmentLogin extends Fragment {

    private EditText email, password;
    private Firebase firebase;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        firebase = new Firebase(getString(R.string.firebase_url));
        View rootView = inflater.inflate(R.layout.fragment_login, container, false);

        email = (EditText) rootView.findViewById(R.id.email);
        password = (EditText) rootView.findViewById(R.id.password);

        rootView.findViewById(R.id.login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                login();
            }
        });

        rootView.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LauncherActivity.goToStartUpScreen();
            }
        });

        return rootView;
    }

    private void login() {
        final String mail = email.getText().toString();
        final String pass = password.getText().toString();
        if (mail.length() == 0 || pass.length() == 0) {
            Toast.makeText(getActivity(), "Fields cannot be left blank!", Toast.LENGTH_SHORT).show();
            return;
        }
        firebase.authWithPassword(mail, pass, new Firebase.AuthResultHandler() {
            @Override
            public void onAuthenticated(AuthData authData) {
                LauncherActivity.sharedPreferences.edit().putString("Email", mail).putString("Password", pass)
                        .putString("Uid", authData.getUid()).putBoolean("LoggedIn", true).apply();
                firebase.child("users").child(authData.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        LauncherActivity.user = dataSnapshot.getValue(User.class);
                        // users/<uid> keeps no password; EditProfileActivity confirms with this one
                        if (LauncherActivity.user != null) LauncherActivity.user.setPassword(pass);
                        LauncherActivity.writeUserObject(LauncherActivity.user);
                        ((LauncherActivity) getActivity()).goToMainActivity();
                    }

                    @Override
                    public void onCancelled(FirebaseError firebaseError) {
                        Toast.makeText(getActivity(), firebaseError.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onAuthenticationError(FirebaseError firebaseError) {
                Toast.makeText(getActivity(), firebaseError.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
