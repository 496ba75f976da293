/*
 * Renders a chat conversation for a ListView. Each message gets a right-hand layout if the user
 * sent it and a left-hand one otherwise, filled with its text, an optional image attachment, a
 * date header and, for other people's messages, the sender's photo. getView inflates a new row on
 * every call and fills it from the Message at that position. The messageType field is set early in
 * that call and read later in the same call to decide whether to load the avatar. Tapping an
 * attachment opens showImageDialog, which shows the image from its URL in a full-screen dialog.
 */
package com.selvidex.belgium.core.adapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.selvidex.belgium.R;
import com.selvidex.belgium.core.objects.Message;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MessagesListAdapter extends BaseAdapter {

    private List<Message> messages;
    private Context context;
    private String messageType;

    public MessagesListAdapter(Context context, List<Message> messages) {
        this.context = context;
        this.messages = messages;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int i) {
        return messages.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final Message message = messages.get(position);


        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // isSelf picks the layout, and messageType records the choice as "1" for own messages and
        // "2" for others so the avatar step further down knows which layout was filled.
        if (messages.get(position).isSelf()) {
            // self message

            messageType = "1";

            convertView = inflater.inflate(R.layout.list_item_message_right, null);
        } else {

            // others message
            messageType = "2";
            convertView = inflater.inflate(R.layout.list_item_message_left, null);
        }


        AppCompatTextView message_date = convertView.findViewById(R.id.message_date);
        AppCompatImageView attachmentImageView = convertView.findViewById(R.id.attachmentImageView);
        AppCompatImageView error_icon = convertView.findViewById(R.id.error_icon);
        AppCompatTextView messageText = convertView.findViewById(R.id.message_textview);
        AppCompatTextView read_status = convertView.findViewById(R.id.message_read_status);
        TextView errorText = convertView.findViewById(R.id.failed_to_send_text_view);
        CircleImageView imageView_user = convertView.findViewById(R.id.user_imageview);


        long dateSend = message.getDateSend();

        // The stored send time is multiplied by 1000 because Date takes milliseconds; for example,
        // 90 becomes 90000 ms.
        Date date_send = new Date(dateSend * 1000);

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMMM yyyy");
        String formattedDate_send = simpleDateFormat.format(date_send);


        // current date
        Date date_cur = new Date();
        SimpleDateFormat simpleDateFormatcur = new SimpleDateFormat("dd MMMM yyyy");
        String formattedDate_cur = simpleDateFormatcur.format(date_cur);


        // Whether the date header is shown at all depends only on the message's showdate flag,
        // with "1" meaning visible; its text is still set below even when it is hidden.
        if (message.getShowdate().equals("1")){
            message_date.setVisibility(View.VISIBLE);
        }else {
            message_date.setVisibility(View.GONE);
        }

        // Image messages show the picture, a small picture icon to the left of the text and a tap
        // handler; text-only messages hide the image view and clear the icon.
        if (messages.get(position).isImage()) {
            // attachment message

            attachmentImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showImageDialog(message.getImageurl());
                }
            });

            Glide.with(context)
                    .load(message.getImageurl())
                    .into(attachmentImageView);

            attachmentImageView.setVisibility(View.VISIBLE);
            messageText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_pic_chat, 0, 0, 0);
            messageText.setCompoundDrawablePadding(8);
        } else {
            attachmentImageView.setVisibility(View.GONE);
            messageText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        messageText.setText(message.getMessage());


        if (formattedDate_send.equals(formattedDate_cur)){
            message_date.setText(R.string.time_show_today);
        }else {
            message_date.setText(formattedDate_send);
        }


        // Only the left-hand layout for other people's messages gets the sender's photo loaded;
        // own messages leave imageView_user untouched.
        if(messageType.equals("2")) {
            Glide.with(context)
                    .load(message.getProfilpic())
                    .into(imageView_user);
        }


        return convertView;
    }

    /**
     * Builds a dialog that uses the app theme, a custom window animation and a translucent dark
     * background. The layout's block view is hidden, and the back image dismisses the dialog.
     */
    void showImageDialog(String url) {

        final Dialog dialog = new Dialog(context, R.style.AppTheme);

        dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#90000000")));
        dialog.setContentView(R.layout.dialog_show_photo2);

        ImageView imgView = dialog.findViewById(R.id.imgView);
        ImageView btn_bak = dialog.findViewById(R.id.img_back);
        TextView block = dialog.findViewById(R.id.block);

        block.setVisibility(View.GONE);

        btn_bak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        Glide.with(context)
                .load(url)
                .into(imgView);

        dialog.show();

    }

    /**
     * Returns date1 minus date2 in milliseconds, which is positive when date1 is later; for
     * example, two dates 5000 ms apart with date1 later give 5000.
     */
    public static long compareTo(Date date1, Date date2)
    {
        long diff = date1.getTime() - date2.getTime();
        return diff;
    }

}
