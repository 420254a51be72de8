package avinash.dustbin.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import avinash.dustbin.R;
import avinash.dustbin.model.User;

import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;

import java.util.List;

/**
 * One row for each uid, with the name and points read from users/<uid>.
 */
public class TopUserAdapter extends RecyclerView.Adapter<TopUserAdapter.ViewHolder> {

    private LayoutInflater inflater;
    private List<String> data;
    private Firebase firebase;

    public TopUserAdapter(Context context, List<String> data) {
        inflater = LayoutInflater.from(context);
        this.data = data;
        firebase = new Firebase(context.getString(R.string.firebase_url));
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.top_user_row, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        firebase.child("users").child(data.get(position)).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                User user = dataSnapshot.getValue(User.class);
                if (user != null) {
                    holder.name.setText(user.getName());
                    holder.points.setText(String.valueOf(user.getMy_points()));
                }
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
        TextView name, points;

        ViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.name);
            points = (TextView) itemView.findViewById(R.id.points);
        }
    }
}
