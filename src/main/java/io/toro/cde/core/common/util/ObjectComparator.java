package io.toro.cde.core.common.util;

import java.math.BigDecimal;
import java.util.Comparator;

/**
 * Orders property values: nulls first, numbers by value whatever their types, anything else by its
 * own compareTo, which may throw ClassCastException for unlike types.
 */
public enum ObjectComparator implements Comparator<Object> {

	INSTANCE;

	@SuppressWarnings("unchecked")
	@Override
	public int compare(final Object o1, final Object o2) {
		if (o1 == o2) {
			return 0;
		}
		if (o1 == null) {
			return -1;
		}
		if (o2 == null) {
			return 1;
		}
		if (o1 instanceof Number && o2 instanceof Number) {
			return new BigDecimal(o1.toString()).compareTo(new BigDecimal(o2.toString()));
		}
		return ((Comparable<Object>) o1).compareTo(o2);
	}
}
