/*
 * Replaces a Toast's standard view with a rounded, coloured row holding an optional white icon and
 * white text. The public methods choose the colour and icon for their kind and resolve string
 * resources when given an id. Every one of them funnels into custom().
 */
package com.selvidex.belgium.librairies.toasty;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Toasts in the colour of their kind (red error, green success, blue info), with white text and,
 * when asked, the kind's icon. Each method returns the toast for the caller to show.
 */
public class Toasty {

    private static final int ERROR_COLOR = 0xFFD50000;
    private static final int SUCCESS_COLOR = 0xFF388E3C;
    private static final int INFO_COLOR = 0xFF3F51B5;

    public static Toast error(Context context, CharSequence message, int duration, boolean withIcon) {
        return custom(context, message, android.R.drawable.ic_dialog_alert, ERROR_COLOR, duration, withIcon);
    }

    public static Toast error(Context context, int message, int duration, boolean withIcon) {
        // Resolves the string resource first, then takes the CharSequence path.
        return error(context, context.getString(message), duration, withIcon);
    }

    public static Toast success(Context context, CharSequence message, int duration, boolean withIcon) {
        return custom(context, message, android.R.drawable.checkbox_on_background, SUCCESS_COLOR, duration, withIcon);
    }

    public static Toast success(Context context, int message, int duration, boolean withIcon) {
        return success(context, context.getString(message), duration, withIcon);
    }

    public static Toast info(Context context, int message, int duration, boolean withIcon) {
        return custom(context, context.getString(message), android.R.drawable.ic_dialog_info, INFO_COLOR, duration, withIcon);
    }

    private static Toast custom(Context context, CharSequence message, int icon, int color, int duration, boolean withIcon) {
        // makeText fixes the duration; its standard view is replaced below, so the message is set
        // again on the new TextView.
        Toast toast = Toast.makeText(context, message, duration);
        float density = context.getResources().getDisplayMetrics().density;
        // Sizes are given in dp and turned into pixels: at density 2.0 the padding is 24 px at the
        // sides and 12 px at top and bottom, and the corner radius is 48 px.
        int padding = (int) (12 * density);

        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(padding, padding / 2, padding, padding / 2);
        GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        background.setCornerRadius(24 * density);
        layout.setBackground(background);

        if (withIcon) {
            ImageView iconView = new ImageView(context);
            iconView.setImageResource(icon);
            // Tints the system icon white so it matches the text on the coloured background.
            iconView.setColorFilter(Color.WHITE);
            int size = (int) (24 * density);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            // Half the padding separates the icon from the text; at density 2.0 that is 12 px, and
            // the icon itself is 48 px square.
            params.rightMargin = padding / 2;
            layout.addView(iconView, params);
        }
        TextView text = new TextView(context);
        text.setText(message);
        text.setTextColor(Color.WHITE);
        layout.addView(text);

        toast.setView(layout);
        return toast;
    }
}
