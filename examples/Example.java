/*
 * Builds the compiler manager and the in-memory widget and page services, then walks one path
 * through them. It saves a widget, saves a page whose document holds that widget, and prints the
 * document's widgets after loadContents has been given the widget service. Last, it renders a
 * Thymeleaf template against the page. The page context customizer is set on the manager before
 * compile, so the template's page variables can be filled. The run ends with System.exit because
 * the manager's pool threads would otherwise keep the JVM alive.
 */
import io.toro.cde.core.CdeModel;
import io.toro.cde.core.page.DefaultPageService;
import io.toro.cde.core.page.Document;
import io.toro.cde.core.page.InMemoryPageRepository;
import io.toro.cde.core.page.Page;
import io.toro.cde.core.page.PageService;
import io.toro.cde.core.processor.CompileRequest;
import io.toro.cde.core.processor.CompilerManager;
import io.toro.cde.core.processor.CssCompiler;
import io.toro.cde.core.processor.GroovyCompiler;
import io.toro.cde.core.processor.HtmlCompiler;
import io.toro.cde.core.processor.JavaScriptCompiler;
import io.toro.cde.core.processor.PageAwareContextCustomizer;
import io.toro.cde.core.processor.PlainTextProcessor;
import io.toro.cde.core.processor.ThymeleafCompiler;
import io.toro.cde.core.processor.VelocityCompiler;
import io.toro.cde.core.widget.DefaultWidgetService;
import io.toro.cde.core.widget.InMemoryWidgetRepository;
import io.toro.cde.core.widget.Widget;
import io.toro.cde.core.widget.WidgetService;

import java.util.List;

/**
 * One short walk through cde-core: a widget, a page whose document holds it, and the page's
 * context in a Thymeleaf render.
 */
public class Example {

    public static void main(String[] args) throws Exception {
        CompilerManager compilers = new CompilerManager(List.of(new HtmlCompiler(), new CssCompiler(),
                new JavaScriptCompiler(), new VelocityCompiler(), new ThymeleafCompiler(), new GroovyCompiler()));
        // PlainTextProcessor is set as the manager's default compiler, separately from the six
        // compilers passed to the constructor.
        compilers.setDefaultCompiler(new PlainTextProcessor());
        WidgetService widgets = new DefaultWidgetService(new InMemoryWidgetRepository());
        PageService pages = new DefaultPageService(new InMemoryPageRepository());

        // The widget is built without an id, so BaseCdeModelService.save calls prePersist to give
        // it one before storing. That is the id printed on the next line.
        Widget button = widgets.saveWidget(Widget.builder().name("button")
                .file("index", CdeModel.File.builder().language("html").content("<button>Go</button>").build())
                .build());
        System.out.println("Saved widget '" + button.getName() + "' as " + button.getId());

        // The page is built with a meta description and version and a head titled Home. The
        // template below reads page.title, page.description and page.version from the page set on
        // the manager.
        Page page = pages.savePage(Page.builder().name("home").path("/")
                .meta(CdeModel.Meta.builder().description("Start here").version("1.0").build())
                .document(Document.builder().head(Document.Head.create("Home")).contentWidget(button).build())
                .build());
        System.out.println("Saved page '" + page.getName() + "' at " + page.getPath() + " as " + page.getId());

        // Runs before getWidgets, with the widget service, so the loop can print each widget's
        // name and the content of its "index" file.
        page.getDocument().loadContents(widgets);
        for (Widget widget : page.getDocument().getWidgets()) {
            System.out.println("Document holds widget '" + widget.getName() + "': "
                    + widget.getFiles().get("index").getContent());
        }

        // The customizer holds this page and must be in place before compile for the template's
        // page expressions to resolve.
        compilers.setContextCustomizer(new PageAwareContextCustomizer(page));
        System.out.println("Rendered: " + compilers.compile(CompileRequest.builder().language("thymeleaf")
                .content("<h1 th:text=\"${page.title}\">t</h1><p th:text=\"${page.description + ', v' + page.version}\">d</p>")
                .build()));

        // Prints every registered processor with its language, extension and type.
        compilers.getProcessors().forEach(processor -> System.out.println("Processor: " + processor.getLanguage()
                + " (." + processor.getExt() + ", " + processor.getType() + ")"));

        // CompilerManager's pool threads are not daemons, so end now rather than wait for them.
        System.exit(0);
    }
}
