/*
 * String constants for the processor types that compilers declare through CompilerMetadata,
 * visible only inside this package.
 */
package io.toro.cde.core.processor;

interface ProcessorTypes {

  // Plain text indicates process chain bypass
  public static final String TEXT_PLAIN = "plain";

  public static final String TEXT_HTML = "html";

  public static final String TEXT_CSS = "css";

  public static final String TEXT_JAVASCRIPT = "javascript";

  public static final String TEXT_MARKDOWN = "markdown";

  public static final String TEXT_SCRIPT = "script";

}
