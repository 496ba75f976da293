package com.belbelix.sdk.mraid.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.belbelix.sdk.mraid.MRAIDAssets;
import com.belbelix.sdk.mraid.R;

/**
 * Custom {@link FrameLayout}, consisting of a close button and a frame
 * layout as content container.
 */
public class ClosableLayout extends FrameLayout implements View.OnClickListener {
    @Nullable
    private Listener listener;
    @Nullable
    private final ImageButton closeButton;
    @Nullable
    private final FrameLayout contentLayout;

    public interface Listener {
        void onCloseClicked();
    }

    /**
     * Construct a new instance of ClosableLayout with the given context and
     * parameters, injecting a specified view inside of a parent layout.
     * The parent layout will be constructed with a close button.
     *
     * @param context      The application's context.
     * @param contentView  The content view to inject into the parent layout.
     * @param listener     The listener for the close button click event.
     */
    @NonNull
    public static ClosableLayout build(@NonNull final Context context,
                                       @NonNull final View contentView,
                                       @NonNull final Listener listener) {
        final ClosableLayout closableLayout = new ClosableLayout(context);
        closableLayout.addContent(contentView);
        closableLayout.setListener(listener);

        return closableLayout;
    }

    /**
     * Creates a new closable layout to be used as a container, setting this layout as the click listener of the close button.
     *
     * @param context The context in which to create a ClosableLayout.
     */
    public ClosableLayout(@NonNull final Context context) {
        super(context);

        // Inflating with this view as root attaches the layout's children directly to it, which is
        // why the ids below can be found inside this view.
        inflate(context, R.layout.avo_mraid_closable, this);

        // The layout must contain an ImageButton with id close. If it does not, the cast or the
        // listener call fails here during construction.
        this.closeButton = findViewById(R.id.close);
        this.closeButton.setOnClickListener(this);

        // Adjust close button image.
        final Drawable closeBitmap = MRAIDAssets.getDrawableFromBase64(getResources(), MRAIDAssets.NEW_CLOSE_IN_BASE_64);
        final Drawable closeBitmapPressed = MRAIDAssets.getDrawableFromBase64(getResources(),
            MRAIDAssets.NEW_CLOSE_PRESSED_IN_BASE_64);
        final StateListDrawable stateListDrawable = new StateListDrawable();

        // StateListDrawable uses the first entry that matches. The negated pressed state shows the
        // normal image and the pressed state shows the pressed image.
        stateListDrawable.addState(new int[]{-android.R.attr.state_pressed}, closeBitmap);
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, closeBitmapPressed);
        closeButton.setImageDrawable(stateListDrawable);

        // If the layout has no view with id content, this stays null and addContent and
        // clearContent do nothing.
        this.contentLayout = findViewById(R.id.content);
    }

    /**
     * Add given view as content to this closable layout.
     *
     * @param contentView The content view to inject into the parent layout.
     */
    public void addContent(@NonNull final View contentView) {
        if (contentLayout != null) {
            // The content fills the inner container in both directions.
            contentLayout.addView(contentView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Discard content from this closable layout.
     */
    public void clearContent() {
        if (contentLayout != null) {
            contentLayout.removeAllViews();
        }
    }

    /**
     * Remove all content views and all child views from this layout.
     */
    @Override
    public void removeAllViews() {
        if (contentLayout != null) {
            contentLayout.removeAllViews();
        }

        // Content views are removed from the inner container before the container and close button
        // are removed from this view. After this, contentLayout is no longer attached, so later
        // addContent calls add views to a container that is not shown.
        super.removeAllViews();
    }

    /**
     * @param listener the listener for receiving callbacks from this layout
     */
    public void setListener(@Nullable Listener listener) {
        this.listener = listener;
    }


    @Override
    public void onClick(View view) {
        // Clicks that arrive while no listener is set, or after it was cleared with null, are
        // ignored.
        if (listener != null) {
            listener.onCloseClicked();
        }
    }
}
