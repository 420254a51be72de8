package avinash.dustbin.fragment;

import android.app.Fragment;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import avinash.dustbin.R;
import avinash.dustbin.activity.LauncherActivity;
import avinash.dustbin.custom_api.ImageBitmapManager;
import avinash.dustbin.model.User;

import com.firebase.client.AuthData;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;

/**
 * Makes the account and stores the new user, with the default picture and without the password,
 * under users/<uid>.
 */
public class FragmentRegister extends Fragment {

    private EditText name, email, password;
    private Firebase firebase;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        firebase = new Firebase(getString(R.string.firebase_url));
        View rootView = inflater.inflate(R.layout.fragment_register, container, false);

        name = (EditText) rootView.findViewById(R.id.name);
        email = (EditText) rootView.findViewById(R.id.email);
        password = (EditText) rootView.findViewById(R.id.password);

        rootView.findViewById(R.id.register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                register();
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

    private void register() {
        final String userName = name.getText().toString();
        final String mail = email.getText().toString();
        final String pass = password.getText().toString();
        if (userName.length() == 0 || mail.length() == 0 || pass.length() == 0) {
            Toast.makeText(getActivity(), "Fields cannot be left blank!", Toast.LENGTH_SHORT).show();
            return;
        }
        firebase.createUser(mail, pass, new Firebase.ResultHandler() {
            @Override
            public void onSuccess() {
                firebase.authWithPassword(mail, pass, new Firebase.AuthResultHandler() {
                    @Override
                    public void onAuthenticated(AuthData authData) {
                        String pic = ImageBitmapManager.encodeBase64(BitmapFactory.decodeResource(getResources(), R.drawable.placeholder));
                        firebase.child("users").child(authData.getUid()).setValue(new User(mail, null, userName, pic, 0, null));
                        LauncherActivity.goToLoginScreen();
                    }

                    @Override
                    public void onAuthenticationError(FirebaseError firebaseError) {
                        Toast.makeText(getActivity(), firebaseError.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onError(FirebaseError firebaseError) {
                Toast.makeText(getActivity(), firebaseError.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
