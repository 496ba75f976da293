package com.belbelix.sdk.base.validators;

/**
 * Decides whether an existing ad may be reused.
 */
public interface AdSourceValidator<T> {

  boolean isValid(T source);
}
