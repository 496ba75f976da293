/*
 * Stand-in for CardStackView 1.x (com.yuyakaido.android:card-stack-view), which the registry does not serve.
 * Layout attributes (stubs/res): app:visibleCount (3), app:swipeThreshold (share of the width a drag
 * must pass, 0.5), app:translationDiff (8dp), app:scaleDiff (0.02), app:swipeEnabled (true),
 * app:leftOverlay / app:rightOverlay (layouts shown over a card leaving by that side).
 */
package com.yuyakaido.android.cardstackview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import com.yuyakaido.android.cardstackview.internal.CardContainerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A stack of cards made from an adapter's views, the card at the top index lying on top. The top
 * card follows the finger and leaves the stack when dragged past the threshold, or when
 * {@link #swipe} plays the caller's animations; after it has left, the top index has moved on and
 * the listener hears {@link CardEventListener#onCardSwiped}. {@link #reverse()} brings the last card
 * back. A change of the adapter's data restarts the stack at its first card.
 */
public class CardStackView extends FrameLayout {

    /** Told what happens to the top card. */
    public interface CardEventListener {
        void onCardDragging(float percentX, float percentY);

        void onCardSwiped(SwipeDirection direction);

        void onCardReversed();

        void onCardMovedToOrigin();

        void onCardClicked(int index);
    }

    private final List<CardContainerView> containers = new ArrayList<>(); // the top card first
    private final float swipeThreshold;
    private final float translationDiff;
    private final float scaleDiff;
    private final boolean swipeEnabled;
    private final int touchSlop;
    private BaseAdapter adapter;
    private CardEventListener listener;
    private int topIndex;
    private boolean animating;
    private float downX, downY;
    private float lastX, lastY;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            topIndex = 0;
            update();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    public CardStackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CardStackView);
        int visibleCount = a.getInt(R.styleable.CardStackView_visibleCount, 3);
        swipeThreshold = a.getFloat(R.styleable.CardStackView_swipeThreshold, 0.5f);
        translationDiff = a.getDimension(R.styleable.CardStackView_translationDiff, 8 * getResources().getDisplayMetrics().density);
        scaleDiff = a.getFloat(R.styleable.CardStackView_scaleDiff, 0.02f);
        swipeEnabled = a.getBoolean(R.styleable.CardStackView_swipeEnabled, true);
        int leftOverlay = a.getResourceId(R.styleable.CardStackView_leftOverlay, 0);
        int rightOverlay = a.getResourceId(R.styleable.CardStackView_rightOverlay, 0);
        a.recycle();
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        for (int i = 0; i < visibleCount; i++) {
            final CardContainerView container = new CardContainerView(context);
            container.setOverlay(leftOverlay, rightOverlay);
            // a card takes the touches on it, so none reach the cards below
            container.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (container == getTopView() && listener != null) listener.onCardClicked(topIndex);
                }
            });
            containers.add(container);
            addView(container, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    public void setAdapter(BaseAdapter adapter) {
        if (this.adapter != null) this.adapter.unregisterDataSetObserver(observer);
        this.adapter = adapter;
        adapter.registerDataSetObserver(observer);
        topIndex = 0;
        update();
    }

    public void setCardEventListener(CardEventListener listener) {
        this.listener = listener;
    }

    public int getTopIndex() {
        return topIndex;
    }

    public CardContainerView getTopView() {
        return containers.get(0);
    }

    /** Plays the given animations on the top card and its overlay, then takes the card off the stack. */
    public void swipe(SwipeDirection direction, AnimatorSet cardAnimationSet, AnimatorSet overlayAnimationSet) {
        if (animating || !hasTopCard()) return;
        getTopView().showOverlay(direction, 0f);
        overlayAnimationSet.start();
        performSwipe(direction, cardAnimationSet);
    }

    /** Brings the card swiped last back onto the top of the stack. */
    public void reverse() {
        if (animating || topIndex == 0) return;
        topIndex--;
        update();
        final CardContainerView top = getTopView();
        top.setTranslationX(lastX);
        top.setTranslationY(lastY);
        animating = true;
        top.animate().translationX(0).translationY(0).rotation(0).setDuration(300).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                top.animate().setListener(null);
                animating = false;
                if (listener != null) listener.onCardReversed();
            }
        });
    }

    private boolean hasTopCard() {
        return adapter != null && topIndex < adapter.getCount();
    }

    private void performSwipe(final SwipeDirection direction, AnimatorSet cardAnimationSet) {
        animating = true;
        final CardContainerView top = getTopView();
        cardAnimationSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
                lastX = top.getTranslationX();
                lastY = top.getTranslationY();
                topIndex++;
                update();
                if (listener != null) listener.onCardSwiped(direction);
            }
        });
        cardAnimationSet.start();
    }

    /** Shows the cards from the top index on, each lower one a little smaller and further down. */
    private void update() {
        for (int i = 0; i < containers.size(); i++) {
            CardContainerView container = containers.get(i);
            container.reset();
            int position = topIndex + i;
            if (adapter != null && position < adapter.getCount()) {
                ViewGroup content = container.getContentContainer();
                View old = content.getChildAt(0);
                View view = adapter.getView(position, old, content);
                if (view != old) {
                    content.removeAllViews();
                    content.addView(view);
                }
                container.setVisibility(VISIBLE);
            } else {
                container.setVisibility(GONE);
            }
            container.setScaleX(1 - i * scaleDiff);
            container.setScaleY(1 - i * scaleDiff);
            container.setTranslationY(i * translationDiff);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!swipeEnabled || animating || !hasTopCard()) return false;
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getRawX();
            downY = ev.getRawY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            return Math.hypot(ev.getRawX() - downX, ev.getRawY() - downY) > touchSlop;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!swipeEnabled || animating || !hasTopCard()) return false;
        CardContainerView top = getTopView();
        float width = Math.max(1, getWidth());
        float dx = ev.getRawX() - downX;
        float dy = ev.getRawY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                top.setTranslationX(dx);
                top.setTranslationY(dy);
                top.setRotation(20 * dx / width);
                top.showOverlay(dx < 0 ? SwipeDirection.Left : SwipeDirection.Right, Math.min(1f, Math.abs(dx) / (width * swipeThreshold)));
                if (listener != null) listener.onCardDragging(dx / width, dy / Math.max(1, getHeight()));
                return true;
            case MotionEvent.ACTION_UP:
                if (Math.abs(dx) > width * swipeThreshold) {
                    AnimatorSet out = new AnimatorSet();
                    out.play(ObjectAnimator.ofFloat(top, "translationX", Math.signum(dx) * 2 * width).setDuration(300));
                    performSwipe(dx < 0 ? SwipeDirection.Left : SwipeDirection.Right, out);
                    return true;
                }
                // falls through: back to the middle
            case MotionEvent.ACTION_CANCEL:
                moveToOrigin(top);
                return true;
            default:
                return true;
        }
    }

    private void moveToOrigin(final CardContainerView top) {
        animating = true;
        top.animate().translationX(0).translationY(0).rotation(0).setDuration(200).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                top.animate().setListener(null);
                top.showOverlay(null, 0f);
                animating = false;
                if (listener != null) listener.onCardMovedToOrigin();
            }
        });
    }
}
