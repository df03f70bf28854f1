/*
 * Runs Groovy source as a script and returns the text it printed, a newline, and the script's
 * result as one string. Each call takes its internal options out of the map: the compiler
 * configuration, the parent class loader and the script name. The options left over become script
 * variables, and a GroovyShell evaluates the script while a SystemIO routes System out/err text
 * tagged with its console id into a per-call buffer. The out/err interceptors are static and
 * shared by all instances. The first capture to start installs them and the last one to close
 * stops them, both under the CAPTURES lock.
 */
package io.toro.cde.core.processor;

import com.google.common.base.Throwables;
import com.google.common.collect.ImmutableSet;

import groovy.io.GroovyPrintStream;
import groovy.lang.Binding;
import groovy.lang.Closure;
import groovy.lang.GroovyShell;
import groovy.ui.SystemOutputInterceptor;

import io.toro.cde.annotation.CompilerMetadata;
import io.toro.cde.core.common.util.StackTraces;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Supplier;

import lombok.extern.slf4j.Slf4j;

import org.codehaus.groovy.control.CompilerConfiguration;

@Slf4j
@CompilerMetadata(
    language = "Groovy", type = ProcessorTypes.TEXT_SCRIPT,
    order = 5000, ext = "groovy")
public class GroovyCompiler implements Compiler {
  /**
   * Option key for a CompilerConfiguration that replaces the instance default for one call; a
   * matching value is removed before the options become script variables.
   */
  public static final String KEY_COMPILER_CONFIG =
      Options.internalKey("compilerConfiguration");

  /**
   * Option key for the parent ClassLoader of the GroovyShell; without it the loader of this class
   * is used.
   */
  public static final String KEY_CLASSLOADER =
      Options.internalKey("parentClassloader");

  public static final String SUPPORTED_LANGUAGE = "groovy";

  /**
   * The captures of the compiles running now, by console id. They share one interceptor pair,
   * which the first of them puts in System out/err and the last one takes out again.
   */
  private static final Map<Integer, Closure> CAPTURES = new ConcurrentHashMap<>();
  /**
   * Each SystemIO takes the next value, so captures running at the same time have distinct keys in
   * CAPTURES.
   */
  private static final AtomicInteger CONSOLE_IDS = new AtomicInteger();
  /**
   * Shared by every instance; they are assigned, started and stopped only while holding the
   * CAPTURES lock, and they are active only while at least one capture is registered.
   */
  private static SystemOutputInterceptor systemOutputInterceptor;
  private static SystemOutputInterceptor systemErrInterceptor;

  /**
   * Numbers the generated script names per instance, so calls give Script1.groovy, Script2.groovy
   * and so on.
   */
  private final AtomicLong compileCounter;
  private CompilerConfiguration compilerConfiguration;
  /**
   * Returned to the interceptor by PrintStreamClosure: true lets captured text also reach the real
   * System out/err, while false keeps it only in the compile buffer.
   */
  private boolean printToSystemIo = true;

  public GroovyCompiler() {
    // Starts from a copy of the Groovy defaults with debug on, and is used by any call whose
    // options hold no KEY_COMPILER_CONFIG of the right type.
    compilerConfiguration = new CompilerConfiguration(CompilerConfiguration.DEFAULT);
    compilerConfiguration.setDebug(true);
    compileCounter = new AtomicLong(0L);
  }

  @Override
  public String compile(String content) throws CompilationException {
    // A fresh mutable map is needed because the options overload removes the internal keys it
    // consumes.
    return compile(content, new ConcurrentHashMap<>());
  }

  @Override
  public String compile(String content, Map<String, Object> options) throws CompilationException {
    Object shellOutput;
    // These three lookups remove each key they use, so they must run before buildContext for
    // options to hold only script variables.
    final CompilerConfiguration config = getInternalOption(options,
        KEY_COMPILER_CONFIG, CompilerConfiguration.class, compilerConfiguration);

    final ClassLoader parentLoader = getInternalOption(options,
        KEY_CLASSLOADER, ClassLoader.class, getClass().getClassLoader());

    // Uses the object-name option when it is a String; otherwise it builds a name from the
    // counter, for example Script3.groovy for the third generated name.
    final String scriptName = getInternalOption(options,
        ContextCustomizer.KEY_OBJECT_NAME, String.class,
        (Supplier<String>) () -> "Script" + compileCounter.incrementAndGet() + ".groovy");

    final OutputStream stream = new ByteArrayOutputStream(1024);
    final SystemIO systemIo = new SystemIO(stream);
    try {
      // Capture begins before the shell is built, so anything printed while building or evaluating
      // the script lands in stream.
      systemIo.startCapture();

      // LATER: clean up compiler context
      final Binding binding = buildContext(options);
      GroovyShell shell = new GroovyShell(parentLoader, binding, config);
      shellOutput = shell.evaluate(content, scriptName);
      return buildResponse(stream, shellOutput);
    } catch (Throwable ex) {
      // Any failure, including compile errors and Errors, is written as a sanitized stack trace
      // into the same buffer, so the caller gets it as console text instead of an exception.
      handleUnknownException(systemIo.getPrintStream(), ex);
    } finally {
      try {
        // Runs on every path so this call is unregistered; skipping it would leave its closure in
        // CAPTURES and the shared interceptors installed.
        systemIo.close();
      } catch (IOException ex) {
        log.warn("Unable to close System out/err interceptor", ex);
      }
    }
    // Reached only after a failure, so the result part is empty: the output is the printed text
    // and the trace followed by one newline.
    return buildResponse(stream, null);
  }

  @Override
  public void compile(String content, Map<String, Object> options, Writer out) throws CompilationException {
    // LATER: custom compile impl
    try {
      // The string is produced before anything is written, so a script failure reaches out as
      // text, and only the writer's IOException is rethrown unchecked.
      out.write(compile(content, options));
    } catch (IOException ex) {
      throw Throwables.propagate(ex);
    }
  }

  @Override
  public Collection<String> getSupportedLanguages() {
    return ImmutableSet.of(SUPPORTED_LANGUAGE);
  }

  public void setPrintToSystemIo(boolean printToSystemIo) {
    this.printToSystemIo = printToSystemIo;
  }

  public void setCompilerConfiguration(CompilerConfiguration compilerConfiguration) {
    this.compilerConfiguration = compilerConfiguration;
  }

  protected void handleUnknownException(PrintStream printStream, Throwable ex) {
    StackTraces.sanitize(ex).printStackTrace(printStream);
  }

  /**
   * Forwards to the Throwable version so that a subclass overriding that one covers both.
   */
  protected void handleUnknownException(PrintStream printStream, Exception ex) {
    handleUnknownException(printStream, (Throwable) ex);
  }

  protected Binding buildContext(Map<String, Object> options) {
    // The binding gets a copy, so variables the script assigns do not write back into the caller's
    // options map.
    return new Binding(new LinkedHashMap<>(options));
  }

  protected String buildResponse(OutputStream stream, Object shellOutput) {
    // A script that does println "hi" and returns 3 gives "hi\n\n3"; a null result leaves the
    // console text plus one newline.
    String console = stream.toString();
    return String.format("%s\n%s", console, shellOutput == null ? "" : shellOutput);
  }

  /**
   * A missing or null value gives the default. A value of the wrong type also gives the default
   * and stays in options, so it later becomes a script variable. A matching value is cast, removed
   * from options and returned.
   */
  protected <T> T getInternalOption(Map<String, Object> options, String key, Class<T> clazz, Supplier<T> defaultValue) {
    Object value = options.get(key);
    if (value == null) {
      return defaultValue.get();
    }

    T option = defaultValue.get();
    if (clazz.isAssignableFrom(value.getClass())) {
      option = clazz.cast(value);
      log.debug("Using found '{}' from options", key);
      options.remove(key);
    }

    return option;
  }

  protected <T> T getInternalOption(Map<String, Object> options, String key, Class<T> clazz, T defaultValue) {
    // Wraps a ready value as a supplier so both forms share one lookup.
    return getInternalOption(options, key, clazz, (Supplier<T>) () -> defaultValue);
  }


  /** Solely responsible for intercepting system out/err into internal print stream */
  class SystemIO implements Closeable {
    /**
     * Key of this capture in CAPTURES and the id that DispatchClosure receives as its first
     * argument for text written under it.
     */
    private final int consoleId = CONSOLE_IDS.incrementAndGet();
    private final PrintStreamClosure closure;
    private final GroovyPrintStream printStream;

    void startCapture() {
      synchronized (CAPTURES) {
        // An empty map means no interceptors are active, so new out and err interceptors are made
        // around one shared DispatchClosure; the false argument makes the second one intercept
        // err.
        if (CAPTURES.isEmpty()) {
          final DispatchClosure dispatch = new DispatchClosure();
          systemOutputInterceptor = new SystemOutputInterceptor(dispatch);
          systemErrInterceptor = new SystemOutputInterceptor(dispatch, false);
          systemOutputInterceptor.start();
          systemErrInterceptor.start();
        }
        CAPTURES.put(consoleId, closure);
        // Threads started by the script inherit the id, so their output is captured too.
        systemOutputInterceptor.setConsoleId(consoleId);
      }
    }

    SystemIO(OutputStream outputStream) {
      printStream = new GroovyPrintStream(outputStream);
      // Text that reaches the closure is written through this GroovyPrintStream into the per-call
      // buffer.
      closure = new PrintStreamClosure(printStream);
    }

    PrintStream getPrintStream() {
      return printStream;
    }

    @Override
    public void close() throws IOException {
      synchronized (CAPTURES) {
        // Removal and the possible stop share the lock with startCapture, so a concurrent start
        // cannot register with interceptors that are being stopped.
        systemOutputInterceptor.removeConsoleId();
        CAPTURES.remove(consoleId);
        if (CAPTURES.isEmpty()) {
          // Stopped only when the last capture leaves, which puts the original System err and out
          // back.
          systemErrInterceptor.stop();
          systemOutputInterceptor.stop();
        }
      }
    }
  }

  /** Hands a text to the capture of the console id it was written under, or else passes it on. */
  static class DispatchClosure extends Closure {
    private static final long serialVersionUID = 3504137912416532466L;

    DispatchClosure() {
      super(null);
    }

    @Override
    public Object call(Object... args) {
      // args[0] is the console id. Text whose id has no registered capture gets true, which lets
      // the interceptor pass it on to the original stream.
      final Closure capture = CAPTURES.get((Integer) args[0]);
      return capture == null ? true : capture.call(args);
    }
  }

  /**
   * Receives intercepted text for one compile and writes it into that compile's buffer; its return
   * value tells the interceptor whether to print the text to the real stream as well.
   */
  class PrintStreamClosure extends Closure {
    private static final long serialVersionUID = -934573301605604273L;
    private final PrintStream printStream;

    PrintStreamClosure(PrintStream printStream) {
      super(null);
      this.printStream = printStream;
    }

    @SuppressWarnings("unused")
    public Object call(Object arguments) {
      // A single argument carries no console id, so nothing is captured, and the text still goes
      // through when printToSystemIo is true.
      log.warn("Unable to delegate arg '{}' to PrintStream", arguments);
      return printToSystemIo;
    }

    @SuppressWarnings("unused")
    public Object call(Object... args) {
      // Two arguments are the console id and the text; only the text is written, as UTF-8 bytes,
      // and write failures are dropped.
      if (args.length == 2) {
        String text = (String) args[1];
        try {
          printStream.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
        }
      } else {
        log.warn("Unable to delegate arg '{}' to PrintStream", args);
      }
      return printToSystemIo;
    }

    @Override
    public Object clone() {
      return super.clone();
    }
  }

}
