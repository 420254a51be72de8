/*
 * Drives a two-step location picker: a list of states read from Firebase, then the cities of the
 * tapped state. A city tap asks MainActivity to place dustbin or toilet markers for that state and
 * city, and zooms the shared map. searchFlag decides which list and adapter are shown, both when
 * the view is created and on each tap or keystroke. getStateList and getCityList each detach the
 * other's live listener and their own earlier one before clearing and refilling their list, so one
 * Firebase listener at a time feeds the lists. Typing swaps in a throwaway adapter over a
 * prefix-filtered copy, and onDetach removes whichever listener is left.
 */
package avinash.dustbin.fragment;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;

import avinash.dustbin.R;
import avinash.dustbin.activity.MainActivity;
import avinash.dustbin.adapter.SimpleRecyclerViewAdapter;
import avinash.dustbin.custom_api.RecyclerOnClickListener;

import com.firebase.client.ChildEventListener;
import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.google.android.gms.maps.CameraUpdateFactory;

import java.util.ArrayList;
import java.util.List;

public class FragmentSearch extends Fragment implements MainActivity.FilterStatusListener {

public SearchView searchView;
/**
 * Hint for the first step; a state tap changes the SearchView's hint to "City...".
 */
private String queryHint = "State...";

/**
 * Full lists filled by the Firebase listeners; each starts with one quoted placeholder row, which
 * the clear in getStateList or getCityList removes.
 */
private List<String> stateList;
private List<String> cityList;
public SimpleRecyclerViewAdapter stateListAdapter;
private SimpleRecyclerViewAdapter cityListAdapter;

private LinearLayout linearLayout;
public View rootView;
public RecyclerView recyclerView;
private ProgressBar searchProgress;

private Firebase firebase;
private ChildEventListener stateListRef, cityListRef;
// Where cityListRef listens, so that it is removed there
private Firebase cityListQuery;

/**
 * Both are read from the tapped row's text and passed as they are to MainActivity, so they can
 * still be null before the first taps.
 */
public String selectedState;
public String selectedCity;

// 0 means state is selected and 1 means city is selected. Default is 0.
public int searchFlag;

@Override
public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

    firebase = new Firebase(getString(R.string.firebase_url));

    rootView = inflater.inflate(R.layout.search_layout, container, false);

    recyclerView = (RecyclerView) rootView.findViewById(R.id.list);
    searchProgress = (ProgressBar) rootView.findViewById(R.id.searchProgress);
    linearLayout = (LinearLayout) rootView.findViewById(R.id.search_layout);

    searchView = (SearchView) rootView.findViewById(R.id.search);
    searchView.setQueryHint(queryHint);
    //change text color to white
    int id = getResources().getIdentifier("android:id/search_src_text", null, null);
    EditText editText = (EditText) searchView.findViewById(id);
    editText.setTextColor(Color.WHITE);
    editText.setHintTextColor(Color.WHITE);

    stateList = new ArrayList<>();
    stateList.add("\"No results available\"");

    cityList = new ArrayList<>();
    cityList.add("\"No results available\"");

    stateListAdapter = new SimpleRecyclerViewAdapter(getActivity(), stateList);
    cityListAdapter = new SimpleRecyclerViewAdapter(getActivity(), cityList);

    recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

    // When the view is recreated after a state was picked, searchFlag 1 reopens straight into that
    // state's cities.
    if (searchFlag == 0) { // shows stateListAdapter
        recyclerView.setAdapter(stateListAdapter);
        getStateList();
    } else {
        recyclerView.setAdapter(cityListAdapter);
        getCityList(selectedState);
    }

    recyclerView.addOnItemTouchListener(new RecyclerOnClickListener.RecyclerTouchListener(getActivity(), recyclerView, new RecyclerOnClickListener.ClickListener() {
        @Override
        public void onClick(View view, int position) {
            // When list is clicked closes the keyboard
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);

            TextView title = (TextView) view.findViewById(R.id.title);

            // The filter placeholder is "\"No result Found!\"", which this case-insensitive check
            // matches, so tapping it does nothing.
            if (!title.getText().toString().equalsIgnoreCase("\"no result found!\"")) {
                if (searchFlag == 0) { // State is selected
                    // Stays visible until the first city arrives in getCityList's onChildAdded.
                    searchProgress.setVisibility(View.VISIBLE);

                    // The shown list may be filtered, so take the clicked entry's text
                    selectedState = title.getText().toString();
                    searchFlag = 1; // Now city will be selected either the already selected or the new one selected

                    searchView.setQueryHint("City...");
                    recyclerView.setAdapter(cityListAdapter);
                    getCityList(selectedState);
                } else { // city is selected
                    selectedCity = title.getText().toString();

                    if (!selectedCity.equalsIgnoreCase("\"no result found!\"")) {
                        // map move to the given selected state and city and it sets all the markers ie. toilet and dustbins based on what is the preferrence
                        if (MainActivity.filterStatus == 0) { //dustbins are set
                            ((MainActivity) getActivity()).setDustbinMarkers(selectedState, selectedCity);
                        } else if (MainActivity.filterStatus == 1) { //toilets are set
                            ((MainActivity) getActivity()).setToiletMarkers(selectedState, selectedCity);
                        }
                        // Zooms to level 11 over 2000 ms with no completion callback; hiding
                        // rootView then takes the picker off screen.
                        MainActivity.map.animateCamera(CameraUpdateFactory.zoomTo(11), 2000, null);
                        rootView.setVisibility(View.GONE);
                    }

                }
            }
        }

        @Override
        public void onLongClick(View view, int position) {
        }
    }));

    searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            // Returning false leaves submit handling to the SearchView's default behaviour.
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // A new adapter is built on each keystroke over the filtered copy. The full list and its
            // adapter, which the listeners notify, stay unchanged for later queries.
            if (searchFlag == 0) {
                recyclerView.setAdapter(new SimpleRecyclerViewAdapter(getActivity(), searchList(stateList, newText)));
            } else {
                recyclerView.setAdapter(new SimpleRecyclerViewAdapter(getActivity(), searchList(cityList, newText)));
            }
            return false;
        }
    });

    // Tapping the empty area of the layout only hides the keyboard.
    linearLayout.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
        }
    });

    return rootView;
}

/**
 * Stops listening for city entries and for states already listened to, empties the state list,
 * then appends each state as Firebase reports it.
 */
public void getStateList() {
    // cityListQuery is set whenever cityListRef is, because getCityList assigns both together.
    if (cityListRef != null) {
        cityListQuery.removeEventListener(cityListRef);
    }
    if (stateListRef != null) {
        firebase.child("states").removeEventListener(stateListRef);
    }
    stateList.clear();
    // onChildAdded fires once for each existing child and then for each later addition, so the
    // list grows one row at a time; each insert is announced at the new last index, e.g. size 3
    // gives position 2. Changes, removals and moves are not reflected in the list.
    stateListRef = firebase.child("states").addChildEventListener(new ChildEventListener() {
        @Override
        public void onChildAdded(DataSnapshot dataSnapshot, String s) {
            // The progress bar hides on the first state received; if there are no states it keeps
            // its current visibility.
            searchProgress.setVisibility(View.GONE);
            String state = (String) dataSnapshot.getValue();
            stateList.add(state);
            stateListAdapter.notifyItemInserted(stateList.size() - 1);
        }

        @Override
        public void onChildChanged(DataSnapshot dataSnapshot, String s) {

        }

        @Override
        public void onChildRemoved(DataSnapshot dataSnapshot) {

        }

        @Override
        public void onChildMoved(DataSnapshot dataSnapshot, String s) {

        }

        @Override
        public void onCancelled(FirebaseError firebaseError) {

        }
    });
}

/**
 * Same pattern as getStateList for the children under cities/<child>; the caller passes the tapped
 * state name, which is used directly as the path key.
 */
void getCityList(String child) {
    if (stateListRef != null) {
        firebase.child("states").removeEventListener(stateListRef);
    }
    if (cityListRef != null) {
        cityListQuery.removeEventListener(cityListRef);
    }
    // Drops the placeholder and any cities of a previously picked state before the new ones
    // arrive.
    cityList.clear();
    cityListQuery = firebase.child("cities").child(child);
    cityListRef = cityListQuery.addChildEventListener(new ChildEventListener() {
        @Override
        public void onChildAdded(DataSnapshot dataSnapshot, String s) {
            searchProgress.setVisibility(View.GONE);
            String city = (String) dataSnapshot.getValue();
            cityList.add(city);
            cityListAdapter.notifyItemInserted(cityList.size() - 1);
        }

        @Override
        public void onChildChanged(DataSnapshot dataSnapshot, String s) {

        }

        @Override
        public void onChildRemoved(DataSnapshot dataSnapshot) {

        }

        @Override
        public void onChildMoved(DataSnapshot dataSnapshot, String s) {

        }

        @Override
        public void onCancelled(FirebaseError firebaseError) {

        }
    });
}

/**
 * Returns a new list of the entries of strList that begin with query, compared case-sensitively;
 * an empty query keeps every entry. If nothing matches, or strList is null, the result is the
 * single placeholder row. Example: ["Goa","Gujarat","Delhi"] with "Gu" gives ["Gujarat"], while
 * "gu" gives only the placeholder.
 */
public List<String> searchList(List<String> strList, String query) {
    List<String> strList2 = new ArrayList<>();
    if (strList != null) {
        for (String state : strList) {
            if (state.startsWith(query)) {
                strList2.add(state);
            }
        }
    }
    if (strList2.isEmpty()) {
        strList2.add("\"No result Found!\"");
    }
    return strList2;
}

@Override
public void onDetach() {
    super.onDetach();
    // Removes the live listener so Firebase callbacks stop touching the lists and adapters once
    // the fragment is detached.
    if (stateListRef != null) {
        firebase.child("states").removeEventListener(stateListRef);
    }
    if (cityListRef != null) {
        cityListQuery.removeEventListener(cityListRef);
    }
}

// Whenever filter is changed then that change is also reflected here if user search is still going on
@Override
public void onFiterStatusChangedListener(int filterStatus) {
    // filterStatus 0 redraws dustbin markers and 1 redraws toilet markers for the current
    // selection; any other value does nothing.
    if (filterStatus==0) {
        ((MainActivity) getActivity()).setDustbinMarkers(selectedState, selectedCity);
    } else if (filterStatus==1) {
        ((MainActivity) getActivity()).setToiletMarkers(selectedState, selectedCity);
    }
}
}
