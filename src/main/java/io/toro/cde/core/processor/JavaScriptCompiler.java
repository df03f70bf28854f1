package io.toro.cde.core.processor;

import com.google.common.collect.ImmutableSet;

import io.toro.cde.annotation.CompilerMetadata;

import java.util.Collection;

@CompilerMetadata(
    language = "JavaScript", type = ProcessorTypes.TEXT_JAVASCRIPT,
    mode = "javascript", order = 3000, ext = "js")
public class JavaScriptCompiler extends PassthroughCompiler {

  static final String SUPPORTED_LANGUAGE = "javascript";

  @Override
  public Collection<String> getSupportedLanguages() {
    // FIXME: what are we capturing here? filter by mode/ext and abandon this method?
    return ImmutableSet.of(SUPPORTED_LANGUAGE);
  }
}
