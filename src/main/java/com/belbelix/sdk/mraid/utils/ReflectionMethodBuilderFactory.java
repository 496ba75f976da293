/*
 * Creates Reflection.MethodBuilder objects for a target object and method name through a
 * replaceable static instance. The static create delegates to the current instance's
 * internalCreate, so swapping the instance changes what every later create call returns.
 */
package com.belbelix.sdk.mraid.utils;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

/**
 * Factory for creating {@link Reflection.MethodBuilder} instances.
 */
public class ReflectionMethodBuilderFactory {

    @NonNull
    private static ReflectionMethodBuilderFactory instance = new ReflectionMethodBuilderFactory();

    /**
     * The replacement is process-wide because the field is static, and it stays in effect until
     * setInstance is called again.
     */
    @VisibleForTesting
    public static void setInstance(@NonNull final ReflectionMethodBuilderFactory factory) {
        instance = factory;
    }

    @NonNull
    public static Reflection.MethodBuilder create(@Nullable final Object object,
                                                  @NonNull final String methodName) {
        return instance.internalCreate(object, methodName);
    }

    @NonNull
    public Reflection.MethodBuilder internalCreate(@Nullable final Object object,
                                                   @NonNull final String methodName) {
        return new Reflection.MethodBuilder(object, methodName);
    }
}
