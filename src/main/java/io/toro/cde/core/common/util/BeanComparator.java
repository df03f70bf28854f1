/*
 * Orders beans by a list of property sort keys. Each property is read through a Spring
 * BeanWrapper, and the values are compared with ObjectComparator.
 */
package io.toro.cde.core.common.util;

import com.google.common.base.Preconditions;

import io.toro.cde.core.common.Filter;

import java.util.Comparator;
import java.util.List;

import org.springframework.beans.BeanWrapper;
import org.springframework.beans.InvalidPropertyException;
import org.springframework.beans.PropertyAccessException;
import org.springframework.beans.PropertyAccessorFactory;

public class BeanComparator<T> implements Comparator<T> {
	private final List<Filter.Order> orders;

	public BeanComparator(final List<Filter.Order> orders) {
		this.orders = Preconditions.checkNotNull(orders);
	}

	@Override
	public int compare(final T o1, final T o2) {
		BeanWrapper bean1 = PropertyAccessorFactory.forBeanPropertyAccess(o1);
		BeanWrapper bean2 = PropertyAccessorFactory.forBeanPropertyAccess(o2);

		Object bean1PropVal;
		Object bean2PropVal;

		ObjectComparator comparator = ObjectComparator.INSTANCE;

		// Keys are tried in list order and the first non-zero result wins. For example, with name
		// ascending then age descending, two beans with equal names are ranked by age, larger
		// first.
		for (Filter.Order order : orders) {
			try {
				bean1PropVal = bean1.getPropertyValue(order.getPropertyName());
				bean2PropVal = bean2.getPropertyValue(order.getPropertyName());
			} catch (InvalidPropertyException | PropertyAccessException e) {
				// A missing or unreadable property ends the comparison as equal, so later keys are
				// not consulted.
				return 0;
			}
			if (order.isAscending()) {
				final int compare = comparator.compare(bean1PropVal, bean2PropVal);
				if (compare != 0) {
					return compare;
				}
			} else {
				// Descending order swaps the arguments instead of negating the result.
				final int compare = comparator.compare(bean2PropVal, bean1PropVal);
				if (compare != 0) {
					return compare;
				}
			}
		}
		return 0;
	}

}
