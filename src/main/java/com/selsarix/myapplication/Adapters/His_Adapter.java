/*
 * Shows a list of past orders, one row per SaleBasketModel, where each row holds its own nested
 * list of that order's foods. Binding a row builds a new History_Item_Adapter from the basket's
 * foods and ID and attaches it to the row's inner RecyclerView. It then fills in the order total,
 * the date and time, and a label for the delivery and payment mode. The list given to the
 * constructor is kept by reference and only read.
 */
package com.selsarix.myapplication.Adapters;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chootdev.typefaced.TypeFacedTextView;
import com.selsarix.myapplication.DataModels.SaleBasketModel;
import com.selsarix.myapplication.HelperPackage.UTManager;
import com.selsarix.myapplication.R;

import java.util.List;

public class His_Adapter extends RecyclerView.Adapter<His_Adapter.ViewHolder> {


    private List<SaleBasketModel> baskets;
    private LayoutInflater mInflater;

    private Context con;

    private FragmentActivity act;

    /**
     * The FragmentActivity is only passed on to each inner History_Item_Adapter, which builds its
     * rating dialog on it.
     */
    public His_Adapter(Context con, List<SaleBasketModel> baskets,FragmentActivity act) {
        this.mInflater = LayoutInflater.from(con);
        this.baskets = baskets;
        this.con = con;
        this.act=act;
    }

    @Override
    public int getItemCount() {
        return baskets.size();

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_history, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        SaleBasketModel SBM=baskets.get(position);

        // A new inner adapter and layout manager are made on every bind, so a recycled row never
        // keeps the foods of the order it showed before. Building the inner adapter also reads
        // that basket's stored ratings.
        History_Item_Adapter ha=new History_Item_Adapter(con,SBM.getFoodModels(),SBM.getTheID(),act);
        holder.recyclerView.setLayoutManager(new LinearLayoutManager(con));
        holder.recyclerView.setAdapter(ha);

        // Java evaluates left to right, so when both prices are numbers they are summed before the
        // currency text is appended; for example 50000 and 5000 give "55000" followed by the text.
        holder.totalprice.setText(SBM.calTotalPriceWithoutPeyk()+SBM.getPeykPrice()+" تومان");

        // Date and time both come from the same UT value, formatted separately through UTManager.
        holder.date.setText(UTManager.getDateFromUT(SBM.getUT()));
        holder.time.setText(UTManager.getHourWithMinuteFromUT(SBM.getUT()));

        // The two flags choose one of four fixed labels; the final else covers a basket that is
        // neither delivered nor paid in place.
        if (SBM.isDelivery() && SBM.isPayInThePlace())
            holder.peykandpay.setText("پیک - نقدی");
        else if (SBM.isDelivery() && !SBM.isPayInThePlace())
            holder.peykandpay.setText("پیک - آنلاین");
        else if (!SBM.isDelivery() && SBM.isPayInThePlace())
            holder.peykandpay.setText("حضوری - نقدی");
        else
            holder.peykandpay.setText("حضوری - آنلاین");

    }


    /**
     * Looks up the row's views once, when the holder is created, so each bind only sets their
     * contents.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        View view;

        Context context;

        RecyclerView recyclerView;
        TypeFacedTextView totalprice;

        TypeFacedTextView date,time;

        TypeFacedTextView peykandpay;


        public ViewHolder(View view) {
            super(view);
            this.view = view;
            this.context = view.getContext();





            totalprice = view.findViewById(R.id.item_history_totalprice_tv);
            recyclerView = view.findViewById(R.id.item_history_recycler);

            date = view.findViewById(R.id.item_history_date_tv);
            time = view.findViewById(R.id.item_history_time_tv);

            peykandpay = view.findViewById(R.id.item_history_peykandpaystatus_tv);


        }

    }


}
