/*
 * An immutable holder of two values, either of which may be null; equals, hashCode and toString
 * are all built from both values.
 */
package com.jalladex.utils.tuple;

import androidx.annotation.NonNull;

/**
 * Two values kept together. Equal when both values are equal.
 */
public class Pair<A, B> {
	private final A first;
	private final B second;

	public Pair(final A first, final B second) {
		this.first = first;
		this.second = second;
	}

	public A getFirst() {
		return first;
	}

	public B getSecond() {
		return second;
	}

	@Override
	public boolean equals(final Object o) {
		// instanceof also accepts subclasses, so an ErrorResult and a Pair with equal values are
		// equal in both directions; null gives false.
		if (!(o instanceof Pair)) {
			return false;
		}
		final Pair<?, ?> other = (Pair<?, ?>) o;
		return java.util.Objects.equals(first, other.first) && java.util.Objects.equals(second, other.second);
	}

	@Override
	public int hashCode() {
		// Agrees with equals, and Objects.hash accepts null values.
		return java.util.Objects.hash(first, second);
	}

	@NonNull
	@Override
	public String toString() {
		return "(" + first + ", " + second + ")";
	}
}
