/*
 * Fills one conversation row from a ChatList item: name, last message and date as text, and the
 * avatar through Glide. Three view states are driven by string flags in the item.
 */
package com.selvidex.belgium.core.holders;

import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import com.bumptech.glide.Glide;
import com.selvidex.belgium.R;
import com.selvidex.belgium.core.objects.ChatList;

import de.hdodenhof.circleimageview.CircleImageView;

import uk.co.ribot.easyadapter.ItemViewHolder;
import uk.co.ribot.easyadapter.PositionInfo;
import uk.co.ribot.easyadapter.annotations.LayoutId;
import uk.co.ribot.easyadapter.annotations.ViewId;

@LayoutId(R.layout.chatholder)
public class ChatHolder extends ItemViewHolder<ChatList> {

    @ViewId(R.id.user_picture_imageview) CircleImageView userPicture;

    @ViewId(R.id.name_textview) AppCompatTextView name;

    @ViewId(R.id.message_preview_textview) AppCompatTextView messagePreview;

    @ViewId(R.id.message_date_textview) AppCompatTextView messageDate;

    @ViewId(R.id.online_badge_view) AppCompatTextView onlineBadge;

    @ViewId(R.id.unread) AppCompatTextView unread;


    public ChatHolder(View view) {
        super(view);
        name = view.findViewById(R.id.name_textview);
        messagePreview = view.findViewById(R.id.message_preview_textview);
        messageDate = view.findViewById(R.id.message_date_textview);
        onlineBadge = view.findViewById(R.id.online_badge_view);
        unread = view.findViewById(R.id.unread);
        userPicture = view.findViewById(R.id.user_picture_imageview);

    }


    @Override
    public void onSetValues(ChatList chatList, PositionInfo positionInfo) {

        name.setText(chatList.getName());
        messagePreview.setText(chatList.getMsg());
        messageDate.setText(chatList.getDate());

        // Type "1" puts the ic_pic_chat drawable at the left of the preview. Every other type
        // passes 0 for all four sides, which removes an icon a recycled row may still carry.
        // getLatest_type() must not be null.
        if (chatList.getLatest_type().equals("1")) {
            messagePreview.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_pic_chat, 0, 0, 0);
        } else {
            messagePreview.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        Glide.with(getContext())
                .load(chatList.getImage())
                .into(userPicture);

        // GONE rather than INVISIBLE, so the badge takes no layout space when the user is offline.
        if (chatList.isOnline()) {
            onlineBadge.setVisibility(View.VISIBLE);
        } else {
            onlineBadge.setVisibility(View.GONE);
        }


        // The unread count arrives as a string. "0" hides the badge, and any other value, such as
        // "3", is shown as it is. getUnread() must not be null.
        if (chatList.getUnread().equals("0")) {
            unread.setVisibility(View.GONE);
        } else {
            unread.setVisibility(View.VISIBLE);
            unread.setText(chatList.getUnread());
        }


    }


}
