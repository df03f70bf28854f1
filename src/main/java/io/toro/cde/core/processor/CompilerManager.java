/*
 * Routes a CompileRequest to the compilers that list its language and runs the work on a pooled
 * thread under a timeout. compile submits a Task, which picks compilers through
 * findSupportingCompilers, copies the options and adds the internal language key. It then tries
 * the compilers in list order, wrapping every attempt in the customizer's buildContext and
 * destroyContext. The first success ends the attempts, and a failure moves on to the next compiler
 * unless tryOtherCompilers is off. The setters change plain fields that Task reads on the pool
 * thread.
 */
package io.toro.cde.core.processor;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.base.Throwables;
import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.ThreadFactoryBuilder;

import io.toro.cde.annotation.CompilerMetadata;

import java.io.StringWriter;
import java.io.Writer;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CompilerManager {
    private static final Logger LOG = LoggerFactory.getLogger(CompilerManager.class);
    
    /**
     * Cached pool that grows with the number of concurrent compile calls; its threads are named
     * like "CompilerManager-pool-0".
     */
    private final ExecutorService executorService;
    /**
     * Union of the languages the listed compilers report. It excludes the default compiler, so
     * supportsLanguage can return false for a language the default compiler would still handle.
     */
    private final Set<String> supportedLanguages;
    private final List<Compiler> compilers;
    /**
     * Used only when no listed compiler supports the language, and appended last by getCompilers.
     */
    private Compiler defaultCompiler;
    /**
     * Always wrapped in LanguageAwareContextCustomizer, both here and in setContextCustomizer.
     */
    private ContextCustomizer contextCustomizer;
    /**
     * Applies to each compile call separately, with a default of 180 seconds.
     */
    private long timeoutInSeconds = 180;
    /**
     * When true, a CompilationException moves on to the next compiler. When false, it is thrown at
     * once.
     */
    private boolean tryOtherCompilers = true;

    public CompilerManager(List<Compiler> compilers) {
        // Copies the list, so later changes to the caller's list do not affect which compilers are
        // tried.
        this.compilers = ImmutableList.copyOf(compilers);
        // Built once here. supportsLanguage and findSupportingCompilers both lowercase the input.
        this.supportedLanguages = new HashSet<String>(compilers.size());
        for(Compiler compiler : compilers) {
            this.supportedLanguages.addAll(compiler.getSupportedLanguages());
        }
        contextCustomizer = new EmptyContextCustomizer();
        contextCustomizer = new LanguageAwareContextCustomizer(contextCustomizer);
        executorService = Executors.newCachedThreadPool(new ThreadFactoryBuilder()
                .setNameFormat(getClass().getSimpleName() + "-pool-%d").build());
    }
    
    /**
     * Null or empty content returns "" without submitting a Task, so even an unsupported language
     * raises no error in that case. The StringWriter starts with the content length as its
     * capacity.
     */
    public String compile(CompileRequest request) throws CompilationException {
        if(Strings.isNullOrEmpty(request.getContent()))
            return "";
        StringWriter out = new StringWriter(request.getContent().length());
        compile(request, out);
        return out.toString();
    }
    
    /**
     * Writes nothing for null or empty content, which mirrors the String variant.
     */
    public void compile(CompileRequest request, Writer out) throws CompilationException {
        if(Strings.isNullOrEmpty(request.getContent()))
            return;
        Future<Void> future = executorService.submit(new Task(request, out));
        try {
            // Blocks the caller until the task ends or the timeout expires; a task that runs
            // longer is interrupted.
            future.get(timeoutInSeconds, TimeUnit.SECONDS);
        } catch(TimeoutException ex) {
            // Interrupts the worker. Anything the compiler already wrote to out stays there.
            future.cancel(true);
            throw new CompilationException("Execution exceeded " + timeoutInSeconds + " seconds.");
        } catch(InterruptedException ex) {
            // Restores the interrupt flag before rethrowing as an unchecked exception.
            Thread.currentThread().interrupt();
            throw Throwables.propagate(ex);
        } catch(Exception ex) {
            // Unwraps the task's failure. A CompilationException is rethrown as itself, while
            // others, such as the UnsupportedOperationException for an unknown language, propagate
            // unchecked.
            if(ex.getCause() instanceof CompilationException) {
                throw (CompilationException) ex.getCause();
            } else {
                throw Throwables.propagate(ex.getCause());
            }
        }
    }
    
    /**
     * Lowercases the query but not the stored names, so a compiler that reports "CSS" is never
     * matched.
     */
    public boolean supportsLanguage(String lang) {
        if(Strings.isNullOrEmpty(lang))
            return false;
        return supportedLanguages.contains(lang.toLowerCase());
    }
    
    public void setTimeoutInSeconds(long timeoutInSeconds) {
        // Rejects zero and negative values with IllegalStateException.
        Preconditions.checkState(timeoutInSeconds > 0, 
                "Timeout must be atleast 1 second");
        this.timeoutInSeconds = timeoutInSeconds;
    }
    
    public void setTryOtherCompilers(boolean tryOtherCompilers) {
        this.tryOtherCompilers = tryOtherCompilers;
    }
    
    public void setDefaultCompiler(Compiler defaultCompiler) {
        this.defaultCompiler = defaultCompiler;
    }
    
    public void setContextCustomizer(ContextCustomizer contextCustomizer) {
        this.contextCustomizer = new LanguageAwareContextCustomizer(contextCustomizer);
    }
    
    /**
     * Returns a new immutable list, with the default compiler, when set, placed last.
     */
    public List<Compiler> getCompilers() {
        ImmutableList.Builder<Compiler> builder = ImmutableList.<Compiler>builder().addAll(compilers);
        if(defaultCompiler != null)
            builder.add(defaultCompiler);
        return builder.build();
    }
    
    /**
     * Describes each compiler whose class carries {@link CompilerMetadata}, in ascending order.
     */
    public List<Processor> getProcessors() {
        // Compilers without the annotation are skipped. The sort is stable, so compilers with
        // equal order values keep their getCompilers order.
        return getCompilers().stream()
                .map(compiler -> compiler.getClass().getAnnotation(CompilerMetadata.class))
                .filter(Objects::nonNull)
                .sorted(Comparator.comparingInt(CompilerMetadata::order))
                .map(metadata -> Processor.builder()
                        .language(metadata.language())
                        .type(metadata.type())
                        .mode(metadata.mode())
                        .ext(metadata.ext())
                        .optionTypes(Arrays.asList(metadata.optionTypes()))
                        .build())
                .collect(ImmutableList.toImmutableList());
    }
    
    /**
     * Keeps the compilers' list order. The default compiler is added only when nothing matches,
     * and a null or empty language returns an empty list even if a default is set, so Task then
     * throws UnsupportedOperationException.
     */
    protected Collection<Compiler> findSupportingCompilers(String lang) {
        if(Strings.isNullOrEmpty(lang))
            return ImmutableList.of();
        List<Compiler> supportingCompilers = new LinkedList<Compiler>();
        for(Compiler compiler : compilers) {
            if(compiler.getSupportedLanguages().contains(lang.toLowerCase())) {
                supportingCompilers.add(compiler);
            }
        }
        if(supportingCompilers.isEmpty() && defaultCompiler != null) {
            supportingCompilers.add(defaultCompiler);
        }
        return supportingCompilers;
    }
    
    /**
     * Runs on a pool thread and writes straight into the caller's Writer.
     */
    private class Task implements Callable<Void> {
        private final CompileRequest request;
        private final Writer out;
        
        private Task(CompileRequest request, Writer out) {
            this.request = request;
            this.out = out;
        }
        
        @Override
        public Void call() throws Exception {
            Collection<Compiler> supportingCompilers = findSupportingCompilers(request.getLanguage());
            if(supportingCompilers.isEmpty()) {
                throw new UnsupportedOperationException("Language '" + request.getLanguage()
                        + "' is not yet supported");
            }
            
            // Copying keeps the internal key out of the request's map and works even when that map
            // is immutable.
            Map<String, Object> options = new LinkedHashMap<String, Object>(request.getOptions());
            options.put(Options.internalKey("language"), request.getLanguage());
            CompilationException lastEx = null;
            String compiled = null;
            for(Compiler supportingCompiler : supportingCompilers) {
                try {
                    // The same options map carries over to the next attempt, and finally makes
                    // destroyContext run even when the compiler throws.
                    contextCustomizer.buildContext(options);
                    supportingCompiler.compile(request.getContent(), options, out);
                    // The compiler's name serves only as a success marker; the compiled text goes
                    // to out.
                    compiled = supportingCompiler.toString();
                    break;
                } catch(CompilationException ex) {
                    LOG.error("Failed to compile with " + supportingCompiler 
                            + "(" + ex.getDetail() + ")");
                    LOG.trace("Stacktrace:", ex);
                    if(tryOtherCompilers) {
                        lastEx = ex;
                    } else {
                        LOG.debug("tryOtherCompiler flag is off, stopping");
                        throw ex;
                    }
                } finally {
                    contextCustomizer.destroyContext(options);
                }
            }
            // With tryOtherCompilers on and every attempt failing, the last failure is thrown; for
            // two failing compilers, that is the second one's exception. A
            // non-CompilationException ends the loop at once after destroyContext runs.
            if(compiled == null && lastEx != null)
                throw lastEx;
            return null;
        }
        
    }

}
