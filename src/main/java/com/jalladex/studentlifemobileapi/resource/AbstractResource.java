/*
 * Maps resources to and from org.json by reflection. readJSON walks the class's public fields,
 * converts each value present in the JSON with fromJSONValue and sets it. toJSONObject reads the
 * same fields back and converts them with toJSONValue. Both directions recurse through nested
 * resources, which ResourceFactory builds when reading, and through lists and arrays. The static
 * converters are also used on their own, for request bodies and for lists.
 */
package com.jalladex.studentlifemobileapi.resource;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalladex.studentlifemobileapi.resource.factory.ResourceFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Base of every web-service resource. Each public, non-static, non-transient field is read from
 * and written to the JSON key of the same name (numbers, booleans, strings, nested resources,
 * lists and arrays of those, raw JSONObject/JSONArray). A missing or null key leaves the field at
 * its default.
 */
public abstract class AbstractResource {

	/** Fills the fields from json. Subclasses with fields of their own form override it. */
	public void readJSON(@NonNull JSONObject json) throws JSONException {
		// getFields returns public fields only, inherited ones included, so the fields of parent
		// classes are filled too. isMapped then drops static and transient fields.
		for (Field field : getClass().getFields()) {
			if (!isMapped(field) || !json.has(field.getName())) {
				continue;
			}
			Object value = fromJSONValue(field.getGenericType(), json.get(field.getName()));
			// A null from the converter, meaning JSON null or an enum name with no match, leaves
			// the field as it was. A primitive field therefore never receives null.
			if (value == null) {
				continue;
			}
			try {
				field.set(this, value);
			} catch (IllegalAccessException e) {
				throw new JSONException("cannot set " + field.getName() + ": " + e);
			}
		}
	}

	/** Writes the fields to a new JSON object; null fields are left out. */
	@NonNull
	public JSONObject toJSONObject() throws JSONException {
		JSONObject json = new JSONObject();
		for (Field field : getClass().getFields()) {
			if (!isMapped(field)) {
				continue;
			}
			try {
				Object value = field.get(this);
				// Null fields are omitted, but primitive fields are always written, so an unset
				// int goes out as 0 and an unset boolean as false.
				if (value != null) {
					json.put(field.getName(), toJSONValue(value));
				}
			} catch (IllegalAccessException e) {
				throw new JSONException("cannot read " + field.getName() + ": " + e);
			}
		}
		return json;
	}

	/** The JSON text, indented by indentSpaces per level (0: one line). */
	@NonNull
	public String toJSONString(int indentSpaces) throws JSONException {
		JSONObject json = toJSONObject();
		// With an indent of 0 or below, the text is compact, such as {"id":3,"name":"x"}.
		return indentSpaces > 0 ? json.toString(indentSpaces) : json.toString();
	}

	@NonNull
	public static JSONArray resourceListToJSONArray(@NonNull Collection<?> resources) {
		try {
			// The cast holds because a collection always converts to a JSONArray. A failure inside
			// a nested resource is rethrown unchecked.
			return (JSONArray) toJSONValue(resources);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	@Override
	public String toString() {
		try {
			return getClass().getSimpleName() + toJSONString(0);
		} catch (JSONException e) {
			return getClass().getSimpleName() + "(" + e.getMessage() + ")";
		}
	}

	private static boolean isMapped(Field field) {
		int m = field.getModifiers();
		return !Modifier.isStatic(m) && !Modifier.isTransient(m);
	}

	/** Converts a parsed JSON value to the given field type. */
	@Nullable
	public static Object fromJSONValue(@NonNull Type type, @Nullable Object value) throws JSONException {
		if (value == null || value == JSONObject.NULL) {
			return null;
		}
		if (type instanceof WildcardType) {
			// A wildcard such as ? extends Foo is converted as its first upper bound, Foo.
			return fromJSONValue(((WildcardType) type).getUpperBounds()[0], value);
		}
		if (type instanceof ParameterizedType) {
			ParameterizedType pt = (ParameterizedType) type;
			Class<?> raw = (Class<?>) pt.getRawType();
			// List and plain Collection fields get an ArrayList whose items are converted with the
			// element type; null items stay null in the list. Other generic types fall back to
			// their raw class.
			if (List.class.isAssignableFrom(raw) || Collection.class.equals(raw)) {
				JSONArray array = asArray(value);
				List<Object> list = new ArrayList<>(array.length());
				for (int i = 0; i < array.length(); i++) {
					list.add(fromJSONValue(pt.getActualTypeArguments()[0], array.get(i)));
				}
				return list;
			}
			return fromJSONValue(raw, value);
		}
		if (!(type instanceof Class)) {
			// Type variables and generic array types are not converted; the parsed JSON value is
			// returned as it is.
			return value;
		}
		Class<?> cls = (Class<?>) type;
		if (cls == String.class) {
			return value.toString();
		}
		if (cls == int.class || cls == Integer.class) {
			// Numbers are narrowed with intValue, and text goes through Double.parseDouble first,
			// so both 3.7 and "3.7" give 3. Text that is not a number throws
			// NumberFormatException.
			return value instanceof Number ? ((Number) value).intValue() : (int) Double.parseDouble(value.toString());
		}
		if (cls == long.class || cls == Long.class) {
			return value instanceof Number ? ((Number) value).longValue() : (long) Double.parseDouble(value.toString());
		}
		if (cls == double.class || cls == Double.class) {
			return value instanceof Number ? ((Number) value).doubleValue() : Double.parseDouble(value.toString());
		}
		if (cls == float.class || cls == Float.class) {
			return value instanceof Number ? ((Number) value).floatValue() : Float.parseFloat(value.toString());
		}
		if (cls == boolean.class || cls == Boolean.class) {
			if (value instanceof Boolean) {
				return value;
			}
			if (value instanceof Number) {
				return ((Number) value).intValue() != 0;
			}
			// A number is true when its int part is non-zero, so 0.5 is false. Text is true only
			// for "true" in any case or for "1"; anything else is false.
			return "true".equalsIgnoreCase(value.toString()) || "1".equals(value.toString());
		}
		if (cls == JSONObject.class || cls == JSONArray.class || cls == Object.class) {
			return value;
		}
		if (AbstractResource.class.isAssignableFrom(cls)) {
			if (!(value instanceof JSONObject)) {
				throw new JSONException("expected an object for " + cls.getSimpleName() + ": " + value);
			}
			// Anything but a JSON object throws here. A nested object is built through
			// ResourceFactory, which fills its fields in turn.
			return ResourceFactory.createResource(cls.asSubclass(AbstractResource.class), (JSONObject) value);
		}
		if (cls.isArray()) {
			JSONArray array = asArray(value);
			// The array is created with the component type, so an int[] field gets a primitive
			// array. Null items are skipped and keep the component's default: 0, false or null.
			Object result = Array.newInstance(cls.getComponentType(), array.length());
			for (int i = 0; i < array.length(); i++) {
				Object item = fromJSONValue(cls.getComponentType(), array.get(i));
				if (item != null) {
					Array.set(result, i, item);
				}
			}
			return result;
		}
		if (cls.isEnum()) {
			for (Object constant : cls.getEnumConstants()) {
				// Names match ignoring case, so "deep_link" gives DEEP_LINK. No match returns
				// null, which readJSON treats as absent.
				if (((Enum<?>) constant).name().equalsIgnoreCase(value.toString())) {
					return constant;
				}
			}
			return null;
		}
		// Any other class, such as a Map or a Date field, throws here and stops readJSON
		// altogether.
		throw new JSONException("unsupported field type " + cls.getName());
	}

	/** Converts a field value to its JSON form. */
	@Nullable
	public static Object toJSONValue(@Nullable Object value) throws JSONException {
		if (value == null) {
			// A null reached here, such as an item of a list, becomes JSON null rather than being
			// dropped. toJSONObject skips null fields before they get here.
			return JSONObject.NULL;
		}
		if (value instanceof AbstractResource) {
			// Dispatches to the overridable instance form, so a subclass can write itself as
			// something other than an object.
			return ((AbstractResource) value).toJSONValue();
		}
		if (value instanceof Collection) {
			JSONArray array = new JSONArray();
			for (Object item : (Collection<?>) value) {
				array.put(toJSONValue(item));
			}
			return array;
		}
		if (value.getClass().isArray()) {
			JSONArray array = new JSONArray();
			for (int i = 0; i < Array.getLength(value); i++) {
				array.put(toJSONValue(Array.get(value, i)));
			}
			return array;
		}
		if (value instanceof Enum) {
			// Enums are written by name, and fromJSONValue reads the name back ignoring case.
			return ((Enum<?>) value).name();
		}
		return value;
	}

	/** The JSON form of this resource: an object, unless a subclass is written another way. */
	@NonNull
	protected Object toJSONValue() throws JSONException {
		return toJSONObject();
	}

	private static JSONArray asArray(Object value) throws JSONException {
		// Only a real JSON array is accepted, so a comma-separated string for a list or array
		// field throws.
		if (value instanceof JSONArray) {
			return (JSONArray) value;
		}
		throw new JSONException("expected an array: " + value);
	}
}
