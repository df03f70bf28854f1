package io.toro.cde.core.preference;

import io.toro.cde.core.common.BaseInMemoryRepository;

/**
 * Keeps preferences in memory under their ids.
 */
public class InMemoryPreferenceRepository extends BaseInMemoryRepository<Preference, String> implements PreferenceRepository {

	@Override
	protected String getId(Preference entity) {
		return entity.getId();
	}
}
