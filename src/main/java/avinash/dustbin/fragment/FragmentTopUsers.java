/*
 * Shows a list of top users read once from Firebase's top_users node. The Firebase root is built
 * in onCreate. Each onCreateView makes a fresh list and TopUserAdapter and starts a single-value
 * read. The progress bar hides whether the read succeeds or is cancelled, and each child of
 * top_users reaches the adapter in the node's order.
 */
package avinash.dustbin.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import avinash.dustbin.R;
import avinash.dustbin.adapter.TopUserAdapter;
import avinash.dustbin.custom_api.RecyclerOnClickListener;

import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

public class FragmentTopUsers extends Fragment {

    private RecyclerView recyclerView;
    private ProgressBar progress;
    private TopUserAdapter adapter;
    private Firebase firebase;
    private List<String> data;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        firebase = new Firebase(getString(R.string.firebase_url));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.top_users_layout, container, false);

        progress = (ProgressBar) rootView.findViewById(R.id.progress);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.topUsers);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        data = new ArrayList<>();
        adapter = new TopUserAdapter(getActivity(), data);
        recyclerView.setAdapter(adapter);

        // Both click callbacks are empty, so taps on rows have no effect.
        recyclerView.addOnItemTouchListener(new RecyclerOnClickListener.RecyclerTouchListener(getActivity(), recyclerView, new RecyclerOnClickListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {

            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        // A single-value listener fires once and then detaches itself, so later changes to
        // top_users appear only when the view is created again.
        firebase.child("top_users").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                progress.setVisibility(View.GONE);

                // If the node is absent the list stays empty; clearing before filling keeps rows
                // from doubling.
                if (dataSnapshot.exists()) {
                    data.clear();
                    for (DataSnapshot topUserShot : dataSnapshot.getChildren()) {
                        // Each child's value must be a string for this cast to succeed.
                        String uid = (String) topUserShot.getValue();
                        data.add(uid);
                    }
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {
                progress.setVisibility(View.GONE);
            }
        });

        return rootView;
    }
}
