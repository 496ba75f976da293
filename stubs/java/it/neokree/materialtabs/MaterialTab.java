/*
 * Stand-in for MaterialTabs (it.neokree:MaterialTabs), which the registry does not serve.
 */
package it.neokree.materialtabs;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * One tab of a {@link MaterialTabHost}: a text label that tells its listener when it is tapped.
 */
public class MaterialTab {
    private final MaterialTabHost host;
    private final TextView label;
    private MaterialTabListener listener;
    private int position;

    MaterialTab(Context context, MaterialTabHost host, int textColor) {
        this.host = host;
        // The tab is only a text label with no icon, unlike MaterialTabs, whose tab can also show
        // an icon through setIcon.
        label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        label.setAllCaps(true);
        label.setTextColor(textColor);
        label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MaterialTab.this.host.onTabClicked(MaterialTab.this);
            }
        });
    }

    public MaterialTab setText(CharSequence text) {
        label.setText(text);
        return this;
    }

    public MaterialTab setTabListener(MaterialTabListener listener) {
        this.listener = listener;
        return this;
    }

    public int getPosition() {
        return position;
    }

    void setPosition(int position) {
        this.position = position;
    }

    MaterialTabListener getTabListener() {
        return listener;
    }

    View getView() {
        return label;
    }
}
