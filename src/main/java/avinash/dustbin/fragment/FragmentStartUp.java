package avinash.dustbin.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import avinash.dustbin.R;
import avinash.dustbin.activity.LauncherActivity;

/**
 * First screen: leads to the login and the register screens.
 */
public class FragmentStartUp extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_start_up, container, false);

        rootView.findViewById(R.id.login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LauncherActivity.goToLoginScreen();
            }
        });

        rootView.findViewById(R.id.register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LauncherActivity.goToRegisterScreen();
            }
        });

        return rootView;
    }
}
