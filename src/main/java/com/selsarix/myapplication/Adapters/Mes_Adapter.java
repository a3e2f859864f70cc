/*
 * Shows a list of messages, one row per MessageModel, with its header, its content and a date
 * formatted from its UT value through UTManager. The list given to the constructor is kept by
 * reference and only read.
 */
package com.selsarix.myapplication.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chootdev.typefaced.TypeFacedTextView;
import com.selsarix.myapplication.DataModels.MessageModel;
import com.selsarix.myapplication.HelperPackage.UTManager;
import com.selsarix.myapplication.R;

import java.util.List;

public class Mes_Adapter extends RecyclerView.Adapter<Mes_Adapter.ViewHolder> {



    private List<MessageModel> messeage;
    private LayoutInflater mInflater;

    private Context con;

    public Mes_Adapter(Context con, List<MessageModel> messeage) {
        this.mInflater = LayoutInflater.from(con);
        this.messeage = messeage;
        this.con = con;
    }

    @Override
    public int getItemCount() {
        // One row per message, with no header or footer rows.
        return messeage.size();

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_message, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // Each call reads the message at this position again; all three values come from the same
        // model.
        holder.title.setText(messeage.get(position).getHeader());
        holder.tozih.setText(messeage.get(position).getContent());
        // Only the date is shown; the time of day in the UT value is not displayed.
        holder.date.setText(UTManager.getDateFromUT(messeage.get(position).getUT()));

    }


    /**
     * Looks up the date, title and content views once, when the holder is created.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        View view;

        Context context;


        TypeFacedTextView title;
        TypeFacedTextView tozih;
        TypeFacedTextView date;

        public ViewHolder(View view) {
            super(view);
            this.view = view;
            this.context = view.getContext();



            date = view.findViewById(R.id.mesitem_date_tv);
            title = view.findViewById(R.id.mesitem_titel_tv);
            tozih = view.findViewById(R.id.mesitem_tozih_tv);

        }

    }


}
