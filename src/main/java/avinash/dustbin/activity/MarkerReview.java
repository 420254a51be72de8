/*
 * Lists the reviews for one map marker and lets the current user post a review. The marker is
 * identified by the newline-separated "title" extra, and reviews are read live from
 * reviews/type/state/city/review_ref. When posting, a user's earlier review is removed before the
 * new one is pushed. A marker with no review node gets one, and its key is written to the marker
 * and returned to the caller as the activity result.
 */
package avinash.dustbin.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import avinash.dustbin.R;
import avinash.dustbin.adapter.CustomRecyclerAdapter2;
import avinash.dustbin.custom_api.RecyclerOnClickListener;
import avinash.dustbin.model.Review;

import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

public class MarkerReview extends Activity {

    private String id;
    private String state;
    private String city;
    private String type;
    private String uid;
    /**
     * Key of the marker's review node, or the literal string "null" when the marker has none yet.
     */
    private String review_ref;
    /**
     * Key of the current user's existing review under the node; the review listener sets it.
     */
    private String myReviewRef;
    private Firebase firebase;
    private ProgressBar reviewProgress;
    private CustomRecyclerAdapter2 adapter;
    private List<Review> data;
    /**
     * The listener and its reference are kept together so the listener can be detached before
     * re-subscribing and in onDestroy.
     */
    private ValueEventListener reviewListener;
    private Firebase reviewListenerRef;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        firebase = new Firebase(getString(R.string.firebase_url));
        setContentView(R.layout.reviews_layout);

        String titile = getIntent().getStringExtra("title");
        // Used as the author of new reviews and to recognise the user's own earlier review.
        uid = MainActivity.sharedPreferences.getString("Uid",null);

        RecyclerView recyclerView = (RecyclerView)findViewById(R.id.topUsers);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        data = new ArrayList<Review>();
        adapter = new CustomRecyclerAdapter2(this,data);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnItemTouchListener(new RecyclerOnClickListener.RecyclerTouchListener(this, recyclerView, new RecyclerOnClickListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {

            }

            @Override
            public void onLongClick(View view, int position) {
            }
        }));

        final ImageView write = (ImageView)findViewById(R.id.write);
        reviewProgress = (ProgressBar)findViewById(R.id.reviewProgress);

        String[] arr = titile.split("\n");
        state = arr[0];
        city = arr[1];
        type = arr[2];
        id = arr[4];
        review_ref = arr[5];
        readReviews();

        write.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder alert = new AlertDialog.Builder(MarkerReview.this);
                final AlertDialog writeReview = alert.create();
                writeReview.requestWindowFeature(Window.FEATURE_NO_TITLE);
                final EditText reviewInput = new EditText(MarkerReview.this);
                reviewInput.setPadding(20, 60, 20, 30);
                reviewInput.setHint("Write a review ...");
                writeReview.setView(reviewInput);
                writeReview.setButton(AlertDialog.BUTTON_POSITIVE, "Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Review review = new Review();
                        review.setMsg(reviewInput.getText().toString());
                        review.setFrom(uid);
                        // Compared with the string "null", which is how a marker without a review
                        // node arrives in the title.
                        if(!review_ref.equals("null")){
                            // Removing the earlier review first keeps at most one review per user,
                            // but only when the listener has already found one.
                            if(myReviewRef != null && myReviewRef.length() !=0 )
                                firebase.child("reviews").child(type).child(state).child(city).child(review_ref).child(myReviewRef).removeValue();
                            firebase.child("reviews").child(type).child(state).child(city).child(review_ref).push().setValue(review);
                        }else{
                            // push() generates the new node's key locally. The key is stored on
                            // the marker as review_url and returned through setResult so the
                            // caller can update its copy.
                            Firebase child = firebase.child("reviews").child(type).child(state).child(city).push();
                            review_ref = child.getKey();
                            firebase.child("markers").child(type).child(state).child(city).child(id).child("review_url").setValue(review_ref);
                            child.push().setValue(review);
                            reviewProgress.setVisibility(View.VISIBLE);
                            // Re-subscribes because the old listener still points at the path
                            // built from the previous review_ref.
                            readReviews();
                            Intent intent = new Intent();
                            intent.putExtra("review_url",review_ref);
                            setResult(RESULT_OK, intent);
                        }
                    }
                });

                writeReview.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });

                writeReview.show();
            }
        });

    }

    private void readReviews() {
        // Detaching the old listener first keeps exactly one listener writing into the list.
        if(reviewListener != null) reviewListenerRef.removeEventListener(reviewListener);
        reviewListenerRef = firebase.child("reviews").child(type).child(state).child(city).child(review_ref);
        reviewListener = reviewListenerRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                reviewProgress.setVisibility(View.GONE);
                // When the node does not exist, the list is left unchanged and only the spinner is
                // hidden.
                if (dataSnapshot.exists()) {
                    data.clear();
                    for (DataSnapshot d : dataSnapshot.getChildren()) {
                        Review r = d.getValue(Review.class);
                        // If several children come from this user, the last one read becomes
                        // myReviewRef.
                        if(r != null && r.getFrom() != null && r.getFrom().equals(uid)) myReviewRef = d.getKey();
                        data.add(r);
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {
                reviewProgress.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detached here so Firebase stops calling into the list and adapter after the activity is
        // gone.
        if(reviewListener != null) reviewListenerRef.removeEventListener(reviewListener);
    }
}
