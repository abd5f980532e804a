package com.jalladex.utils;

/**
 * A callback whose result is never null.
 */
public interface NonNullResultCallback<T> extends ResultCallback2<T> {
}
