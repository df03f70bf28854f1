package io.toro.cde.core.processor;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

/**
 * Namespacing std options to private 'internal' keys
 */
public final class Options {
  static final String INTERNAL_KEY_PREFIX = "__";

  /** @return key as internal/hidden key */
  public static String internalKey(String key) {
    Preconditions.checkArgument((!Strings.isNullOrEmpty(key)), "Key can't be empty");
    return INTERNAL_KEY_PREFIX + key;
  }
}
