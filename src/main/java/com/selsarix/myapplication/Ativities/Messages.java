/*
 * Shows the locally stored messages in a list. When the screen opens, it marks every stored
 * message as read and then loads all of them. The list is loaded once in onCreate and is not
 * refreshed while the screen stays open.
 */
package com.selsarix.myapplication.Ativities;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.balysv.materialripple.MaterialRippleLayout;
import com.selsarix.myapplication.Adapters.Mes_Adapter;
import com.selsarix.myapplication.DataModels.MessageModel;
import com.selsarix.myapplication.DatabasePack.MessageTableManager;
import com.selsarix.myapplication.R;

import es.dmoral.toasty.Toasty;

import java.util.List;

public class Messages extends AppCompatActivity {


    private RecyclerView recyclerView;
    private Mes_Adapter mes_adapter;
    /**
     * Package-private, unlike the other fields; it is bound to the back ripple view in onCreate.
     */
    MaterialRippleLayout backbtn;
    List<MessageModel> messages;
    private Typeface type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.messages);
//        for status bar colors
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }

        MessageTableManager MTM = new MessageTableManager(Messages.this);
        // This runs before getAllMessages, so the models handed to the adapter already carry the
        // read state.
        MTM.setReadForAll();

        messages = MTM.getAllMessages();

        type = Typeface.createFromAsset(getAssets(),"fonts/IRANSans.ttf");
        Toasty.Config.getInstance().setToastTypeface(type).apply();

        backbtn = findViewById(R.id.message_back_rv);
        backbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        recyclerView = findViewById(R.id.message_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(Messages.this));
        // The adapter gets the list loaded above; later changes to the table are not reflected
        // until the activity is created again.
        mes_adapter = new Mes_Adapter(Messages.this,messages);
        recyclerView.setAdapter(mes_adapter);

    }


}
