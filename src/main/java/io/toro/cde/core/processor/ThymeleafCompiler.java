/*
 * Renders content as a Thymeleaf template, with the options as template variables, and turns
 * engine failures into CompilationException. Both string overloads render through the Writer
 * overload into a StringWriter. Each call builds a fresh Context from a copy of the options in the
 * default locale.
 */
package io.toro.cde.core.processor;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import io.toro.cde.annotation.CompilerMetadata;

import java.io.StringWriter;
import java.io.Writer;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.thymeleaf.TemplateEngine;
import org.thymeleaf.context.Context;
import org.thymeleaf.exceptions.TemplateEngineException;
import org.thymeleaf.exceptions.TemplateProcessingException;

@CompilerMetadata(
    language = "Thymeleaf", type = ProcessorTypes.TEXT_HTML,
    order = 1300, ext = "html")
public class ThymeleafCompiler implements Compiler {
  static final String SUPPORTED_LANGUAGE = "thymeleaf";

  /**
   * One engine serves every call on this instance; the no-argument constructor supplies a new
   * TemplateEngine with its default setup.
   */
  private final TemplateEngine templateEngine;

  public ThymeleafCompiler() {
    this(new TemplateEngine());
  }

  public ThymeleafCompiler(TemplateEngine templateEngine) {
    this.templateEngine = templateEngine;
  }

  @Override
  public String compile(String content) throws CompilationException {
    return compile(content, ImmutableMap.of());
  }

  @Override
  public String compile(String content, Map<String, Object> options) throws CompilationException {
    // The template length is only a starting capacity; the buffer grows as needed.
    StringWriter out = new StringWriter(content.length());
    compile(content, options, out);
    return out.toString();
  }

  @Override
  public void compile(String content, Map<String, Object> options, Writer out) throws CompilationException {
    try {
      templateEngine.process(content, buildContext(options), out);
    } catch (TemplateProcessingException ex) {
      // Searches the cause chain for a processing exception that has both a line and a column. If
      // none has both, the original exception is reported, and a missing line or column becomes
      // -1.
      TemplateProcessingException detailedEx = getDetailedThymeleafException(ex);
      TemplateProcessingException reported = Optional.fromNullable(detailedEx).or(ex);
      // TODO: include all vars in detail
      throw new CompilationException(CompilationException.Detail.builder()
          .message(reported.getMessage())
          .line(Optional.fromNullable(reported.getLine()).or(-1))
          .column(Optional.fromNullable(reported.getCol()).or(-1))
          .build(), reported
      );
    } catch (TemplateEngineException ex) {
      // Other engine failures carry only their message, with no position.
      throw new CompilationException(CompilationException.Detail.builder()
          .message(ex.getMessage()).build(), ex);
    }
  }

  @Override
  public Collection<String> getSupportedLanguages() {
    return ImmutableSet.of(SUPPORTED_LANGUAGE);
  }

  // TODO: exclude '__internal' keys
  protected Context buildContext(Map<String, Object> options) {
    // Copied so the Context does not share the caller's map; internal keys are copied too.
    final Map<String, Object> copy = new LinkedHashMap<>(options.size());
    copy.putAll(options);

    return new Context(Locale.getDefault(), copy);
  }

  private TemplateProcessingException getDetailedThymeleafException(Throwable cause) {
    if (cause == null) {
      return null;
    }

    if (cause instanceof TemplateProcessingException) {
      TemplateProcessingException ex = (TemplateProcessingException) cause;
      if (ex.getLine() != null && ex.getCol() != null) {
        return ex;
      }
    }

    return getDetailedThymeleafException(cause.getCause());
  }
}
