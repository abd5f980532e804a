/*
 * Parses the developer's rule text once into a list of rules, then rewrites each matching JSON
 * object just before ResourceFactory turns it into a resource. fromString checks the whole text
 * and builds the instance, apply puts the rule values into the JSON in the order the rules were
 * given, and toString writes the rules back as text.
 */
package com.jalladex.studentlifemobileapi.resource.factory;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.ArrayList;
import java.util.List;

/**
 * A developer tool: rewrites fields of incoming resources before they are parsed, to try the UI
 * with other data. Text form, one rule a line: {@code Type.field = value}, where Type is a
 * resource class name (or * for all) and value is a JSON value (a bare word is a string).
 */
public final class DataMutator {

	private static final class Rule {
		final String type;
		final String field;
		final Object value;
		final String valueText;

		Rule(String type, String field, Object value, String valueText) {
			this.type = type;
			this.field = field;
			this.value = value;
			this.valueText = valueText;
		}
	}

	private final List<Rule> rules;

	private DataMutator(List<Rule> rules) {
		this.rules = rules;
	}

	/** @throws IllegalArgumentException when a line does not have the form Type.field = value */
	@NonNull
	public static DataMutator fromString(@NonNull String text) {
		List<Rule> rules = new ArrayList<>();
		for (String line : text.split("\n")) {
			line = line.trim();
			if (line.isEmpty()) {
				continue;
			}
			int eq = line.indexOf('=');
			// The last dot before the first '=' separates type from field, so "a.b.c = 1" gives
			// type "a.b" and field "c", and dots in the value are never looked at; a dot at
			// position 0 means there is no type.
			int dot = eq < 0 ? -1 : line.lastIndexOf('.', eq);
			if (eq < 0 || dot <= 0) {
				throw new IllegalArgumentException("Expected Type.field = value: " + line);
			}
			String type = line.substring(0, dot).trim();
			String field = line.substring(dot + 1, eq).trim();
			String valueText = line.substring(eq + 1).trim();
			if (type.isEmpty() || field.isEmpty()) {
				throw new IllegalArgumentException("Expected Type.field = value: " + line);
			}
			Object value;
			try {
				// JSON text gives its value, e.g. 12 becomes a number and true a Boolean; text the
				// tokener rejects, such as an unclosed {, is kept as the raw string.
				value = new JSONTokener(valueText).nextValue();
			} catch (JSONException e) {
				value = valueText;
			}
			rules.add(new Rule(type, field, value, valueText));
		}
		// Text made only of blank lines is rejected, rather than giving a mutator that changes
		// nothing.
		if (rules.isEmpty()) {
			throw new IllegalArgumentException("No rule given");
		}
		return new DataMutator(rules);
	}

	void apply(@NonNull Class<?> type, @NonNull JSONObject json) throws JSONException {
		for (Rule rule : this.rules) {
			if (rule.type.equals("*") || rule.type.equals(type.getSimpleName())) {
				// put replaces the field, so when several rules name the same field the last one
				// wins; the caller's object is changed in place.
				json.put(rule.field, rule.value);
			}
		}
	}

	@NonNull
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (Rule rule : this.rules) {
			if (sb.length() > 0) {
				sb.append('\n');
			}
			// Writes valueText rather than value, so the text reads back through fromString into
			// the same rules, with spacing normalized to " = ".
			sb.append(rule.type).append('.').append(rule.field).append(" = ").append(rule.valueText);
		}
		return sb.toString();
	}
}
