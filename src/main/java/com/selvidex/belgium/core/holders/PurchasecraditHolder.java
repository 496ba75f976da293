/*
 * Binds one PuchaseCredit to a purchase row. The name, price text and pack text come from the
 * item, while the icon is chosen by the row's position rather than by any item field.
 */
package com.selvidex.belgium.core.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvidex.belgium.R;
import com.selvidex.belgium.core.objects.PuchaseCredit;

import uk.co.ribot.easyadapter.ItemViewHolder;
import uk.co.ribot.easyadapter.PositionInfo;
import uk.co.ribot.easyadapter.annotations.LayoutId;
import uk.co.ribot.easyadapter.annotations.ViewId;

@LayoutId(R.layout.purchasecreditholder)
public class PurchasecraditHolder extends ItemViewHolder<PuchaseCredit> {
    @ViewId(R.id.month_amount)
    TextView monthAmount;
    @ViewId(R.id.price_desc)
    TextView priceDesc;
    @ViewId(R.id.pack)
    TextView packText;
    @ViewId(R.id.icon)
    ImageView iconImage;

    public PurchasecraditHolder(View view) {
        super(view);
        monthAmount = view.findViewById(R.id.month_amount);
        priceDesc = view.findViewById(R.id.price_desc);
        packText = view.findViewById(R.id.pack);
        iconImage = view.findViewById(R.id.icon);
    }

    @Override
    public void onSetValues(PuchaseCredit puchaseCredit, PositionInfo positionInfo) {
        monthAmount.setText(puchaseCredit.getName());
        priceDesc.setText(puchaseCredit.getRs());
        packText.setText(puchaseCredit.getPack());

        // Positions 0 to 3 map to credits_four, credits_tree, credits_two and credits_one, so the
        // third row (position 2) shows credits_two. A row at position 4 or beyond gets no icon
        // here and keeps what its view already held.
        if (positionInfo.getPosition() == 0) {
            iconImage.setImageResource(R.drawable.credits_four);
        } else if (positionInfo.getPosition() == 1) {
            iconImage.setImageResource(R.drawable.credits_tree);
        } else if (positionInfo.getPosition() == 2) {
            iconImage.setImageResource(R.drawable.credits_two);
        } else if (positionInfo.getPosition() == 3) {
            iconImage.setImageResource(R.drawable.credits_one);
        }

    }
}
