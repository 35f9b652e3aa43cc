/*
 * Decides whether a cached ad may be reused.
 */
package com.belbelix.sdk.base.validators;

import com.belbelix.sdk.base.Ad;

/**
 * Tells whether a stored ad can be used again.
 */
public interface AdSourceValidator<T> {

    boolean isValid(Ad ad);
}
