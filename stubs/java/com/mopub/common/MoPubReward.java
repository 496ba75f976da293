/*
 * Stand-in for the MoPub SDK (com.mopub), an ad service that cannot be had here: no ad is ever shown.
 */
package com.mopub.common;

/**
 * The reward a watched rewarded video earns.
 */
public class MoPubReward {
    private final int amount;

    public MoPubReward(int amount) {
        this.amount = amount;
    }

    public int getAmount() {
        return amount;
    }
}
