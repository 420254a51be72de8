package avinash.dustbin.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import avinash.dustbin.R;
import avinash.dustbin.model.Review;
import avinash.dustbin.model.User;

import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;

import java.util.List;

/**
 * One row for each review, with its text and the name of its writer read from users/<from>.
 */
public class CustomRecyclerAdapter2 extends RecyclerView.Adapter<CustomRecyclerAdapter2.ViewHolder> {

    private LayoutInflater inflater;
    private List<Review> data;
    private Firebase firebase;

    public CustomRecyclerAdapter2(Context context, List<Review> data) {
        inflater = LayoutInflater.from(context);
        this.data = data;
        firebase = new Firebase(context.getString(R.string.firebase_url));
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.review_row, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        Review review = data.get(position);
        holder.msg.setText(review.getMsg());
        if (review.getFrom() == null) return; // a review kept without its writer
        firebase.child("users").child(review.getFrom()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                User user = dataSnapshot.getValue(User.class);
                if (user != null) holder.name.setText(user.getName());
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView msg, name;

        ViewHolder(View itemView) {
            super(itemView);
            msg = (TextView) itemView.findViewById(R.id.msg);
            name = (TextView) itemView.findViewById(R.id.name);
        }
    }
}
