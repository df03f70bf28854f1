/*
 * Round-trips values through each JSON attribute converter, checking that a value converted to its
 * column form and back equals the original. It covers both the text and the byte-array converters,
 * and the reply and viewer sets with their timestamps. It also checks the rule that null is
 * written as an empty column, while empty or null column data reads back as null.
 */
package io.toro.cde.core.common;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import io.toro.cde.core.CdeModel;
import io.toro.cde.core.CdeModelMetaAttributeConverter;
import io.toro.cde.core.page.Document;
import io.toro.cde.core.page.DocumentHeadJsonAttributeConverter;
import io.toro.cde.core.page.note.Note;
import io.toro.cde.core.page.note.ReplyCollectionAttributeConverter;
import io.toro.cde.core.page.note.ViewerCollectionAttributeConverter;
import io.toro.cde.core.widget.Chart;
import io.toro.cde.core.widget.Typography;

import java.time.LocalDateTime;

import javax.persistence.AttributeConverter;

import org.junit.jupiter.api.Test;

class JsonAttributeConverterTest {

    /**
     * Serves both String and byte[] column types, since it only chains the two conversions and
     * compares the result with equals.
     */
    private static <X, Y> void assertRoundTrip(AttributeConverter<X, Y> converter, X value) {
        assertEquals(value, converter.convertToEntityAttribute(converter.convertToDatabaseColumn(value)));
    }

    @Test
    void eachPartToAndFromJson() {
        assertRoundTrip(new FrameworkJsonAttributeConverter(),
                Framework.builder().name("bootstrap").stylesheet("b.css").script("b.js").build());
        assertRoundTrip(new ResourceJsonAttributeConverter(), Resource.builder().stylesheet("site.css").build());
        assertRoundTrip(new TypographyJsonAttributeConverter(),
                Typography.builder().fontFamily("Serif").fontSize("12px").build());
        assertRoundTrip(new ChartJsonAttributeConverter(),
                Chart.builder().type("bar").data(ImmutableList.of(1, 2)).build());
        assertRoundTrip(new CdeModelMetaAttributeConverter(),
                CdeModel.Meta.builder().description("d").version("1").build());
        assertRoundTrip(new DocumentHeadJsonAttributeConverter(),
                Document.Head.builder().title("Home").meta(ImmutableMap.of("charset", "utf-8")).build());
        // Map and list equality hold across implementations, so the value read back need not be an
        // ImmutableMap or ImmutableList to pass.
        assertRoundTrip(new ObjectJsonAttributeConverter(), ImmutableMap.of("theme", "dark"));
        assertRoundTrip(new CollectionJsonAttributeConverter(), ImmutableList.of("a", 1));
        assertRoundTrip(new CollectionJsonBytesAttributeConverter(), ImmutableList.of("a", 1));
    }

    @Test
    void repliesAndViewersKeepTheirTimes() {
        // A time with 123 milliseconds checks that sub-second precision survives the round trip.
        LocalDateTime time = LocalDateTime.of(2026, 12, 16, 10, 30, 15, 123_000_000);
        ReplyCollectionAttributeConverter<?> replies = new ReplyCollectionAttributeConverter<>();
        // Only the postedOn time of the single reply read back is compared here, not the whole
        // reply.
        String json = replies.convertToDatabaseColumn(ImmutableSet.of(
                Note.Reply.builder().id("r1").message("ok").postedOn(time).build()));
        assertEquals(time, replies.convertToEntityAttribute(json).iterator().next().getPostedOn());

        ViewerCollectionAttributeConverter viewers = new ViewerCollectionAttributeConverter();
        // Viewers are compared whole, so viewedOn is checked as part of set equality.
        assertRoundTrip(viewers, ImmutableSet.of(Note.Viewer.builder().id("v1").username("al").viewedOn(time).build()));
    }

    @Test
    void nullIsStoredEmptyAndReadBackAsNull() {
        ObjectJsonAttributeConverter text = new ObjectJsonAttributeConverter();
        // A null value becomes empty text, and both empty and null text read back as null.
        assertEquals("", text.convertToDatabaseColumn(null));
        assertNull(text.convertToEntityAttribute(""));
        assertNull(text.convertToEntityAttribute(null));
        CollectionJsonBytesAttributeConverter bytes = new CollectionJsonBytesAttributeConverter();
        // The byte converter keeps the same rule, with an empty array in place of empty text.
        assertArrayEquals(new byte[0], bytes.convertToDatabaseColumn(null));
        assertNull(bytes.convertToEntityAttribute(new byte[0]));
    }
}
