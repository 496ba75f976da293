/*
 * Stand-in for CardStackView 1.x (com.yuyakaido.android:card-stack-view), which the registry does not serve.
 */
package com.yuyakaido.android.cardstackview.internal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.yuyakaido.android.cardstackview.SwipeDirection;

/**
 * One card of a CardStackView: the adapter's view, with an overlay above it that shows the left or
 * right overlay layout while the card is dragged or swiped to that side.
 */
public class CardContainerView extends FrameLayout {
    private final FrameLayout contentContainer;
    private final FrameLayout overlayContainer;
    private View leftOverlay;
    private View rightOverlay;

    public CardContainerView(Context context) {
        super(context);
        contentContainer = new FrameLayout(context);
        overlayContainer = new FrameLayout(context);
        addView(contentContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(overlayContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Inflates the overlay layouts (0 for none). */
    public void setOverlay(int leftOverlayId, int rightOverlayId) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        if (leftOverlayId != 0) leftOverlay = inflater.inflate(leftOverlayId, overlayContainer, false);
        if (rightOverlayId != 0) rightOverlay = inflater.inflate(rightOverlayId, overlayContainer, false);
        if (leftOverlay != null) overlayContainer.addView(leftOverlay);
        if (rightOverlay != null) overlayContainer.addView(rightOverlay);
        showOverlay(null, 0f);
    }

    public ViewGroup getContentContainer() {
        return contentContainer;
    }

    public ViewGroup getOverlayContainer() {
        return overlayContainer;
    }

    /** Shows the overlay of the given side (none for null) at the given opacity. */
    public void showOverlay(SwipeDirection direction, float alpha) {
        if (leftOverlay != null) leftOverlay.setVisibility(direction == SwipeDirection.Left ? VISIBLE : GONE);
        if (rightOverlay != null) rightOverlay.setVisibility(direction == SwipeDirection.Right ? VISIBLE : GONE);
        overlayContainer.setAlpha(alpha);
    }

    /** Puts the card back in place, upright and without overlay. */
    public void reset() {
        setTranslationX(0);
        setTranslationY(0);
        setRotation(0);
        showOverlay(null, 0f);
    }
}
