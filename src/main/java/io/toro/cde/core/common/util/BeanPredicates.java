/*
 * Builds Guava predicates that test one bean property, named by a Spring property path, against a
 * right operand. create maps each relation operator to a factory method. Every predicate reads the
 * property through a BeanWrapper in BeanPredicate.apply and hands the value to doApply. The
 * negated forms wrap the positive ones with Predicates.not, so an unreadable property, which makes
 * the positive form false, makes them true. Operands that arrive as one-element collections are
 * unwrapped before ordering tests.
 */
package io.toro.cde.core.common.util;

import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.Iterables;

import io.toro.cde.core.common.Filter;

import java.util.Collection;
import java.util.Comparator;
import java.util.Objects;
import java.util.regex.Pattern;

import org.springframework.beans.BeanWrapper;
import org.springframework.beans.InvalidPropertyException;
import org.springframework.beans.PropertyAccessException;
import org.springframework.beans.PropertyAccessorFactory;

/**
 * Creates {@link Predicate} for given {@link Filter.Condition.Relation}
 * 
 */
public final class BeanPredicates {

	/**
	 * Each operator passes the relation's left operand as the property name and its right operand
	 * as given; unwrapping or splitting of that operand happens in the predicate constructors.
	 */
	public static <T> Predicate<T> create(Filter.Condition.Relation relation) {
		switch (relation.getOperator()) {
			case BETWEEN:
				return between(relation.getLeftOperand(), relation.getRightOperand());
			case EQUAL:
				return equal(relation.getLeftOperand(), relation.getRightOperand());
			case GREATER_THAN:
				return greaterThan(relation.getLeftOperand(), relation.getRightOperand());
			case GREATER_THAN_EQUAL:
				return greaterThanEqual(relation.getLeftOperand(), relation.getRightOperand());
			case IN:
				return in(relation.getLeftOperand(), relation.getRightOperand());
			case LESS_THAN:
				return lessThan(relation.getLeftOperand(), relation.getRightOperand());
			case LESS_THAN_EQUAL:
				return lessThanEqual(relation.getLeftOperand(), relation.getRightOperand());
			case LIKE:
				return like(relation.getLeftOperand(), relation.getRightOperand());
			case NOT_EQUAL:
				return notEqual(relation.getLeftOperand(), relation.getRightOperand());
			case NOT_IN:
				return notIn(relation.getLeftOperand(), relation.getRightOperand());
			case NOT_LIKE:
				return notLike(relation.getLeftOperand(), relation.getRightOperand());
			case REGEXP:
				return regexp(relation.getLeftOperand(), relation.getRightOperand());
			case EXISTS:
				return exists(relation.getLeftOperand(), relation.getRightOperand());
			default:
				throw new IllegalArgumentException(
						"Can't create predicate from unknown type " + relation.getOperator());
		}
	}

	public static <T> Predicate<T> notEqual(String propertyName, Object rightOperand) {
		return Predicates.not(equal(propertyName, rightOperand));
	}

	public static <T> Predicate<T> equal(String propertyName, Object rightOperand) {
		return new EqualsBeanWrapperPredicate<>(propertyName, rightOperand);
	}

	public static <T> Predicate<T> greaterThan(String propertyName, Object rightOperand) {
		return new ComparatorBeanWrapperPredicate<T>(propertyName, rightOperand) {

			@Override
			protected boolean doApply(Object actualPropertyValue) {
				// A ClassCastException from the comparison makes this test false instead of
				// propagating.
				try {
					return ObjectComparator.INSTANCE.compare(actualPropertyValue,
							this.rightOperand) > 0;
				} catch (ClassCastException ex) {
					return false;
				}
			}

			@Override
			public String toString() {
				return "greaterThan(" + this.rightOperand + ")";
			}

		};
	}

	/**
	 * Makes a <code>'greater than equal'</code> predicate
	 * 
	 * @param propertyName
	 * @param rightOperand
	 * @return new predicate
	 */
	public static <T> Predicate<T> greaterThanEqual(String propertyName, Object rightOperand) {

		return new ComparatorBeanWrapperPredicate<T>(propertyName, rightOperand) {

			@Override
			protected boolean doApply(Object actualPropertyValue) {
				return ObjectComparator.INSTANCE.compare(actualPropertyValue, this.rightOperand) >= 0;
			}

			@Override
			public String toString() {
				return "greaterThanEqual(" + this.rightOperand + ")";
			}

		};
	}

	/**
	 * Makes a <code>'less than'</code> predicate
	 * 
	 * @param propertyName
	 * @param rightOperand
	 * @return new predicate
	 */
	public static <T> Predicate<T> lessThan(String propertyName, Object rightOperand) {

		return new ComparatorBeanWrapperPredicate<T>(propertyName, rightOperand) {

			@Override
			protected boolean doApply(Object actualPropertyValue) {
				return ObjectComparator.INSTANCE.compare(actualPropertyValue, this.rightOperand) < 0;
			}

			@Override
			public String toString() {
				return "lessThan(" + this.rightOperand + ")";
			}

		};
	}

	/**
	 * Makes a <code>'less than equal'</code> predicate
	 * 
	 * @param propertyName
	 * @param rightOperand
	 * @return new predicate
	 */
	public static <T> Predicate<T> lessThanEqual(String propertyName, Object rightOperand) {

		return new ComparatorBeanWrapperPredicate<T>(propertyName, rightOperand) {

			@Override
			protected boolean doApply(Object actualPropertyValue) {
				return ObjectComparator.INSTANCE.compare(actualPropertyValue, this.rightOperand) <= 0;
			}

			@Override
			public String toString() {
				return "lessThanEqual(" + this.rightOperand + ")";
			}

		};

	}

	public static <T> Predicate<T> in(String propertyName, Collection rightOperand) {
		return new InBeanPredicate<>(propertyName, rightOperand);
	}

	public static <T> Predicate<T> notIn(String propertyName, Collection rightOperand) {
		return Predicates.not(in(propertyName, rightOperand));
	}

	public static <T> Predicate<T> like(String propertyName, Object rightOperand) {
		return new LikeBeanPredicate<>(propertyName, rightOperand);
	}

	public static <T> Predicate<T> notLike(String propertyName, Object rightOperand) {
		return Predicates.not(like(propertyName, rightOperand));
	}

	public static <T> Predicate<T> regexp(String propertyName, Object rightOperand) {
		return new ContainsPatternBeanPredicate<>(propertyName, rightOperand);
	}

	public static <T> Predicate<T> between(String propertyName, Collection collection) {
		return new BetweenBeanPredicate<T>(propertyName, collection);
	}
	
	public static <T> Predicate<T> exists(String propertyName, Object rightOperand) {
		return new ExistsBeanPredicate<>(propertyName, rightOperand);
	}

	private static abstract class BeanPredicate<T> implements Predicate<T> {
		private final String propertyName;
		protected final Object rightOperand;

		protected BeanPredicate(String propertyName, Object rightOperand) {
			// The property name is required. The operand may be null and is kept as given, after
			// any unwrapping by a subclass constructor.
			this.propertyName = Preconditions.checkNotNull(propertyName);
			this.rightOperand = rightOperand;
		}

		@Override
		public boolean apply(T input) {
			// Any failure to read the property, such as an unknown name, makes the test false, so
			// doApply only sees values that were read, null included.
			BeanWrapper bean = PropertyAccessorFactory.forBeanPropertyAccess(input);
			try {
				Object propertyValue = bean.getPropertyValue(propertyName);

				return doApply(propertyValue);
			} catch (InvalidPropertyException | PropertyAccessException e) {
				return false;
			}
		}

		abstract protected boolean doApply(Object actualPropertyValue);
	}

	private static class EqualsBeanWrapperPredicate<T> extends BeanPredicate<T> {
		public EqualsBeanWrapperPredicate(String propertyName, Object rightOperand) {
			super(propertyName, rightOperand);
		}

		@Override
		protected boolean doApply(Object actualPropertyValue) {
			// A collection-valued property, such as a set, is compared whole against the operand.
			// Any other value is compared with the single element of the operand, which must then
			// be a one-element collection: operand [5] matches property 5.
			if (actualPropertyValue instanceof Collection) {// for sets

				return Objects.equals(actualPropertyValue, rightOperand);
			}
			return Objects.equals(actualPropertyValue,
					Iterables.getOnlyElement((Collection) rightOperand));
		}

		@Override
		public String toString() {
			return "equalTo(" + rightOperand + ")";
		}

	}

	private static abstract class ComparatorBeanWrapperPredicate<T> extends BeanPredicate<T> {
		public ComparatorBeanWrapperPredicate(String propertyName, Object rightOperand) {
			// A one-element collection operand such as [10] is stored as 10. An empty or larger
			// collection makes getOnlyElement throw when the predicate is built.
			super(propertyName, rightOperand instanceof Collection
					? Iterables.getOnlyElement((Iterable) rightOperand) : rightOperand);
		}
	}

	private static class BetweenBeanPredicate<T> extends BeanPredicate<T> {
		private final Object first;
		private final Object second;

		public BetweenBeanPredicate(String propertyName, Collection rightOperand) {
			super(propertyName, rightOperand);
			// The bounds are the first two elements in iteration order. Fewer than two throws
			// IndexOutOfBoundsException here, and further elements are ignored.
			this.first = Iterables.get(rightOperand, 0);
			this.second = Iterables.get(rightOperand, 1);
		}

		@Override
		protected boolean doApply(Object actual) {

			Comparator<Object> comparator = ObjectComparator.INSTANCE;
			// Both bounds are inclusive: with bounds 1 and 5, values 1, 3 and 5 pass and 6 fails.
			return comparator.compare(actual, first) >= 0
					&& comparator.compare(actual, second) <= 0;
		}

		@Override
		public String toString() {
			return "isBetween(" + first + ", " + second + ")";
		}
	}

	private static class ContainsPatternBeanPredicate<T> extends ComparatorBeanWrapperPredicate<T> {
		private final Pattern pattern;

		public ContainsPatternBeanPredicate(String propertyName, Object rightOperand) {
			super(propertyName, rightOperand);
			// The pattern is compiled once, at construction, so a bad expression fails when the
			// predicate is built, not when it is applied.
			this.pattern = Pattern.compile(this.rightOperand + "");
		}

		@Override
		protected boolean doApply(Object actualPropertyValue) {
			// find looks for a match anywhere in the text, so pattern ab accepts xaby; a null
			// property is matched as the text null.
			return pattern.matcher(actualPropertyValue + "").find();
		}

		@Override
		public String toString() {
			return "containsPattern(" + pattern.pattern() + ")";
		}
	}

	private static class InBeanPredicate<T> extends BeanPredicate<T> {
		public InBeanPredicate(String propertyName, Collection rightOperand) {
			super(propertyName, rightOperand);
		}

		@Override
		protected boolean doApply(Object actualPropertyValue) {
			// Membership is decided by the operand collection's own contains method, called with
			// the raw property value.
			return Collection.class.cast(rightOperand).contains(actualPropertyValue);
		}

		@Override
		public String toString() {
			return "in(" + rightOperand + ")";
		}
	}

	private static class LikeBeanPredicate<T> extends ComparatorBeanWrapperPredicate<T> {
		public LikeBeanPredicate(String propertyName, Object rightOperand) {
			super(propertyName, rightOperand);
		}

		@Override
		protected boolean doApply(Object actualPropertyValue) {
			// Matching is plain substring containment on the string forms, with no wildcard
			// characters. Property alphabet with operand pha passes, and a null property reads as
			// the text null.
			final String actual = actualPropertyValue + "";
			final String obj = rightOperand + "";
			return actual.contains(obj);
		}

		@Override
		public String toString() {
			return "like(" + rightOperand + ")";
		}
	}
	
	private static class ExistsBeanPredicate<T> extends ComparatorBeanWrapperPredicate<T> {

		public ExistsBeanPredicate(String propertyName, Object rightOperand) {
			super(propertyName, rightOperand);
		}

		@Override
		protected boolean doApply(Object actualPropertyValue) {
			// The operand is read as boolean text, where only true in any letter case counts as
			// true. Operand true passes beans whose property is non-null; any other operand, such
			// as false, passes beans whose property is null.
			return Boolean.valueOf(String.valueOf(rightOperand)).equals(actualPropertyValue != null);
		}
		
	}
}
