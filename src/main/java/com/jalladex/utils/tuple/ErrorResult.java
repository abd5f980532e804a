/*
 * A Pair with alias getters: getResult and getCode both return the first value, and getError,
 * getErrorCode and getValue all return the second, so each caller can use the name that fits.
 * Equality and hashing come from Pair.
 */
package com.jalladex.utils.tuple;

/**
 * A result and its counterpart: callers read the first value as the result or code and the
 * second as the error or value.
 */
public class ErrorResult<A, B> extends Pair<A, B> {

	public ErrorResult(final A first, final B second) {
		super(first, second);
	}

	public A getResult() {
		return getFirst();
	}

	public A getCode() {
		return getFirst();
	}

	public B getError() {
		return getSecond();
	}

	public B getErrorCode() {
		return getSecond();
	}

	public B getValue() {
		return getSecond();
	}
}
