/*
 * Wraps another ContextCustomizer and, before delegating, expands language-specific settings into
 * plain context entries. When the internal language key names a language, an entry under that name
 * that is a collection of maps is removed from the context. Each map then adds its name mapped to
 * its value, or to its default when the value is null, and a map with neither adds nothing.
 * destroyContext is passed straight through.
 */
package io.toro.cde.core.processor;

import com.google.common.base.Preconditions;

import java.util.Collection;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

@Slf4j
class LanguageAwareContextCustomizer implements ContextCustomizer {

  private final ContextCustomizer delegate;

  LanguageAwareContextCustomizer(ContextCustomizer delegate) {
    this.delegate = Preconditions.checkNotNull(delegate,
        "ContextCustomizer can't be null");
  }

  @SuppressWarnings("unchecked")
  @Override
  public void buildContext(Map<String, Object> context) {
    // Language-specific entries are maps with 'name', 'value' and 'default' keys

    final String langKey = Options.internalKey("language");
    if(context.containsKey(langKey)) {
      String lang = (String) context.get(langKey);
      // The lookup uses upper case, so the language "groovy" reads the "GROOVY" entry.
      lang = lang.toUpperCase();

      if(context.get(lang) instanceof Collection) {
        Collection<Map<String, Object>> langSpecificContext =
            (Collection<Map<String, Object>>) context.remove(lang);

        // TODO: de-couple modify context assignment from context builds/destroy
        for(Object v : langSpecificContext) {
          Map<String, Object> entry = (Map<String, Object>) v;
          Object value = entry.get("value");
          if(value == null) {
            value = entry.get("default");
          }
          if(value != null) {
            context.put((String) entry.get("name"), value);
          }
        }

        delegate.buildContext(context);
        return;
      }
    }

    delegate.buildContext(context);
  }

  @Override
  public void destroyContext(Map<String, Object> context) {
    delegate.destroyContext(context);
  }
}
