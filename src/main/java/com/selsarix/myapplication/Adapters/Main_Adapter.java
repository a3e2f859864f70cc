/*
 * Shows the menu of foods, one row per food plus a trailing footer row, and lets the user change
 * how many of each food is in the shared list MainActivity.choosedFoods. Binding sets the price,
 * discount and stock display and restores the count from choosedFoods through setCount. It loads
 * the image from its local file or, when that file is missing, downloads it through Picasso into a
 * Target that also saves it to that file. Plus and minus read the count shown on the row, change
 * it, and replace the food's entry through addFoodToChoosedList before calling
 * MainActivity.setTrueBadjForFab.
 */
package com.selsarix.myapplication.Adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chootdev.typefaced.TypeFacedTextView;
import com.selsarix.myapplication.Ativities.Food_Page;
import com.selsarix.myapplication.DataModels.BasketFood;
import com.selsarix.myapplication.DataModels.FoodModel;
import com.selsarix.myapplication.MainActivity;
import com.selsarix.myapplication.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Main_Adapter extends RecyclerView.Adapter<Main_Adapter.ViewHolder> {

  /**
   * View type of the footer row; it differs from the default type 0 that super.getItemViewType
   * returns for food rows.
   */
  private final static int FOOTER_VIEW = 1;
  private List<FoodModel> Foods;
  private LayoutInflater mInflater;
  private Context con;
  /**
   * Removed in both onBitmapLoaded and onBitmapFailed, so the set only holds downloads that are
   * still running.
   */
  private final Set<Target> loadingTargets = new HashSet<>();

  public Main_Adapter(Context con, List<FoodModel> Foods) {
    this.mInflater = LayoutInflater.from(con);
    this.Foods = Foods;
    this.con = con;
  }

  /**
   * A null list gives no rows at all; otherwise there is one row per food plus the footer. For
   * example, 4 foods give 5 rows, with foods at positions 0 to 3 and the footer at 4; an empty
   * list gives the footer alone at position 0.
   */
  @Override
  public int getItemCount() {
    if (Foods == null)
      return 0;

    if (Foods.size() == 0)
      return 1;   //One for footerview
    else
      return Foods.size() + 1;

  }

  @Override
  public int getItemViewType(int position) {
    // The position just past the last food is the footer.
    if (position == Foods.size()) {
      return FOOTER_VIEW;
    }
    return super.getItemViewType(position);
  }

  @Override
  public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    if (viewType == FOOTER_VIEW) {
      View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.footer, parent, false);
      FooterViewHolder vh = new FooterViewHolder(v);
      return vh;
    }
    View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_main, parent, false);
    NormalViewHolder vh = new NormalViewHolder(v);
    return vh;
  }

  @Override
  public void onBindViewHolder(final ViewHolder holder, final int position) {
    // Any exception while binding is printed and swallowed, so the row is left partly filled
    // instead of the list failing.
    try {

      if (holder instanceof NormalViewHolder) {
        final NormalViewHolder normalViewHolder = (NormalViewHolder) holder;
        // Reset before anything else so a recycled row never shows the previous food's count when
        // this food is not in choosedFoods.
        normalViewHolder.lblCount.setText("0");
        // Replaces the listener set in the NormalViewHolder constructor with one that passes the
        // food to Food_Page under the key "Food". It reads Foods at the position captured when
        // this row was bound.
        normalViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            FoodModel FM = Foods.get(position);
            Intent intent = new Intent(con, Food_Page.class);
            intent.putExtra("Food", FM);
            con.startActivity(intent);
          }
        });
        final FoodModel FM = Foods.get(position);



        // A getIsDelete of 0 shows the price and the count controls. Any other value hides them
        // and shows a fixed text in offprice instead.
        if (FM.getIsDelete() == 0) {

          normalViewHolder.pricelayout.setVisibility(View.VISIBLE);
          normalViewHolder.price.setVisibility(View.VISIBLE);
          normalViewHolder.lblCount.setVisibility(View.VISIBLE);
          normalViewHolder.imgPlus.setVisibility(View.VISIBLE);
          normalViewHolder.imgMinus.setVisibility(View.VISIBLE);
          normalViewHolder.price.setText(FM.getPrice() + " تومان");

          normalViewHolder.lblCount.setText("0");

          // Overwrites the "0" with the stored count when the food is already in choosedFoods.
          setCount(normalViewHolder.lblCount, FM.getTheID());


          // With no discount, the strike line and discounted price are hidden and the price uses
          // size 14. Otherwise offprice shows getOneItemRealPrice and the price shrinks to size
          // 13.
          if (FM.getOffPercent() == 0) {
            normalViewHolder.offline.setVisibility(View.GONE);

            normalViewHolder.offprice.setVisibility(View.GONE);
            normalViewHolder.price.setTextSize(14);
          } else {
            normalViewHolder.offline.setVisibility(View.VISIBLE);
            normalViewHolder.offprice.setVisibility(View.VISIBLE);
            normalViewHolder.offprice.setText(FM.getOneItemRealPrice() + " تومان");
            normalViewHolder.price.setTextSize(13);
          }
        } else {
          normalViewHolder.lblCount.setVisibility(View.GONE);
          normalViewHolder.imgPlus.setVisibility(View.GONE);
          normalViewHolder.imgMinus.setVisibility(View.GONE);
          normalViewHolder.pricelayout.setVisibility(View.GONE);
          normalViewHolder.offprice.setVisibility(View.VISIBLE);
          normalViewHolder.offprice.setText("اتمام موجودی");
          normalViewHolder.offprice.setTextSize(12);
        }


        normalViewHolder.name.setText(FM.getName());
        normalViewHolder.tozih.setText(FM.getDesc());

        // The default image is shown first so a recycled row does not keep the previous food's
        // picture while a new one loads.
        normalViewHolder.imag.setImageResource(R.drawable.def);
        // A download still running for the food this row showed before must not draw over it.
        normalViewHolder.imag.setTag(null);

        // getImageURI is used as a local file path: an existing file is loaded from disk,
        // otherwise the image is downloaded and saved to that path for later binds.
        File file = new File(FM.getImageURI());
        if (file.exists()) {
          Picasso.get().load(file).into(normalViewHolder.imag);
        } else {
          imageDownload(FM.getImageURL(), normalViewHolder.imag, FM.getImageURI());
        }
        normalViewHolder.imgMinus.setClickable(true);
        normalViewHolder.imgPlus.setClickable(true);
        normalViewHolder.imgPlus.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            Log.d("message", "pluso zad");
            // The label text is the row's only record of the count; this adapter writes only
            // digits into it. For example, a label of "2" becomes 3, and an entry with count 3
            // replaces the food's old entry.
            int count = Integer.parseInt(holder.lblCount.getText().toString());
            count++;

            addFoodToChoosedList(new BasketFood(FM, count, FM.getOffPercent(), FM.getPrice()));

            holder.lblCount.setText(count + "");
            MainActivity.setTrueBadjForFab();

          }
        });
        normalViewHolder.imgMinus.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // A count of 0 stops here. Going from 1 to 0 still stores an entry with count 0; the
            // entry is not removed from the list.
            int count = Integer.parseInt(holder.lblCount.getText().toString());
            if (count == 0)
              return;
            count--;

            addFoodToChoosedList(new BasketFood(FM, count, FM.getOffPercent(), FM.getPrice()));

            holder.lblCount.setText(count + "");
            MainActivity.setTrueBadjForFab();
          }
        });



      } else if (holder instanceof FooterViewHolder) {
        FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
      }
    } catch (Exception ex) {
      ex.printStackTrace();

    }

  }


  /**
   * Keeps at most one entry per food ID among those added here: an entry with the same ID is
   * removed and the new one appended, so an updated food moves to the end. For example, [A×1, B×2]
   * followed by a plus on A gives [B×2, A×2]. The empty-list branch gives the same result as the
   * loop followed by an append.
   */
  public void addFoodToChoosedList(BasketFood food) {

    Log.d("messageFood","adding : "+food.getFoodModel().getName()+" "+food.getFoodModel().getTheID()+" "+food.getCount());

    if (MainActivity.choosedFoods.size() == 0) {

      MainActivity.choosedFoods.add(food);   //First additem to choosedlist

    } else {

      for (int i = 0; i < MainActivity.choosedFoods.size(); i++) {

        if (food.getFoodModel().getTheID() == MainActivity.choosedFoods.get(i).getFoodModel().getTheID()) {

          Log.d("messageFood","removing : "+MainActivity.choosedFoods.get(i).getFoodModel().getName()+" "+MainActivity.choosedFoods.get(i).getFoodModel().getTheID()+
                  " "+MainActivity.choosedFoods.get(i).getCount());

          // The return right after changing the list ends the loop, so the shifted indexes are
          // never read.
          MainActivity.choosedFoods.remove(i);

          MainActivity.choosedFoods.add(food);

          return;

        }

      }

      MainActivity.choosedFoods.add(food);   //New food

    }


  }


  /**
   * With a null list or no matching ID the label is left as it is; otherwise the first entry with
   * the same ID writes its count.
   */
  public void setCount(TextView lblCount, int theid) {
    if (MainActivity.choosedFoods == null)
      return;

    for (int i = 0; i < MainActivity.choosedFoods.size(); i++) {

      BasketFood BF = MainActivity.choosedFoods.get(i);
      if (theid == BF.getFoodModel().getTheID()) {
        lblCount.setText(BF.getCount() + "");


        return;
      }

    }
  }

  /**
   * Looks up every food-row view once; both the footer and the food holders extend it.
   */
  static class ViewHolder extends RecyclerView.ViewHolder {
    View view;

    Context context;

    TypeFacedTextView name;
    TypeFacedTextView tozih;
    TypeFacedTextView price;

    TypeFacedTextView offprice;

    TextView lblCount;
    ImageView imag;
    View offline;
    ImageView imgPlus, imgMinus;

    RelativeLayout pricelayout;

    public ViewHolder(View view) {
      super(view);
      this.view = view;
      this.context = view.getContext();
      imag = view.findViewById(R.id.itemmain_foodimg_imgv);
      name = view.findViewById(R.id.itemmain_name_tv);
      tozih = view.findViewById(R.id.itemmain_tozih_tv);
      price = view.findViewById(R.id.itemmain_price_tv);
      offprice = view.findViewById(R.id.itemmain_offprice_tv);

      offline = view.findViewById(R.id.itemmain_offline);

      imgPlus = view.findViewById(R.id.ImgPluslusItmMain);
      imgMinus = view.findViewById(R.id.ImgMinusItmMain);
      lblCount = view.findViewById(R.id.LblCountItmMain);

      pricelayout = view.findViewById(R.id.price_layout);
    }

  }


  /**
   * The empty click listener makes the footer accept taps without doing anything.
   */
  public class FooterViewHolder extends ViewHolder {
    public FooterViewHolder(View itemView) {
      super(itemView);

      itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
      });
    }

  }

  /**
   * The listener set here opens Food_Page with no food extra. onBindViewHolder replaces it on each
   * bind with one that passes the food.
   */
  public class NormalViewHolder extends ViewHolder {
    public NormalViewHolder(View itemView) {
      super(itemView);
      itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Intent intent = new Intent(con, Food_Page.class);
          con.startActivity(intent);
        }
      });
    }
  }

  private void imageDownload(String url, ImageView img, final String uri) {

    // A null or empty URL skips the download, so the view keeps the default image.
    // Picasso holds a target weakly, so loadingTargets keeps it until the download ends. The
    // view's tag names the one download whose image the row still wants.
    if (url != null && !url.equals("")) {
      Target target = getTarget(uri, img);
      loadingTargets.add(target);
      img.setTag(target);
      Picasso.get()
              .load(url)
              .into(target);
    }


  }

  /**
   * Builds a Target tied to one file path and one view. On success it shows the bitmap if the row
   * still wants it and saves it. On failure it only drops itself from loadingTargets, so the
   * default image stays and the next bind tries again because no file was written.
   */
  private Target getTarget(final String uri, final ImageView imgView) {


    Target target = new Target() {
      @Override
      public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
        // Removed first, since once Picasso has delivered the bitmap the target no longer needs to
        // be held.
        loadingTargets.remove(this);

        // The bitmap is shown right away, unless the row has been bound to another food since.
        // The file write runs on a separate thread so disk work stays off the callback thread.
        if (imgView.getTag() == this)
          imgView.setImageBitmap(bitmap);


        new Thread(new Runnable() {

          @Override

          public void run() {
            File file = new File(uri);
            // Written beside the file and renamed onto it when whole, so a bind never finds a
            // partly written image.
            File part = new File(uri + ".part");
            try {
              file.getParentFile().mkdirs();
              part.createNewFile();
              FileOutputStream ostream = new FileOutputStream(part);

              // Saved as JPEG at quality 100. A failed save leaves no file, so the image is only
              // downloaded again later.
              try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, ostream);

                ostream.flush();
              } finally {
                ostream.close();
              }
              part.renameTo(file);

            } catch (IOException e) {
              // Removes whatever part of the temporary file was written before the error.
              part.delete();
            }

          }

        }).start();

      }


      @Override
      public void onBitmapFailed(Exception e, Drawable errorDrawable) {
        loadingTargets.remove(this);
      }


      // Nothing is done here, so the default image set during binding stays while the download
      // runs.
      @Override
      public void onPrepareLoad(Drawable placeHolderDrawable) {
      }

    };
    return target;
  }

}
