/*
 * Compiles a Filter.Condition tree into one java.util.function Predicate over beans. Each relation
 * becomes a BeanPredicates predicate, and each nested condition is compiled recursively.
 * Everything at one level is joined by that level's AND or OR operator.
 */
package io.toro.cde.core.common.base;

import com.google.common.base.Predicates;

import io.toro.cde.core.common.Filter;
import io.toro.cde.core.common.util.BeanPredicates;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;

public class ConditionToPredicateFunction<T extends Object> implements Function<Filter.Condition, Predicate<T>> {

	@Override
	public Predicate<T> apply(Filter.Condition input) {

		// No condition means no filtering, so every element passes.
		if (input == null) {
			return i -> true;
		}

		// The Guava predicate is adapted to the JDK interface through a method reference to its
		// apply.
		return buildCondition(null, input)::apply;
	}

	private com.google.common.base.Predicate<T> buildCondition(
			com.google.common.base.Predicate<T> root, Filter.Condition condition) {
		if (condition == null) {
			return root;
		}

		List<com.google.common.base.Predicate<T>> relationPredicates = new ArrayList<>(
				condition.getRelations().size());

		for (Filter.Condition.Relation relation : condition.getRelations()) {
			relationPredicates.add(BeanPredicates.<T>create(relation));
		}

		for (Filter.Condition subCondition : condition.getConditions()) {
			relationPredicates.add(buildCondition(null, subCondition));
		}

		com.google.common.base.Predicate<T> conditionPredicate;
		// With no relations and no sub-conditions, Guava's and yields an always-true predicate and
		// or yields an always-false one.
		switch (condition.getOperator()) {
			case AND:
				conditionPredicate = Predicates.<T>and(relationPredicates);
				break;
			case OR:
				conditionPredicate = Predicates.<T>or(relationPredicates);
				break;
			default:
				throw new IllegalArgumentException(
						"Unknown operator " + condition.getOperator());
		}

		// A null condition returns the given root unchanged, so this call yields
		// conditionPredicate.
		return buildCondition(conditionPredicate, null);
	}
}
