package com.selvidex.belgium.core.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.selvidex.belgium.R;
import com.selvidex.belgium.core.objects.CreditHistory;

import uk.co.ribot.easyadapter.ItemViewHolder;
import uk.co.ribot.easyadapter.PositionInfo;
import uk.co.ribot.easyadapter.annotations.LayoutId;
import uk.co.ribot.easyadapter.annotations.ViewId;

@LayoutId(R.layout.credithistoryholder)
public class CreditHistoryHolder extends ItemViewHolder<CreditHistory> {

    @ViewId(R.id.txt_nm) TextView name;

    @ViewId(R.id.txt_credit) TextView credit;

    @ViewId(R.id.img_free) ImageView freeIcon;


    public CreditHistoryHolder(View view) {
        super(view);
        name = view.findViewById(R.id.txt_nm);
        credit = view.findViewById(R.id.txt_credit);
        freeIcon = view.findViewById(R.id.img_free);
    }


    @Override
    public void onSetValues(CreditHistory credit_history, PositionInfo positionInfo) {

        name.setText(credit_history.getType());
        // Joins amount and date. For example, 10 gives "10 credits, " followed by the date text.
        credit.setText(credit_history.getDaily_login_credit() + " credits, " + credit_history.getDate());
        // A non-empty image URL is loaded into the icon; otherwise a background drawable is set
        // instead, and a picture a recycled row still shows is cleared. The image must not be null.
        if(!credit_history.getImage().equals("")){
            Glide.with(getContext())
                    .load(credit_history.getImage())
                    .into(freeIcon);
        } else {
            Glide.with(getContext()).clear(freeIcon);
            freeIcon.setBackgroundResource(R.drawable.credit_history);
        }

    }

}
