/*
 * Compiler for HTML content, listed under the html processor type at order 1000; it returns its
 * content unchanged, as PassthroughCompiler does, and reports "html" as its language.
 */
package io.toro.cde.core.processor;

import com.google.common.collect.ImmutableSet;

import io.toro.cde.annotation.CompilerMetadata;

import java.util.Collection;

/** TODO: revisit compile v. boot concerns ~ { HtmlCompiler, PassthroughCompiler, PlainTextProcessor } */
@CompilerMetadata(
    language = "HTML", type = ProcessorTypes.TEXT_HTML,
    order = 1000, ext = "html")
public class HtmlCompiler extends PassthroughCompiler {

  static final String SUPPORTED_LANGUAGE = "html";

  @Override
  public Collection<String> getSupportedLanguages() {
    return ImmutableSet.of(SUPPORTED_LANGUAGE);
  }
}
