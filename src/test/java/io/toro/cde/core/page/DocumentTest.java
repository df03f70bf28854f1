/*
 * Checks how a page document keeps its contents through a byte round trip. After reading back, the
 * widgets keep their ids and options but not their names. Calling loadContents then resolves them
 * against the widget service. The cases are a widget saved at top level, one nested in a
 * container, one never saved, and one deleted from the service before loading.
 */
package io.toro.cde.core.page;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.google.common.collect.ImmutableList;

import io.toro.cde.core.widget.DefaultWidgetService;
import io.toro.cde.core.widget.InMemoryWidgetRepository;
import io.toro.cde.core.widget.Widget;
import io.toro.cde.core.widget.WidgetContainer;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class DocumentTest {

    private final DefaultWidgetService widgets = new DefaultWidgetService(new InMemoryWidgetRepository());

    /**
     * Stands in for storage by copying only the byte contents into a new document. Anything the
     * bytes do not hold is lost, as the null names show.
     */
    private static Document readBack(Document document) {
        Document stored = new Document();
        stored.setByteContents(document.getByteContents());
        return stored;
    }

    private static List<String> ids(List<Widget> widgets) {
        return widgets.stream().map(Widget::getId).collect(Collectors.toList());
    }

    @Test
    void keepsContentsAsJsonAndResolvesWidgets() {
        Widget button = widgets.saveWidget(Widget.builder().name("button").option("size", "big").build());
        Widget card = widgets.saveWidget(Widget.builder().name("card").build());
        Document document = Document.builder()
                .contentWidget(button)
                .content(WidgetContainer.builder().cssClass("row").childWidget(card).build())
                .build();

        Document stored = readBack(document);
        // The widget list has both the top-level widget and the one nested inside the row
        // container, in document order.
        assertEquals(ImmutableList.of(button.getId(), card.getId()), ids(stored.getWidgets()));
        assertEquals(stored.getContents(), stored.toBuilder().build().getContents());
        assertEquals("big", stored.getWidgets().get(0).getOptions().get("size"));
        // A widget read back keeps its options but has no name until loadContents runs.
        assertNull(stored.getWidgets().get(0).getName());

        // Loading swaps each reference for the widget stored in the service, so the list then
        // equals the saved widgets.
        stored.loadContents(widgets);
        assertEquals(ImmutableList.of(button, card), stored.getWidgets());
        WidgetContainer row = (WidgetContainer) stored.getContents().get(1);
        assertEquals("row", row.getCssClass());
        assertEquals(ImmutableList.of(card), row.getChildren());
        // A loaded document that goes through the byte round trip again still gives widgets equal
        // to the saved ones.
        assertEquals(ImmutableList.of(button, card), readBack(stored).getWidgets());
    }

    @Test
    void keepsAWidgetThatIsNotSavedYet() {
        Widget draft = Widget.builder().name("draft").option("size", "big").build();
        // A widget that was never saved has no id, but the byte round trip still keeps its
        // options.
        Widget kept = readBack(Document.builder().contentWidget(draft).build()).getWidgets().get(0);
        assertNull(kept.getId());
        assertEquals("big", kept.getOptions().get("size"));
    }

    @Test
    void keepsAWidgetTheServiceNoLongerHas() {
        Widget card = widgets.saveWidget(Widget.builder().name("card").build());
        Document document = readBack(Document.builder().contentWidget(card).build());
        // The widget is deleted after the read-back, so loadContents cannot find it in the
        // service.
        widgets.deleteWidget(card);

        // An unresolved reference is kept with its id instead of being dropped, and its name stays
        // null.
        document.loadContents(widgets);
        assertEquals(ImmutableList.of(card.getId()), ids(document.getWidgets()));
        assertNull(document.getWidgets().get(0).getName());
    }
}
