/*
 * Stand-in for CardStackView 1.x (com.yuyakaido.android:card-stack-view), which the registry does not serve.
 */
package com.yuyakaido.android.cardstackview;

/**
 * The side a card leaves the stack by.
 */
public enum SwipeDirection {
    Left, Right
}
