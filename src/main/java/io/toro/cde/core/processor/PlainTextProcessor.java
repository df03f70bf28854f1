/*
 * Processor for plain text with no language: it reports an empty language set, returns content
 * unchanged and is listed first, at order 0.
 */
package io.toro.cde.core.processor;

import com.google.common.collect.ImmutableSet;

import io.toro.cde.annotation.CompilerMetadata;

import java.util.Collection;

@CompilerMetadata(language = "None", type = ProcessorTypes.TEXT_PLAIN, order = 0, mode = "text", ext = "txt")
public class PlainTextProcessor extends PassthroughCompiler {

  @Override
  public Collection<String> getSupportedLanguages() {
    return ImmutableSet.of();
  }
}
