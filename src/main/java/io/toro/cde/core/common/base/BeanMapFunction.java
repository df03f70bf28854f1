/*
 * Turns a bean into an unmodifiable map from property name to value. Subclasses fix the bean type.
 * The allProperties flag picks the mode: either every readable getter is read through Spring's
 * property descriptors, or only the names in includeFields are read through a BeanWrapper. Entries
 * keep the order in which they were read. A property that can't be read is logged and left out,
 * and the rest of the map is still built.
 */
package io.toro.cde.core.common.base;

import com.google.common.base.Function;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.BeanWrapper;
import org.springframework.beans.InvalidPropertyException;
import org.springframework.beans.PropertyAccessException;
import org.springframework.beans.PropertyAccessorFactory;

public abstract class BeanMapFunction<T> implements Function<T, Map<String, Object>> {
	/**
	 * Logger for this class
	 */
	protected final Logger LOGGER = LoggerFactory.getLogger(getClass());

	/**
	 * Property names for the selective mode. Never null, because the constructor turns null into
	 * an empty set.
	 */
	protected final Set<String> includeFields;
	protected boolean allProperties = false;

	public BeanMapFunction() {
		this(true);
	}

	/**
	 * Starts from an empty field set, so passing false gives a function whose apply always returns
	 * an empty map.
	 */
	public BeanMapFunction(boolean allProperties) {
		this(ImmutableSet.<String>of());
		this.allProperties = allProperties;
	}

	public BeanMapFunction(Set<String> includeFields) {
		this.includeFields = includeFields == null ? ImmutableSet.<String>of() : includeFields;
	}

	@Override
	public Map<String, Object> apply(T input) {
		// Neither mode has anything to read, so no reflection is done.
		if (includeFields.isEmpty() && !allProperties) {
			return ImmutableMap.of();
		}

		// A getter or field that reads as null is kept as a null entry; only access errors are
		// caught below.
		Map<String, Object> properties = new LinkedHashMap<>();

		if (allProperties) {// and scan all Getters
			PropertyDescriptor[] descriptors = BeanUtils.getPropertyDescriptors(input.getClass());

			for (PropertyDescriptor descriptor : descriptors) {
				Method readMethod = descriptor.getReadMethod();

				if (readMethod != null) {
					try {
						Object val = readMethod.invoke(input);
						properties.put(descriptor.getName(), val);
					} catch (IllegalAccessException | IllegalArgumentException
							| InvocationTargetException ex) {
						LOGGER.warn("Can't read getter '{}' from '{}'", descriptor.getName(),
								input.getClass());
						LOGGER.debug("Reason", ex);
					}
				}

			}

		} else { // include only given fields
			// BeanWrapper accepts Spring property paths, so an entry such as nested.name is read
			// through the nested getter and stored under the full path as its key.
			BeanWrapper bean = PropertyAccessorFactory.forBeanPropertyAccess(input);

			for (String field : includeFields) {
				try {
					Object propertyValue = bean.getPropertyValue(field);
					properties.put(field, propertyValue);
				} catch (InvalidPropertyException | PropertyAccessException e) {
					// An unknown name or a getter that throws drops only that entry; the remaining
					// fields are still read.
					LOGGER.warn("Can't transform property '{}' as map entry. Reason: {}", field, e);
				}
			}
		}

		return Collections.unmodifiableMap(properties);
	}
}
