/*
 * Lists the basket's foods with an image, name, description, price, an optional pre-discount price
 * and a count that the user raises or lowers. Each plus or minus tap builds a new BasketFood with
 * the new count. It puts that BasketFood into the shared MainActivity.choosedFoods list, replacing
 * any entry for the same food ID, and then refreshes the total in the TextView given to the
 * constructor. The total is summed from this adapter's own Foods list, and choosedFoods only
 * decides whether "0" is shown instead. Each row's image is read from its local file path when
 * that file exists; otherwise it is downloaded from its URL, shown and saved to that path for
 * later binds.
 */
package com.selsarix.myapplication.Adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.chootdev.typefaced.TypeFacedTextView;
import com.selsarix.myapplication.DataModels.BasketFood;
import com.selsarix.myapplication.MainActivity;
import com.selsarix.myapplication.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class Basket_Adapter extends RecyclerView.Adapter<Basket_Adapter.ViewHolder> {
    private List<BasketFood> Foods;
    private LayoutInflater mInflater;
    private Context con;
    /**
     * The screen's total label. The adapter writes into it on every bind and after every count
     * change.
     */
    private TextView totalPrice;

    // data is passed into the constructor
    public Basket_Adapter(Context con, List<BasketFood> Foods, TextView tp) {
        this.mInflater = LayoutInflater.from(con);
        this.Foods = Foods;
        this.con = con;
        this.totalPrice = tp;
    }

    // inflates the row layout from xml when needed
    @Override
    public Basket_Adapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_main, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the TextView in each row
    @Override
    public void onBindViewHolder(final Basket_Adapter.ViewHolder holder, int position) {

        final BasketFood FM = Foods.get(position);


        holder.name.setText(FM.getFoodModel().getName());
        holder.tozih.setText(FM.getFoodModel().getDesc());
        holder.price.setText(FM.getPrice() + " تومان");
        // With no discount, the strike line and the original price are hidden and the price is
        // drawn at 14sp. With a discount, getOneItemRealPrice fills the original-price label and
        // the price shrinks to 13sp.
        if (FM.getOffPercent() == 0) {
            holder.offline.setVisibility(View.GONE);
            holder.offprice.setVisibility(View.GONE);
            holder.price.setTextSize(14);

        } else {
            holder.offline.setVisibility(View.VISIBLE);
            holder.offprice.setVisibility(View.VISIBLE);
            holder.offprice.setText(FM.getOneItemRealPrice() + " تومان");
            holder.price.setTextSize(13);
        }

        // The plus and minus handlers read the count back from this label, so it holds the row's
        // current count between taps.
        holder.lblCount.setText(FM.getCount() + "");

        // getImageURI is used as a local file path; a file already saved there skips the download.
        File imgFile = new File(FM.getFoodModel().getImageURI());
        if (imgFile.exists()) {
            Picasso.get().load(imgFile).into(holder.imag);
        } else {

            imageDownload(FM.getFoodModel().getImageURL(), holder.imag, FM.getFoodModel().getImageURI());
        }

        holder.imgPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("message", "pluso zad");

                String selectCount = holder.lblCount.getText().toString();
                // The label is only ever set from an int in this adapter, so it parses back
                // cleanly.
                int count = Integer.parseInt(selectCount);
                count++;
                // Only the count changes; the food, discount percent and price are copied from the
                // bound entry. For example, a label of 2 becomes 3 and a BasketFood with count 3
                // goes to addFoodToChoosedList.
                addFoodToChoosedList(new BasketFood(FM.getFoodModel(), count, FM.getOffPercent(), FM.getPrice()));
                holder.lblCount.setText(count + "");

            }
        });

        holder.imgMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String selectCount = holder.lblCount.getText().toString();
                int count = Integer.parseInt(selectCount);

                // A tap at zero does nothing, so the count never goes below zero. Going from 1 to
                // 0 replaces the entry with a count-0 entry instead of removing it from
                // choosedFoods.
                if (count == 0) {

                } else {
                    count--;
                    addFoodToChoosedList(new BasketFood(FM.getFoodModel(), count, FM.getOffPercent(), FM.getPrice()));

                    holder.lblCount.setText(count + "");

                }
            }
        });


        // Refreshes the total each time a row is bound.
        setTotalPriceToTV();
        // Keeps this holder out of the recycle pool. Together with the per-position view type,
        // this means one row's views, label count and listeners are never reused for another food.
        holder.setIsRecyclable(false);


    }

    private void setTotalPriceToTV() {
        // An empty choosedFoods shows "0" directly; otherwise the total is summed from Foods.
        if (MainActivity.choosedFoods.size() == 0) {
            totalPrice.setText("0");

        } else {
            getTotalPriceOfChoosed();
        }
    }


    /**
     * Adds each entry's getTotalRealPrice into a long, then formats the sum with commas. An empty
     * Foods list gives "0".
     */
    public void getTotalPriceOfChoosed() {
        long totalPrice = 0;
        for (int i = 0; i < Foods.size(); i++) {
            totalPrice += Foods.get(i).getTotalRealPrice();

        }
        String strPrice = String.valueOf(totalPrice);
        strPrice = addCommas(strPrice);

        this.totalPrice.setText(strPrice);
    }

    /**
     * Inserts commas from the right, using positions taken from the original length, so a comma
     * already inserted to the right does not shift the next position. For example, "1234567" has
     * length 7 and (7-1)/3 = 2 commas. Position 4 gives "1234,567", and position 1 gives
     * "1,234,567". Strings of three characters or fewer come back unchanged.
     */
    private String addCommas(String num) {
        if (num.length() <= 3) {
            return num;
        }
        String res = num;
        int commCount = (num.length() - 1) / 3;
        for (int i = 0; i < commCount; i++) {
            int pos = num.length() - 3 - (3 * i);
            res = res.substring(0, pos) + "," + res.substring(pos);
        }
        return res;
    }


    // total number of rows
    @Override
    public int getItemCount() {
        return Foods.size();
    }


    /**
     * Matches entries by food ID and stops at the first match, so at most one entry is replaced. A
     * replaced entry is removed and re-added at the end, which moves it to the back of the list.
     * An empty list, or a food that is not yet in it, just gets the new entry appended. The total
     * is refreshed on every path.
     */
    public void addFoodToChoosedList(BasketFood basketFood) {
        if (MainActivity.choosedFoods.size() == 0) {
            MainActivity.choosedFoods.add(basketFood);

        } else {
            for (int i = 0; i < MainActivity.choosedFoods.size(); i++) {
                if (basketFood.getFoodModel().getTheID() == MainActivity.choosedFoods.get(i).getFoodModel().getTheID()) {
                    MainActivity.choosedFoods.remove(i);
                    MainActivity.choosedFoods.add(basketFood);
                    setTotalPriceToTV();

                    return;
                }
            }
            MainActivity.choosedFoods.add(basketFood);

        }
        setTotalPriceToTV();
    }

    /**
     * With a null or empty URL nothing is requested, and the ImageView keeps what it already
     * shows.
     */
    private void imageDownload(String url, ImageView image, String uri) {
        if (url != null && !url.equals("")) {
            // Picasso holds a target weakly, so the view's tag keeps it until the download ends.
            Target target = getTarget(uri, image);
            image.setTag(target);
            Picasso.get()
                    .load(url).into(target);
        }

    }

    //target to save
    private Target getTarget(final String uri, final ImageView imgView) {
        return new Target() {
            @Override
            public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {

                // Shows the bitmap at once, before it is saved to disk.
                imgView.setImageBitmap(bitmap);


                // Writes the JPEG at quality 100 on a separate thread, keeping file I/O off the
                // main thread, beside the file and renamed onto it when whole. A failed write
                // leaves no file, and the next bind downloads the image again.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        File file = new File(uri);
                        File part = new File(uri + ".part");
                        try {
                            // A .part file left from an earlier run is reused, and
                            // FileOutputStream truncates it before writing.
                            part.createNewFile();
                            FileOutputStream ostream = new FileOutputStream(part);
                            try {
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, ostream);
                                ostream.flush();
                            } finally {
                                // Closing in finally releases the file even when flush throws, so
                                // the catch can still delete the partial file.
                                ostream.close();
                            }
                            part.renameTo(file);

                        } catch (IOException e) {
                            part.delete();
                        }
                    }
                }).start();


            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                // A failed download is only printed; the ImageView keeps its current image, and
                // the next bind tries again because no file was saved.
                e.printStackTrace();

            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        };
    }


    @Override
    public long getItemId(int position) {
        // Uses the position as the item ID.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so RecyclerView never offers one row's view for
        // another position.
        return position;
    }


    // stores and recycles views as they are scrolled off screen
    static class ViewHolder extends RecyclerView.ViewHolder {

        Context context;
        View view;


        ImageView imag;
        TypeFacedTextView name;
        TypeFacedTextView tozih;
        TypeFacedTextView price;
        TypeFacedTextView offprice;

        View offline;
        ImageView imgPlus, imgMinus;
        TextView lblCount;


        /**
         * Looks up every row view once when the row is inflated.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            context = itemView.getContext();


            imag = itemView.findViewById(R.id.itemmain_foodimg_imgv);
            name = itemView.findViewById(R.id.itemmain_name_tv);
            tozih = itemView.findViewById(R.id.itemmain_tozih_tv);
            price = itemView.findViewById(R.id.itemmain_price_tv);
            offprice = itemView.findViewById(R.id.itemmain_offprice_tv);

            offline = itemView.findViewById(R.id.itemmain_offline);

            imgPlus = itemView.findViewById(R.id.ImgPluslusItmMain);
            imgMinus = itemView.findViewById(R.id.ImgMinusItmMain);
            lblCount = itemView.findViewById(R.id.LblCountItmMain);


        }
    }

}
