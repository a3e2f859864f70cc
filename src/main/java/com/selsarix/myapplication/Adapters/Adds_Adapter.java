/*
 * Shows the saved addresses as rows, each with a check icon and a delete icon. Tapping a row's
 * text or check icon stores its position, rebinds every row and hands the row's AddressModel to
 * MainActivity.MainSBM. When the chosen row is bound again, it shows a toast and finishes the
 * hosting activity. Delete first asks for confirmation in a custom dialog. It then posts the phone
 * number and address ID to the DeleteAddress endpoint, and only after an "OK" reply does it remove
 * the address from the local table and finish the activity.
 */
package com.selsarix.myapplication.Adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.amiroscustomdialog.DialogUtils;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.chootdev.typefaced.TypeFacedTextView;
import com.selsarix.myapplication.HelperPackage.MainHelper;
import com.selsarix.myapplication.DataModels.AddressModel;
import com.selsarix.myapplication.DataModels.ProfileModel;
import com.selsarix.myapplication.DatabasePack.AddressTableManager;
import com.selsarix.myapplication.DatabasePack.ProfileTableManager;
import com.selsarix.myapplication.MainActivity;
import com.selsarix.myapplication.R;

import es.dmoral.toasty.Toasty;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Adds_Adapter extends RecyclerView.Adapter<Adds_Adapter.ViewHolder> {
    private List<AddressModel> Addresses;
    private LayoutInflater mInflater;
    /**
     * Cast to Activity in both the selection path and the delete path, so the adapter must be
     * built with an Activity context.
     */
    private Context con;
    /**
     * Holds the most recent confirmation dialog; each delete tap replaces it with a new one.
     */
    Dialog myDialog;

    /**
     * Sends a POST whose JSON body carries PhoneNumber and AddressID, then returns at once. Volley
     * calls the listeners below when the reply arrives, and the local row is deleted only inside
     * the success branch.
     */
    public void deleteAddressFromServer(final int ID) {

        JSONObject postData = new JSONObject();
        // The stored profile's phone number tells the server whose address is being deleted.
        ProfileModel PM = new ProfileTableManager(con).getProfile();
        try {
            postData.put("PhoneNumber", PM.getPhoneNum());
            postData.put("AddressID", ID);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        final JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, MainActivity.BASEURL + "API/DeleteAddress", postData,
                new Response.Listener<JSONObject>() {
                    public void onResponse(JSONObject response) {
                        // on success
                        try {
                            // A reply without a "Response" key throws here and ends in the catch
                            // below, which shows the same warning as a reply other than "OK".
                            String response1 = response.getString("Response");
                            if (response1.equals("OK")) {
                                // Uses the same ID that was sent to the server, so the local table
                                // and the server drop the same address.
                                new AddressTableManager(con).deleteAddress(ID);
                                Toasty.info(con, "آدرس با موفقیت حذف شد", Toast.LENGTH_LONG, true).show();
                                // Closes the address screen that shows this list once the address
                                // is deleted.
                                ((Activity) con).finish();

                            } else {
                                Toasty.warning(con, "آدرس حذف نشد", Toast.LENGTH_LONG, true).show();
                            }

                        } catch (JSONException e1) {
                            e1.printStackTrace();
                            Toasty.warning(con, "آدرس حذف نشد", Toast.LENGTH_LONG, true).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Only network, no-connection and timeout errors show a toast; any other
                // VolleyError passes without a message.
                if (error instanceof NetworkError || error instanceof NoConnectionError) {
                    Toasty.warning(con, "اتصال اینترنت خود را بررسی کنید", Toast.LENGTH_LONG, true).show();

                } else if (error instanceof TimeoutError) {
                    Toasty.warning(con, "لطفا چند دقیقه دیگر امتحان کنید", Toast.LENGTH_LONG, true).show();

                }
            }
        });


        // The delete goes on the app's one request queue.
        MainHelper.requestQueue(con).add(req);


    }

    // data is passed into the constructor
    public Adds_Adapter(Context con, List<AddressModel> addresses) {
        this.mInflater = LayoutInflater.from(con);
        this.Addresses = addresses;
        this.con = con;
    }

    // inflates the row layout from xml when needed
    @Override
    public Adds_Adapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_adds, parent, false);
        return new Adds_Adapter.ViewHolder(view);
    }

    // binds the data to the TextView in each row
    @Override
    public void onBindViewHolder(Adds_Adapter.ViewHolder holder, final int position) {

        // Final so that the click listeners below act on this row's model.
        final AddressModel AM = Addresses.get(position);


        holder.address.setText(AM.getAddress());
        // Loads the font from assets on each bind and sets it as Toasty's shared toast typeface,
        // so every later Toasty toast in the app uses it.
        Typeface tf = Typeface.createFromAsset(con.getAssets(), "fonts/IRANSans.ttf");
        Toasty.Config.getInstance().setToastTypeface(tf).apply();

        // Selecting a row works through this rebind. For example, a tap on row 2 sets
        // selectedPosition to 2 and calls notifyDataSetChanged. Row 2 is then bound here with the
        // checked icon and black text, shows the toast and finishes the activity, while every
        // other row gets the unchecked icon and grey text.
        if (selectedPosition == position) {
            holder.check.setImageResource(R.drawable.checked_icon);
            holder.address.setTextColor(Color.parseColor("#000000"));
            Toasty.info(con, "آدرس انتخاب شد", Toast.LENGTH_LONG, true).show();
            ((Activity) con).finish();

        } else {
            holder.check.setImageResource(R.drawable.uncheck_icon);
            holder.address.setTextColor(Color.parseColor("#9E9E9E"));
        }

        holder.check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Stores the position captured when this row was bound, not one looked up at click
                // time.
                selectedPosition = position;
                notifyDataSetChanged();
                MainActivity.MainSBM.setAddressModel(AM);
            }
        });
        // The address text does the same as the check icon, so either one selects the row.
        holder.address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                selectedPosition = position;
                notifyDataSetChanged();
                MainActivity.MainSBM.setAddressModel(AM);
            }
        });
        holder.del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Passes the address's own ID from the model, not its list position, so the server
                // and the local table are addressed by that ID.
                Dialogfordelete(AM.getTheID());


            }
        });


    }


    /**
     * Starts at -1, which matches no position, so no row shows as checked until the user taps one.
     */
    int selectedPosition = -1;

    // total number of rows
    @Override
    public int getItemCount() {
        return Addresses.size();
    }


    // stores and recycles views as they are scrolled off screen
    static class ViewHolder extends RecyclerView.ViewHolder {

        Context context;
        View view;
        ImageView del;
        ImageView check;

        TypeFacedTextView address;

        public ViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            context = itemView.getContext();


            // Each view is looked up once per inflated row and reused on every bind.
            address = itemView.findViewById(R.id.itemadds_address_tv);
            del = itemView.findViewById(R.id.itemadds_delete_imgv);
            check = itemView.findViewById(R.id.itemadds_check_imgv);


        }
    }

    /**
     * Builds a new dialog on each call from the dialog_deleteadd layout, with a title, a negative
     * button and a positive button. The negative button only closes the dialog, and the positive
     * button starts the server delete for this ID.
     */
    protected void Dialogfordelete(final int ID) {
        LayoutInflater layoutInflater
                = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        View popupView = layoutInflater.inflate(R.layout.dialog_deleteadd, null);
        myDialog = DialogUtils.createCustomDialog(
                con,
                "اخطار !",
                popupView,
                "خیر",
                "بله",
                false,
                new DialogUtils.DialogListener() {
                    @Override
                    public void onNegativeButton() {


                    }

                    @Override
                    public void onPositiveButton() {

                        deleteAddressFromServer(ID);

                    }

                });

        // Shows the dialog only when DialogUtils returned one and it is not already on screen.
        if (myDialog != null && !myDialog.isShowing()) {
            myDialog.show();
        }
    }
}
