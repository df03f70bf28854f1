/*
 * Describes one processor by its language, editor mode, file extension and option types, built
 * through a Lombok builder and changed only through private setters. Language and ext are checked
 * for null. In JSON, optionTypes appear as widgetOptions, and type is transient, so Java
 * serialization drops it.
 */
package io.toro.cde.core.processor;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.LinkedHashSet;
import java.util.Set;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.Setter;
import lombok.Singular;
import lombok.ToString;

@Builder(toBuilder = true, builderClassName = "Builder")
@Getter
@Setter(AccessLevel.PRIVATE)
@EqualsAndHashCode
@ToString
@NoArgsConstructor(access = AccessLevel.PACKAGE)
@AllArgsConstructor(access = AccessLevel.PACKAGE)
// AKA standard front-end 'htmlmixed', 'javascript', 'xml', 'text/plain'
public class Processor implements Serializable {
  private static final long serialVersionUID = 8270795399156527150L;
  @NonNull
  private String language;
  private String mode;
  @NonNull
  private String ext;
  @JsonProperty("widgetOptions")
  @Singular
  private Set<String> optionTypes = new LinkedHashSet<String>();
  private transient String type;
}
