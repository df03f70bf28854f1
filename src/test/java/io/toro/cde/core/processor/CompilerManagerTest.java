/*
 * Tests the compiler manager, which sends each compile request to a compiler chosen by language.
 * Languages with no compiler go to a default processor. It covers pass-through languages, Velocity
 * and Thymeleaf output with error positions, and Groovy scripts that bind the options and capture
 * what they print. It also covers concurrent scripts, language-specific options, a page exposed to
 * templates, fallback between compilers of one language, timeouts, and the order of the processor
 * list.
 */
package io.toro.cde.core.processor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import io.toro.cde.core.CdeModel;
import io.toro.cde.core.page.Document;
import io.toro.cde.core.page.Page;

import java.io.PrintStream;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CompilerManagerTest {

    private CompilerManager manager;

    /**
     * A new manager is built before each test, because tests change the default compiler, the
     * context customizer, the timeout and the fallback setting.
     */
    @BeforeEach
    void setUp() {
        manager = new CompilerManager(ImmutableList.of(new HtmlCompiler(), new CssCompiler(),
                new JavaScriptCompiler(), new VelocityCompiler(), new ThymeleafCompiler(), new GroovyCompiler()));
        // The default processor handles any language that no listed compiler claims.
        manager.setDefaultCompiler(new PlainTextProcessor());
    }

    private String compile(String language, String content, Map<String, Object> options)
            throws CompilationException {
        return manager.compile(CompileRequest.builder().language(language).content(content).options(options).build());
    }

    @Test
    void compilesByLanguage() throws Exception {
        assertEquals("<p>x</p>", compile("HTML", "<p>x</p>", ImmutableMap.of()));
        assertEquals("p { color: red }", compile("css", "p { color: red }", ImmutableMap.of()));
        assertEquals("var a = 1;", compile("javascript", "var a = 1;", ImmutableMap.of()));
        // Markdown has no compiler, so the plain-text default returns the content as it is, with
        // "$x" left untouched.
        assertEquals("# plain $x", compile("markdown", "# plain $x", ImmutableMap.of()));
        assertEquals("", compile("nothing", "", ImmutableMap.of()));

        // With no default compiler, an unclaimed language throws UnsupportedOperationException.
        manager.setDefaultCompiler(null);
        assertThrows(UnsupportedOperationException.class, () -> compile("markdown", "# x", ImmutableMap.of()));
    }

    @Test
    void rendersVelocityAndReportsWhereItFails() throws Exception {
        assertEquals("Hello World", compile("velocity", "Hello $name", ImmutableMap.of("name", "World")));

        CompilationException ex = assertThrows(CompilationException.class,
                () -> compile("velocity", "line one\n  #if(", ImmutableMap.of()));
        assertEquals(2, ex.getDetail().line());
        assertTrue(ex.getDetail().column() > 0);
    }

    @Test
    void rendersThymeleafAndReportsWhereItFails() throws Exception {
        assertEquals("<p>World</p>",
                compile("thymeleaf", "<p th:text=\"${name}\">x</p>", ImmutableMap.of("name", "World")));

        // The broken "${1 +}" expression is on the second line, after "<div>" and a newline.
        CompilationException ex = assertThrows(CompilationException.class,
                () -> compile("thymeleaf", "<div>\n<p th:text=\"${1 +}\">x</p></div>", ImmutableMap.of()));
        assertEquals(2, ex.getDetail().line());
        assertTrue(ex.getDetail().column() > 0);
    }

    @Test
    void runsGroovyWithOptionsBound() throws Exception {
        // Output is the printed text followed by the script's result. Here "hi Al" plus the
        // newline from println, then one more newline, then 6 * 7 = 42.
        assertEquals("hi Al\n\n42", compile("groovy", "println \"hi \" + name; 6 * 7", ImmutableMap.of("name", "Al")));

        // A script that throws does not fail the compile. Its result is the exception text, which
        // must not contain frames from the io.toro.cde packages.
        String failure = compile("groovy", "throw new IllegalStateException('boom')", ImmutableMap.of());
        assertTrue(failure.startsWith("java.lang.IllegalStateException: boom"), failure);
        assertTrue(!failure.contains("io.toro.cde"), failure);
    }

    @Test
    void keepsTheOutputOfGroovyScriptsThatRunAtOnceApart() throws Exception {
        // Kept so the test can check that System.out is restored once both scripts finish.
        PrintStream console = System.out;
        CountDownLatch aStarted = new CountDownLatch(1);
        CountDownLatch bStarted = new CountDownLatch(1);
        CountDownLatch aDone = new CountDownLatch(1);
        // The latches force an overlap. Script a prints while b is already running, and b prints
        // only after a's result is checked. Each result must still hold only its own printed line.
        Map<String, Object> options = ImmutableMap.of("aStarted", aStarted, "bStarted", bStarted, "aDone", aDone);
        CompletableFuture<String> a = CompletableFuture.supplyAsync(() -> compileUnchecked(
                "aStarted.countDown(); bStarted.await(); println 'from a'; 'A'", options));
        CompletableFuture<String> b = CompletableFuture.supplyAsync(() -> compileUnchecked(
                "bStarted.countDown(); aStarted.await(); aDone.await(); println 'from b'; 'B'", options));
        assertEquals("from a\n\nA", a.get(10, TimeUnit.SECONDS));
        // Released only after a's output is checked, so b prints after a has finished.
        aDone.countDown();
        assertEquals("from b\n\nB", b.get(10, TimeUnit.SECONDS));
        assertSame(console, System.out);
    }

    /**
     * Rethrows the checked exception unchecked so the compile can run inside a supplyAsync lambda.
     */
    private String compileUnchecked(String script, Map<String, Object> options) {
        try {
            return compile("groovy", script, options);
        } catch (CompilationException ex) {
            throw new IllegalStateException(ex);
        }
    }

    @Test
    void languageSpecificOptionsBecomeVariables() throws Exception {
        // Options under the "VELOCITY" key define template variables. A variable with a value uses
        // it, otherwise its default, so greeting is "Hi" and who is "Al" rather than "nobody".
        Map<String, Object> options = ImmutableMap.of("VELOCITY", ImmutableList.of(
                ImmutableMap.of("name", "greeting", "default", "Hi"),
                ImmutableMap.of("name", "who", "value", "Al", "default", "nobody")));
        assertEquals("Hi Al", compile("velocity", "$greeting $who", options));
    }

    @Test
    void templatesSeeThePage() throws Exception {
        Page page = Page.builder()
                .meta(CdeModel.Meta.builder().description("About us").version("1.2").build())
                .document(Document.builder().head(Document.Head.create("Home")).build())
                .build();
        // The customizer exposes a page variable. Its title comes from the document head, and its
        // description and version come from the meta.
        manager.setContextCustomizer(new PageAwareContextCustomizer(page));

        assertEquals("Home|About us|1.2",
                compile("velocity", "$page.title|$page.description|$page.version", ImmutableMap.of()));
        assertEquals("<b>Home</b>", compile("thymeleaf", "<b th:text=\"${page.title}\">t</b>", ImmutableMap.of()));
    }

    @Test
    void fallsBackToTheNextCompilerOfTheLanguage() throws Exception {
        // A Velocity compiler that always fails, placed before the real one so the manager has to
        // fall back.
        Compiler failing = new PassthroughCompiler() {
            @Override
            public String compile(String content, Map<String, Object> options) {
                throw new IllegalStateException("unused");
            }

            @Override
            public void compile(String content, Map<String, Object> options, java.io.Writer out)
                    throws CompilationException {
                throw new CompilationException("first fails");
            }

            @Override
            public Collection<String> getSupportedLanguages() {
                return ImmutableSet.of("velocity");
            }
        };
        manager = new CompilerManager(ImmutableList.of(failing, new VelocityCompiler()));
        // The first compiler fails, so the manager tries the real Velocity compiler next and its
        // output is returned.
        assertEquals("Hi Al", compile("velocity", "Hi $n", ImmutableMap.of("n", "Al")));

        // When every compiler fails, the exception thrown is the last one's. Velocity's exception
        // carries a line number.
        CompilationException last = assertThrows(CompilationException.class,
                () -> compile("velocity", "#if(", ImmutableMap.of()));
        assertTrue(last.getDetail().line() > 0, "the last failure is Velocity's");

        // With fallback off, the first compiler's failure reaches the caller unchanged.
        manager.setTryOtherCompilers(false);
        assertEquals("first fails", assertThrows(CompilationException.class,
                () -> compile("velocity", "Hi $n", ImmutableMap.of("n", "Al"))).getMessage());
    }

    @Test
    void stopsALongCompile() throws Exception {
        // With a 1-second limit, the 5-second sleep is cut off. The message states the limit, and
        // the script is interrupted, which counts down the latch within 2 seconds. A zero timeout
        // is rejected.
        manager.setTimeoutInSeconds(1);
        CountDownLatch interrupted = new CountDownLatch(1);
        CompilationException ex = assertThrows(CompilationException.class, () -> compile("groovy",
                "try { Thread.sleep(5000) } catch (InterruptedException e) { interrupted.countDown() }; 1",
                ImmutableMap.of("interrupted", interrupted)));
        assertEquals("Execution exceeded 1 seconds.", ex.getMessage());
        assertTrue(interrupted.await(2, TimeUnit.SECONDS), "the compile that ran too long is cancelled");
        assertThrows(IllegalStateException.class, () -> manager.setTimeoutInSeconds(0));
    }

    @Test
    void listsProcessorsInOrder() {
        // "None" comes first, and the order is not the constructor order: Velocity and Thymeleaf
        // follow HTML. Index 5 is JavaScript.
        List<Processor> processors = manager.getProcessors();
        assertEquals(ImmutableList.of("None", "HTML", "Velocity", "Thymeleaf", "CSS", "JavaScript", "Groovy"),
                processors.stream().map(Processor::getLanguage).collect(Collectors.toList()));
        Processor javaScript = processors.get(5);
        assertEquals("javascript", javaScript.getMode());
        assertEquals("js", javaScript.getExt());
        assertEquals("javascript", javaScript.getType());
        assertTrue(javaScript.getOptionTypes().isEmpty());
    }
}
