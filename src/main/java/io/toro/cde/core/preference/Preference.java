/*
 * JPA entity holding one user's preferences: a required user id plus a free-form key/value map
 * stored in a single LOB column through a JSON converter. Jackson flattens that map into top-level
 * JSON properties through the any-getter and any-setter, so the map's keys appear beside userId
 * rather than under an "entries" property. The id is set by IdGenerator when the entity is
 * persisted.
 */
package io.toro.cde.core.preference;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;

import io.toro.cde.core.common.IdGenerator;
import io.toro.cde.core.common.ObjectJsonAttributeConverter;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.PrePersist;
import javax.persistence.Table;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.Singular;
import lombok.ToString;

@Table(name = Preference.TABLE_NAME)
@Entity(name = "CdePreference")
@Getter
@EqualsAndHashCode
@lombok.Builder(builderClassName = "Builder")
@NoArgsConstructor(access = AccessLevel.PACKAGE)
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@Setter(AccessLevel.PROTECTED)
@ToString
public class Preference implements Serializable {
	private static final long serialVersionUID = 907763656992785771L;
	static final String TABLE_NAME = "preferences";

	@Id
	@Setter
	private String id;

	@Column(length = 255, nullable = false)
	private String userId;

	/**
	 * Hidden from Jackson because getAny and setAny already expose its keys as top-level
	 * properties. The converter stores the whole map as one value of at most 10240 characters.
	 */
	@Lob
	@JsonIgnore
	@Convert(converter = ObjectJsonAttributeConverter.class)
	@Column(length = 10240)
	@Singular
	private Map<String, Object> entries = new LinkedHashMap<String, Object>();

	/**
	 * Leaves the entries map as an empty LinkedHashMap and the id null until prePersist runs.
	 */
	public Preference(String userId) {
		this.userId = userId;
	}

	/**
	 * Any JSON property without a matching field lands here, replacing an earlier value for the
	 * same key. The builder leaves an unmodifiable map, which is first copied.
	 */
	@JsonAnySetter
	public void setAny(String name, Object value) {
		if (!(entries instanceof LinkedHashMap)) {
			entries = new LinkedHashMap<String, Object>(entries);
		}
		entries.put(name, value);
	}

	/**
	 * Returns the live map, so changes a caller makes to it change this entity and its equals and
	 * hashCode.
	 */
	@JsonAnyGetter
	public Map<String, Object> getAny() {
		return entries;
	}
	
	/**
	 * Assigns a fresh id on every persist event, replacing any id set earlier through the public
	 * setter.
	 */
	@PrePersist
	void prePersist() {
		this.id = IdGenerator.generateId();
	}
	
}
