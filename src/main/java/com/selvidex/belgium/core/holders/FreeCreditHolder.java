/*
 * Binds a free-credit row: the name as text, and the prize and credit joined by a slash. No click
 * handling is set up.
 */
package com.selvidex.belgium.core.holders;

import android.view.View;
import android.widget.TextView;

import com.selvidex.belgium.R;
import com.selvidex.belgium.core.objects.FreeCredit;

import uk.co.ribot.easyadapter.ItemViewHolder;
import uk.co.ribot.easyadapter.PositionInfo;
import uk.co.ribot.easyadapter.annotations.LayoutId;
import uk.co.ribot.easyadapter.annotations.ViewId;

@LayoutId(R.layout.freecreditholder)
public class FreeCreditHolder extends ItemViewHolder<FreeCredit> {

    @ViewId(R.id.txt_nm) TextView name;

    @ViewId(R.id.txt_credit) TextView credit;

    public FreeCreditHolder(View view) {
        super(view);
    }

    @Override
    public void onSetListeners() {

    }

    @Override
    public void onSetValues(FreeCredit freeCredit, PositionInfo positionInfo) {
        name.setText(freeCredit.getName());
        // This is string concatenation, so a prize of 5 and a credit of 20 show as "5/20".
        credit.setText(freeCredit.getPrize() + "/" + freeCredit.getCredit());
    }

    public interface PersonListener {
        void onButtonClicked(FreeCredit model);
    }
}
