/*
 * Stand-in for the Facebook SDK (com.facebook), a sign-in service that cannot be had here.
 * The signed-in account is the setting "facebook.id", "facebook.name", "facebook.email",
 * "facebook.picture" (system properties); sign-in is cancelled when "facebook.id" is unset.
 */
package com.facebook;

/**
 * The answer to a Graph request.
 */
public class GraphResponse {

    GraphResponse() {
    }
}
