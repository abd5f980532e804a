package com.jalladex.utils;

/**
 * A callback whose result is never null.
 */
public abstract class NonNullResultCallback<T> extends ResultCallback2<T> {
}
