package com.selsarix.myapplication.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selsarix.myapplication.DataModels.AddsModel;
import com.selsarix.myapplication.R;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Shows one banner image per row from the given AddsModel list.
 */
public class Banner_Adapter extends RecyclerView.Adapter<Banner_Adapter.ViewHolder> {
    private List<AddsModel> adds;
    private LayoutInflater mInflater;
    private Context con;



    // data is passed into the constructor
    public Banner_Adapter(Context con, List<AddsModel> adds) {
        this.mInflater = LayoutInflater.from(con);
        // The list is held, not copied, so changes the caller makes appear after a notify call.
        this.adds = adds;
        this.con = con;
    }

    // inflates the row layout from xml when needed
    @Override
    public Banner_Adapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_banner, parent, false);
        return new ViewHolder(view);
    }

    // binds the banner image to the ImageView in each row
    @Override
    public void onBindViewHolder(Banner_Adapter.ViewHolder holder, int position) {

        AddsModel AM = adds.get(position);

        // Picasso loads the image address into the row; rebinding a recycled holder replaces any
        // load still pending for that ImageView.
        Picasso.get().load(AM.getImageAddress()).into(holder.image);

    }


    // total number of rows
    @Override
    public int getItemCount() {
        return adds.size();
    }


    // stores and recycles views as they are scrolled off screen
    static class ViewHolder extends RecyclerView.ViewHolder {

        Context context;
        View view;
        ImageView image;



        public ViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            context = itemView.getContext();
            image = itemView.findViewById(R.id.itembanner_imgv);


        }
    }

}
