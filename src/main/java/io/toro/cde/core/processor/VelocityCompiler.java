/*
 * Renders Velocity template text into output by evaluating it against a context built from the
 * caller's options. Both String overloads funnel into the Writer variant, the one-argument form
 * with an empty option map and the two-argument form through a StringWriter. Every call takes a
 * fresh log tag from a counter shared by all calls on the instance. Velocity's parse,
 * method-invocation and missing-resource exceptions come back as CompilationException, keeping the
 * original as the cause.
 */
package io.toro.cde.core.processor;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import io.toro.cde.annotation.CompilerMetadata;

import java.io.StringWriter;
import java.io.Writer;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.exception.MethodInvocationException;
import org.apache.velocity.exception.ParseErrorException;
import org.apache.velocity.exception.ResourceNotFoundException;

@CompilerMetadata(
        language = "Velocity",
        type = ProcessorTypes.TEXT_HTML,
        ext = "velocity",
        order = 1100
)
public class VelocityCompiler implements Compiler {

    static final String SUPPORTED_LANGUAGE = "velocity";

    /**
     * Incremented once per evaluation and never reset, so log tags stay distinct across calls and
     * threads on one instance.
     */
    private final AtomicLong compileTimes = new AtomicLong(0);

    private final VelocityEngine velocityEngine;

    public VelocityCompiler() {
        // The logging property is set only on the engine this constructor creates, so an engine
        // passed to the other constructor keeps whatever settings the caller gave it.
        this(new VelocityEngine());
        //silence log chute
        velocityEngine.setProperty("runtime.log.logsystem.class",
                "org.apache.velocity.runtime.log.NullLogChute");
    }

    public VelocityCompiler(VelocityEngine velocityEngine) {
        this.velocityEngine = velocityEngine;
    }

    @Override
    public String compile(String content) throws CompilationException {
        return compile(content, ImmutableMap.of());
    }

    @Override
    public String compile(String content, Map<String, Object> options) throws CompilationException {
        // Sized to the template length as a first guess; the buffer still grows if the rendered
        // output is longer.
        StringWriter out = new StringWriter(content.length());
        compile(content, options, out);
        return out.toString();
    }

    @Override
    public void compile(String content, Map<String, Object> options, Writer out) throws CompilationException {
        VelocityContext context = buildContext(options);
        String logTag = generateLogTag();
        try {
            // A false result is turned into an exception whose message includes the whole template
            // text.
            boolean evaluated = velocityEngine.evaluate(context, out, logTag, content);
            if (!evaluated) {
                throw new CompilationException("Encountered unexpected error while trying " +
                        "to evaluate Velocity template from " + content);
            }
        } catch (ParseErrorException pee) {
            // Parse errors carry the template line and column, copied into the detail so the
            // caller can point at the failing spot.
            throw new CompilationException(CompilationException.Detail.builder()
                    .message(pee.getMessage())
                    .line(pee.getLineNumber())
                    .column(pee.getColumnNumber())
                    .build(), pee);
        } catch (MethodInvocationException mie) {
            throw new CompilationException(CompilationException.Detail.builder()
                    .message(mie.getMessage())
                    .line(mie.getLineNumber())
                    .column(mie.getColumnNumber())
                    .build(), mie);
        } catch (ResourceNotFoundException rnfe) {
            // A missing resource has no position in the template, so only the message is kept.
            throw new CompilationException(CompilationException.Detail.builder()
                    .message(rnfe.getMessage())
                    .build(), rnfe);
        }
    }

    @Override
    public Collection<String> getSupportedLanguages() {
        return ImmutableSet.of(SUPPORTED_LANGUAGE);
    }

    protected VelocityContext buildContext(Map<String, Object> options) {
        // Copying into a new map means variables the template sets land in this copy rather than
        // in the caller's map, including the immutable empty map passed by the one-argument
        // overload; null options fail here on size().
        Map<String, Object> context = new LinkedHashMap<>(options.size());
        context.putAll(options);
        return new VelocityContext(context);
    }

    protected String generateLogTag() {
        // For example, the third call on a plain instance yields the tag "VelocityCompiler-3"; a
        // subclass gets its own simple name as the prefix.
        return String.format("%s-%d", getClass().getSimpleName(), compileTimes.incrementAndGet());
    }

}
