/*
 * An immutable holder of three values, each with its own type, that hands over a school's id, data
 * and personas together. It defines no equals or hashCode, so instances compare by identity.
 */
package com.jalladex.utils.tuple;

/**
 * A school id with the school and its personas, as a school load hands them over.
 */
public class SchoolResult<I, S, P> {
	private final I id;
	private final S school;
	private final P personas;

	public SchoolResult(final I id, final S school, final P personas) {
		this.id = id;
		this.school = school;
		this.personas = personas;
	}

	public I getId() {
		return id;
	}

	public S getSchool() {
		return school;
	}

	public P getPersonas() {
		return personas;
	}
}
