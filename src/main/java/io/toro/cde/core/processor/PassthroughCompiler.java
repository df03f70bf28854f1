/*
 * Base for compilers that return their content unchanged and ignore options, so subclasses only
 * supply their languages. The Writer overload writes the content and rethrows an IOException
 * unchecked.
 */
package io.toro.cde.core.processor;

import com.google.common.base.Throwables;
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.io.Writer;
import java.util.Map;

/** No-op compiler */
public abstract class PassthroughCompiler implements Compiler {

  @Override
  public String compile(String content) {
    // An empty immutable map is enough because options are never read.
    return compile(content, ImmutableMap.of());
  }

  @Override
  public String compile(String content, Map<String, Object> options) {
    return content;
  }

  @Override
  public void compile(String content, Map<String, Object> options, Writer out) throws CompilationException {
    try {
      out.write(compile(content, options));
    } catch (IOException ex) {
      throw Throwables.propagate(ex);
    }
  }
}
