/*
 * Looks up Preference entities by id, by user id, all at once or through a Filter, and saves or
 * deletes them.
 */
package io.toro.cde.core.preference;

import io.toro.cde.core.common.Filter;

import java.util.Collection;

public interface PreferenceService {
	
	public Collection<Preference> findPreferences();

	public Collection<Preference> findPreferences(Filter filter);

	public Preference findPreferenceByUserId(String userId);

	public Preference findPreferenceById(String id);
	
	public Preference savePreference(Preference preference);
	
	public boolean deletePreferenceById(String id); 
}
