/*
 * Binds one purchasable plan row in an EasyAdapter list. The three text fields come straight from
 * the BecomeVIP item, but the icon is chosen by the row's list position rather than by any item
 * field.
 */
package com.selvidex.belgium.core.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvidex.belgium.R;
import com.selvidex.belgium.core.objects.BecomeVIP;

import uk.co.ribot.easyadapter.ItemViewHolder;
import uk.co.ribot.easyadapter.PositionInfo;
import uk.co.ribot.easyadapter.annotations.LayoutId;
import uk.co.ribot.easyadapter.annotations.ViewId;

@LayoutId(R.layout.becomevipholder)
public class BecomeVIPHolder extends ItemViewHolder<BecomeVIP> {

    @ViewId(R.id.month_amount) TextView monthAmount;

    @ViewId(R.id.price_desc) TextView priceDesc;

    @ViewId(R.id.pack) TextView pack;

    @ViewId(R.id.icon) ImageView icon;


    public BecomeVIPHolder(View view) {
        super(view);
        monthAmount = view.findViewById(R.id.month_amount);
        priceDesc = view.findViewById(R.id.price_desc);
        pack = view.findViewById(R.id.pack);
        icon = view.findViewById(R.id.icon);


    }

    @Override
    public void onSetValues(BecomeVIP becomeVIP, PositionInfo positionInfo) {

        monthAmount.setText(becomeVIP.getPacknm());
        priceDesc.setText(becomeVIP.getRs());
        pack.setText(becomeVIP.getPack());

        // Only positions 0, 1 and 2 get an icon. A fourth or later row has no image set here, so
        // it keeps whatever the layout or a recycled row already showed.
        if (positionInfo.getPosition() == 0) {
            icon.setImageResource(R.drawable.vip_twelve);
        } else if (positionInfo.getPosition() == 1) {
            icon.setImageResource(R.drawable.vip_two);
        } else if (positionInfo.getPosition() == 2) {
            icon.setImageResource(R.drawable.vip_one);
        }
    }


}
