/*
 * Shows one blocked-user row with a name and a Glide-loaded round picture. Taps on the price view
 * are forwarded, with the row's item, to a PersonListener given to the adapter.
 */
package com.selvidex.belgium.core.holders;

import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.selvidex.belgium.R;
import com.selvidex.belgium.core.objects.BlockUser;

import de.hdodenhof.circleimageview.CircleImageView;

import uk.co.ribot.easyadapter.ItemViewHolder;
import uk.co.ribot.easyadapter.PositionInfo;
import uk.co.ribot.easyadapter.annotations.LayoutId;
import uk.co.ribot.easyadapter.annotations.ViewId;

@LayoutId(R.layout.block_user_holder)
public class BlockUserHolder extends ItemViewHolder<BlockUser> {

    @ViewId(R.id.user_picture_imageview)
    CircleImageView userPicture;

    @ViewId(R.id.name_textview)
    TextView name;

    @ViewId(R.id.description_textview)
    TextView description;

    @ViewId(R.id.label_textview)
    TextView label;

    @ViewId(R.id.txt_prise)
    TextView price;


    public BlockUserHolder(View view) {
        super(view);
        name = view.findViewById(R.id.name_textview);
        description = view.findViewById(R.id.description_textview);
        label = view.findViewById(R.id.label_textview);
        price = view.findViewById(R.id.txt_prise);
        userPicture = view.findViewById(R.id.user_picture_imageview);
    }

    @Override
    public void onSetListeners() {
        // The handler is set up once per holder, so it calls getItem() at click time to report the
        // item bound at that moment, not the first one.
        price.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PersonListener listener = getListener(PersonListener.class);
                // getListener gives null when the adapter holds no listener of this type, and the
                // tap is then ignored.
                if (listener != null) {
                    listener.onButtonClicked(getItem());
                }
            }
        });
    }

    @Override
    public void onSetValues(BlockUser person, PositionInfo positionInfo) {
        name.setText(person.getUsername());
        // Glide replaces any earlier load into this view, so a recycled row does not keep the
        // previous user's picture.
        Glide.with(getContext())
                .load(person.getImage())
                .into(userPicture);
    }

    public interface PersonListener {
        void onButtonClicked(BlockUser model);
    }
}
