/*
 * Stand-in for the ironSource SDK (com.ironsource.mediationsdk), an ad service that cannot be had
 * here: the offerwall is never available.
 */
package com.ironsource.mediationsdk.logger;

/**
 * An error the SDK reports; this stand-in reports none.
 */
public class IronSourceError {
}
