/*
 * Repository for Preference entities keyed by their String id.
 */
package io.toro.cde.core.preference;

import io.toro.cde.core.common.FilterableCrudRepository;

public interface PreferenceRepository extends FilterableCrudRepository<Preference, String> {
	
}
