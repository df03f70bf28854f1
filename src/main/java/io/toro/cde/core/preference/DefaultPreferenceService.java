/*
 * Preference service that passes finds, saves and deletes straight to its repository. It keeps the
 * same rules as the model services: an id is assigned only when missing, and a delete reports
 * whether the id was stored.
 */
package io.toro.cde.core.preference;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import io.toro.cde.core.common.Filter;

import java.util.Collection;

/**
 * Preference service over a preference repository.
 */
public class DefaultPreferenceService implements PreferenceService {

	private final PreferenceRepository repository;

	public DefaultPreferenceService(PreferenceRepository repository) {
		this.repository = Preconditions.checkNotNull(repository, "Repository can't be null");
	}

	@Override
	public Collection<Preference> findPreferences() {
		return ImmutableList.copyOf(repository.findAll());
	}

	@Override
	public Collection<Preference> findPreferences(Filter filter) {
		return ImmutableList.copyOf(repository.findAll(filter));
	}

	@Override
	public Preference findPreferenceByUserId(String userId) {
		// Matches on the userId property and returns the first preference found, or whatever the
		// repository gives when none matches.
		return repository.findFirst("userId", userId);
	}

	@Override
	public Preference findPreferenceById(String id) {
		return repository.findOne(id);
	}

	/**
	 * A preference without an id gets one before it is stored.
	 */
	@Override
	public Preference savePreference(Preference preference) {
		if (preference.getId() == null) {
			preference.prePersist();
		}
		return repository.save(preference);
	}

	@Override
	public boolean deletePreferenceById(String id) {
		// Existence is checked before the delete, so the result tells whether anything was
		// removed.
		final boolean found = repository.exists(id);
		repository.delete(id);
		return found;
	}
}
