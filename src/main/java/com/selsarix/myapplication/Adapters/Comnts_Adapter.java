/*
 * Binds a list of CommentModel entries to rows, showing each commenter's name and comment text.
 * The list is used as passed in, and each row's views are looked up once when it is inflated and
 * then reused on every bind.
 */
package com.selsarix.myapplication.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chootdev.typefaced.TypeFacedTextView;
import com.selsarix.myapplication.DataModels.CommentModel;
import com.selsarix.myapplication.R;

import java.util.List;

public class Comnts_Adapter extends RecyclerView.Adapter<Comnts_Adapter.ViewHolder> {
    private List<CommentModel> comments;
    private LayoutInflater mInflater;
    private Context con;

    // data is passed into the constructor
    public Comnts_Adapter(Context con, List<CommentModel> comments) {
        this.mInflater = LayoutInflater.from(con);
        this.comments = comments;
        this.con = con;
    }

    // inflates the row layout from xml when needed
    @Override
    public Comnts_Adapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_comment, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the TextView in each row
    @Override
    public void onBindViewHolder(Comnts_Adapter.ViewHolder holder, int position) {

        // Reads the entry at this position; the list must still hold at least getItemCount()
        // entries when rows are bound.
        CommentModel comnt = comments.get(position);

        holder.name.setText(comnt.getName());
        holder.commnt.setText(comnt.getComment());

    }


    // total number of rows
    @Override
    public int getItemCount() {
        // An empty list shows no rows.
        return comments.size();
    }


    // stores and recycles views as they are scrolled off screen
    static class ViewHolder extends RecyclerView.ViewHolder {

        Context context;
        View view;
        TypeFacedTextView name;
        TypeFacedTextView commnt;
        TypeFacedTextView date;



        public ViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            context = itemView.getContext();
            // The name and comment views are found by their ids in item_comment.
            name = itemView.findViewById(R.id.itemcomnt_firstname);
            commnt = itemView.findViewById(R.id.itemcomnt_nazar);


        }
    }

}
