/*
 * Lists the foods of one past order, each with a rate button that is shown only for foods that
 * have no stored rating for this basket. The constructor loads the profile and the ratings already
 * stored for the basket, and isHeRate checks each food against those ratings during binding.
 * Tapping a rate button copies the food and this adapter's basket ID into the static fields, then
 * opens a rating dialog on the activity.
 */
package com.selsarix.myapplication.Adapters;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chootdev.typefaced.TypeFacedButton;
import com.chootdev.typefaced.TypeFacedTextView;
import com.selsarix.myapplication.DataModels.BasketFood;
import com.selsarix.myapplication.DataModels.ProfileModel;
import com.selsarix.myapplication.DataModels.RateAndCommentModel;
import com.selsarix.myapplication.DatabasePack.ProfileTableManager;
import com.selsarix.myapplication.DatabasePack.RateAndCommentTableManager;
import com.selsarix.myapplication.R;
import com.stepstone.apprating.AppRatingDialog;

import java.util.Arrays;
import java.util.List;

public class History_Item_Adapter extends RecyclerView.Adapter<History_Item_Adapter.ViewHolder> {

    private List<BasketFood> foods;
    private LayoutInflater mInflater;

    private Context con;

    private FragmentActivity act;
    /**
     * Both fields are static and shared by every instance. The rate button tapped last sets them:
     * choosedFood to its food and basketID to its own adapter's basket.
     */
    public static BasketFood choosedFood;
    public static long basketID;
    /**
     * This adapter's own basket, copied into the static basketID only on a tap, so several
     * adapters alive at once do not overwrite each other until a button is pressed.
     */
    private long thisBasketID;

    private ProfileModel pm;

    public History_Item_Adapter(Context con, List<BasketFood> foods, long basketID,FragmentActivity act) {
        this.mInflater = LayoutInflater.from(con);
        this.foods = foods;
        this.con = con;

        this.thisBasketID = basketID;
        this.act = act;
        // Profile and ratings are read once, here. A rating saved after construction is not seen
        // by isHeRate until a new adapter is built, which His_Adapter does on every bind of a row.
        ProfileTableManager PTM = new ProfileTableManager(con);
        pm = PTM.getProfile();

        RateAndCommentTableManager RACTM=new RateAndCommentTableManager(act);

        // RACs is declared further down the class and is assigned only here.
        RACs=RACTM.getRatesOfBasket(basketID);
    }

    @Override
    public int getItemCount() {
        return foods.size();

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_of_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }
/**
 * Ratings already stored for this adapter's basket, scanned by isHeRate.
 */
List<RateAndCommentModel> RACs;
    /**
     * Linear scan that returns true at the first rating whose food ID equals the food's ID. For
     * example, with ratings for food IDs 3 and 7, a food with ID 7 gives true, and an empty list
     * always gives false.
     */
    public boolean isHeRate(BasketFood BF){
        for (int i=0;i<RACs.size();i++)
            if (RACs.get(i).getFoodID()==BF.getFoodModel().getTheID())
                return true;

        return false;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        final BasketFood BF = foods.get(position);


        // The food's name and its count are joined with three spaces into one label.
        holder.foodname.setText(BF.getFoodModel().getName()+"   "+BF.getCount());
        holder.foodprice.setText(String.valueOf(BF.getTotalRealPrice()));


        // Visibility is set in both branches because holders are recycled, and a button hidden for
        // a rated food would otherwise stay hidden for an unrated one. The listener is set only
        // when the button is shown.
        if (isHeRate(BF)) {
            holder.rate_btn.setVisibility(View.GONE);
        }else {
            holder.rate_btn.setVisibility(View.VISIBLE);
            holder.rate_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The food and its basket are stored before the dialog opens, because the
                    // dialog itself is given no reference to them.
                    choosedFood = BF;
                    basketID = thisBasketID;
                    showDialog();


                }
            });
        }


    }


    /**
     * Builds the rating dialog with five note texts, one per star level, five stars preselected
     * and comment input enabled. Back and outside taps do not close it, so it is left only through
     * one of its three buttons.
     */
    private void showDialog() {
        new AppRatingDialog.Builder()
                .setPositiveButtonText("ثبت")
                .setNegativeButtonText("بستن")
                .setNeutralButtonText("بعدا")
                .setNoteDescriptions(Arrays.asList("خیلی بد", "بد", "خوب", "خیلی خوب", "عالی"))
                .setDefaultRating(5)
                .setTitle("ثبت امتیاز")
                .setDescription("لطفا نظر خود را برای ما به اشتراک بگذارید")
                .setCommentInputEnabled(true)
                .setStarColor(R.color.star)
                .setNoteDescriptionTextColor(R.color.darkgray)
                .setTitleTextColor(R.color.black)
                .setWindowAnimation(R.style.MyDialogFadeAnimation)
                .setDescriptionTextColor(R.color.darkgray)
                .setHint("نظر خود را بنویسید")
                .setHintTextColor(R.color.gray)
                .setCommentTextColor(R.color.darkgray)
                .setCommentBackgroundColor(R.color.lowgray)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .create(act)
                .show();

    }

    /**
     * Looks up the food name, price and rate button once per created row.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        View view;

        Context context;


        TypeFacedTextView foodname;
        TypeFacedTextView foodprice;

        TypeFacedButton rate_btn;

        public ViewHolder(View view) {
            super(view);
            this.view = view;
            this.context = view.getContext();


            rate_btn = view.findViewById(R.id.itemofitem_comnt_btn);


            foodname = view.findViewById(R.id.itemofitem_foodname);
            foodprice = view.findViewById(R.id.itemofitem_foodprice);


        }

    }


}
