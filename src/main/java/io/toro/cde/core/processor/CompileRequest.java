/*
 * Serializable input for one compile: the source text, its language name and a map of compiler
 * options. Instances come from the Lombok builder, and toBuilder copies them.
 */
package io.toro.cde.core.processor;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableMap;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.Singular;
import lombok.ToString;

@Getter
@EqualsAndHashCode
@ToString
@lombok.Builder(builderClassName = "Builder", toBuilder=true)
@AllArgsConstructor(access=AccessLevel.PACKAGE)
@NoArgsConstructor(access=AccessLevel.PACKAGE)
@Setter(AccessLevel.PRIVATE)
public class CompileRequest implements Serializable {
	private static final long serialVersionUID = 4811795335335214144L;

	private String content;
	private String language;

	@Singular
	private Map<String, Object> options = new LinkedHashMap<String, Object>();

	/**
	 * This setter is public while the others are private. With null, the stored map is an
	 * immutable empty one, so code that adds keys must copy it first, as CompilerManager's Task
	 * does.
	 */
	public void setOptions(Map<String, Object> options) {
		// Falls back to an empty map when null
		this.options =MoreObjects.firstNonNull(options, ImmutableMap.of());
	}
}
