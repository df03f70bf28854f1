/*
 * Converts a map of property values into an instance of a fixed class with Jackson's convertValue.
 * One ObjectMapper is shared by every instance, and subclasses pass the target class to the
 * constructor.
 */
package io.toro.cde.core.common.base;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Function;
import com.google.common.base.Preconditions;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class MapBeanFunction<T> implements Function<Map<String, Object>, T> {
	protected final Logger                    LOGGER = LoggerFactory.getLogger(getClass());

	protected static final ObjectMapper		OBJECT_MAPPER = new ObjectMapper();

	protected  Class<T>                        clazz;

	protected MapBeanFunction(Class<T> clazz) {
		this.clazz = Preconditions.checkNotNull(clazz, "Class can't be null");
	}

	@Override
	public T apply(final Map<String, Object> input) {

		// A null or empty map gives null rather than a bean holding default values.
		if (input == null || input.isEmpty()) {
			return null;
		}
		if(OBJECT_MAPPER == null) {
			throw new UnsupportedOperationException("No ObjectMapper found, can't transform map to " + clazz);
		}
		return OBJECT_MAPPER.convertValue(input, clazz);

	}

}
