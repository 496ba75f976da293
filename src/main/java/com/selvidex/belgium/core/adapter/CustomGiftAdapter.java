/*
 * Backs the gift list shown in a live room: each row displays one GiftObject's name, price text
 * and picture, with the picture loaded by Glide. A tap compares the user's credit with the gift
 * price. When the gift is affordable, it asks GeneralFunctions to deduct the price and then posts
 * a gift chat message carrying the gift picture to the room identified by roomKey; a successful
 * reply hides the gift panel through a static method on StreamingGoLiveBeta. When credit is short,
 * it opens the credit purchase dialog instead.
 */
package com.selvidex.belgium.core.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.selvidex.belgium.R;
import com.selvidex.belgium.core.activities.StreamingGoLiveBeta;
import com.selvidex.belgium.core.broadcasters.NetworkStateChangeReceiver;
import com.selvidex.belgium.core.misc.AppController;
import com.selvidex.belgium.core.misc.AppData;
import com.selvidex.belgium.core.misc.CustomRequest;
import com.selvidex.belgium.core.misc.GeneralFunctions;
import com.selvidex.belgium.core.misc.PaymentDialogActivity;
import com.selvidex.belgium.core.objects.GiftObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

//---------------------------------------------------------------------
public class CustomGiftAdapter extends BaseAdapter {

    /**
     * Activity hosting the list; it is needed only to build the purchase dialog.
     */
    private Activity activity;
    private Context context;
    LayoutInflater inflater;
    /**
     * The caller's list is held directly, not copied, so the row count and contents follow it.
     */
    private ArrayList<GiftObject> gifts;
    /**
     * Key of the live room, sent as room_key_id with every chat message.
     */
    private String roomKey;

    //-----------------------------------------------------------------
    public CustomGiftAdapter(Context context , Activity activity , ArrayList<GiftObject> gifts, String room_id_key)
    {
        this.context=context;
        this.activity=activity;
        this.gifts = gifts;
        this.roomKey = room_id_key;
        inflater= (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    //-----------------------------------------------------------------
    @Override
    public int getCount()
    {
        return gifts.size();
    }
    //-----------------------------------------------------------------
    @Override
    public Object getItem(int position)
    {
        return gifts.get(position);
    }
    //-----------------------------------------------------------------
    @Override
    public long getItemId(int position)
    {
        // The row position doubles as the id, so ids change if the list is reordered.
        return position;
    }
    //-----------------------------------------------------------------
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused as they are. Every field and the click listener are reset
        // below, so no state from a previous gift remains.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.live_video_gift_item, parent, false);
        }

        // Credit is read once when the row is bound. The click compares against this value, not a
        // fresh read.
        final int totalCredit = AppData.getTotalCreitd(); // Get Total Credit

        ImageView img = convertView.findViewById(R.id.sns_gift_item_image);

        TextView giftName = convertView.findViewById(R.id.sns_gift_item_text);

        TextView giftPrice = convertView.findViewById(R.id.sns_gift_item_price);

        giftPrice.setText(gifts.get(position).getPrice());

        giftName.setText(gifts.get(position).getGift_name());

        //-------------------------------------------------------------
        Glide
                .with(context)
                .load(gifts.get(position).getPicture())
                .into(img);
        //-------------------------------------------------------------
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The price must be plain integer text. Equal credit is enough: credit 50 buys a
                // gift priced "50", while credit 40 opens the purchase dialog.
                if(totalCredit >= Integer.valueOf(gifts.get(position).getPrice())) {
                    // Minus the gift price from the user wallet
                    new GeneralFunctions(context).
                            Minus_Credit_All(gifts.get(position).getGift_name(), gifts.get(position).getPrice(), gifts.get(position).getPicture());
                    // Send a gift message to the live room
                    sendChatMessage(context.getString(R.string.broadcast_user_send_gift), "2", gifts.get(position).getPicture());

                }else{
                    new PaymentDialogActivity(context, activity).showPurchaseCreditDialog();
                }
            }
        });
        //-------------------------------------------------------------
        return convertView;
    }


    //-----------------------------------------------------------------
    /** network call to send a chat message to the live room **/
    private void sendChatMessage(final String chatMessage,String messageType,String giftImage){

        // When the static connection flag is false, the chat message is dropped silently.
        if (!NetworkStateChangeReceiver.isConnected) {
            return;
        }

        String url = AppData.api + "live_video_actions.php";
        SharedPreferences sp = context.getSharedPreferences(AppData.sp_user_info, Context.MODE_PRIVATE);
        String user_id = sp.getString(AppData.sp_user_id, "0");

        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", user_id);
        params.put("room_key_id", roomKey);
        params.put("mesage_comment", chatMessage);
        // Type "2" is what the click handler passes for a gift message, and the gift picture
        // travels with it.
        params.put("mesage_type", messageType);
        params.put("gift_picture", giftImage);
        // The action name selects the chat-message operation on the shared live_video_actions
        // endpoint.
        params.put("actions", "ADD_CHAT_MESSAGE");
        params.put("lang", Locale.getDefault().getLanguage());
        params.put("web_key", AppData.WEB_KEY);

        CustomRequest jsonRequest = new CustomRequest(Request.Method.POST, url, params, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                handleResponse((JSONObject) response);
            }

            public void handleResponse(JSONObject response) {

                try {
                    String error = response.getString("Error");
                    // Only a reply whose "Error" is "None" closes the gift panel; any other reply
                    // leaves it open.
                    if (error.equals("None")) {

                        // Hide Gift Panel
                        StreamingGoLiveBeta.hideGiftPanel();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        AppController.getInstance().addToRequestQueue(jsonRequest);


    }
    //------------------------------------------------------------------
}
//********************************************************************
