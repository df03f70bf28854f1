/*
 * Holds one page's head metadata, resource, CSS, JavaScript and an ordered list of content items,
 * and maps them to the page_documents table. Content items live in memory in contents and are
 * persisted only as the byteContents array that BYTE_CONTENT_CONVERTER encodes on every
 * setContents call. The contentInitialized flag decides whether getContents hands back the
 * in-memory list or decodes byteContents afresh. The getContents overloads walk the items
 * recursively, turning maps into widgets or containers, swapping in stored widgets from a
 * WidgetService, and keeping or flattening containers depending on the types requested. The two
 * nested builders assemble Head and Document values with unmodifiable collections.
 */
package io.toro.cde.core.page;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.google.common.base.Function;
import com.google.common.base.Functions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import io.toro.cde.core.common.CollectionJsonBytesAttributeConverter;
import io.toro.cde.core.common.IdGenerator;
import io.toro.cde.core.common.Resource;
import io.toro.cde.core.common.ResourceJsonAttributeConverter;
import io.toro.cde.core.common.base.MapBeanFunction;
import io.toro.cde.core.widget.Widget;
import io.toro.cde.core.widget.WidgetContainer;
import io.toro.cde.core.widget.WidgetMapFunction;
import io.toro.cde.core.widget.WidgetService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.persistence.AttributeConverter;
import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.PrePersist;
import javax.persistence.Table;
import javax.persistence.Transient;

import lombok.AccessLevel;
import lombok.Data;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.FieldDefaults;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A page document. A page document consists of <code>widgets</code>, <code>raw css</code>,
 * <code>raw JavaScript</code>, <code>resources</code>, and page <code>head/body meta data</code>.
 */
@Table(name = Document.TABLE_NAME)
@Entity(name = "CdePageDocument")
@JsonIgnoreProperties(ignoreUnknown = true)
@Data
@ToString(exclude = {"byteContents"})
public class Document implements Serializable {

    // Warnings are logged only for content that is skipped or not understood.
    private static final Logger logger = LoggerFactory.getLogger(Document.class);
    private static final long serialVersionUID = 3611600345435684368L;
    // Passed to the WidgetMapFunction that Builder.contentWidget uses to turn a Widget into a
    // content item.
    public static final Set<String> CONTENT_WIDGET_FIELDS = ImmutableSet.of("id", "options");

    // Package-visible so the @Table annotation above can refer to it.
    static final String TABLE_NAME = "page_documents";

    // Builds a Widget from a content map that has no "children" key, used when no stored widget is
    // found for its id.
    static final Function<Map<String, Object>, Widget> FUNCTION_MAP_WIDGET =
            new MapBeanFunction<Widget>(Widget.class) {
            };

    // Builds a WidgetContainer from any content map that has a "children" key, whatever that key's
    // value.
    static final Function<Map<String, Object>, WidgetContainer> FUNCTION_MAP_WIDGET_CONTAINER =
            new MapBeanFunction<WidgetContainer>(WidgetContainer.class) {
            };

    // Shared by setContents, which encodes the list into byteContents, and getContents, which
    // decodes byteContents when the list has not been set in this instance.
    static final AttributeConverter<Collection, byte[]> BYTE_CONTENT_CONVERTER =
            new CollectionJsonBytesAttributeConverter();

    // Runs before the entity is persisted and unconditionally assigns a newly generated id,
    // replacing any id given through the constructor or builder.
    @PrePersist
    void prePersist() {
        this.setId(IdGenerator.generateId());
    }

    // Kept out of JSON, so an id only comes from the constructor, builder or prePersist.
    @Id
    @JsonIgnore
    @Getter(AccessLevel.PUBLIC)
    @Setter(AccessLevel.PROTECTED)
    private String id;

    // Stored as one LOB column through DocumentHeadJsonAttributeConverter rather than as separate
    // columns.
    @Lob
    @Convert(converter = DocumentHeadJsonAttributeConverter.class)
    @Column(length = 10240)
    @Getter(AccessLevel.PUBLIC)
    @Setter(AccessLevel.PROTECTED)
    private Head head;

    // @JsonUnwrapped puts the resource's properties directly at the document's JSON level instead
    // of under a nested key.
    @Lob
    @JsonUnwrapped
    @Convert(converter = ResourceJsonAttributeConverter.class)
    @Column(length = 10240)
    @Getter(AccessLevel.PUBLIC)
    @Setter(AccessLevel.PROTECTED)
    private Resource resource;

    // Not a database column; it reaches the database only through byteContents, and appears in
    // JSON under "json".
    @Transient
    @JsonProperty("json")
    private List<Object> contents = new LinkedList<>();

    // Persisted form of contents, hidden from JSON and from toString.
    @Lob
    @Column(length = 4194304)
    @JsonIgnore
    private byte[] byteContents;

    @Lob
    @Column(length = 4194304)
    @JsonProperty("css")
    @Getter(AccessLevel.PUBLIC)
    @Setter(AccessLevel.PROTECTED)
    private String css;

    @Lob
    @Column(length = 4194304)
    @JsonProperty("javascript")
    @Getter(AccessLevel.PUBLIC)
    @Setter(AccessLevel.PROTECTED)
    private String javascript;

    // A new instance starts false, so an entity loaded from the database decodes byteContents; it
    // becomes true only when setContents runs.
    @Getter(AccessLevel.PUBLIC)
    transient private final AtomicBoolean contentInitialized = new AtomicBoolean(false);

    // Leaves contents as an empty LinkedList and contentInitialized false, so getContents decodes
    // byteContents until setContents is called.
    Document() {
    }

    Document(final String id, final Head head, final Resource resource,
        final List<Object> contents, final byte[] byteContents, final String css,
        final String javascript) {
        this.id = id;
        this.head = head;
        this.resource = resource;
        // This runs before the byteContents assignment below. A non-null byteContents argument
        // therefore replaces the bytes setContents just encoded, while contents stays as given and
        // is marked initialized; a null one keeps the encoded bytes.
        this.setContents(contents);
        if (byteContents != null) {
            this.byteContents = byteContents;
        }
        this.css = css;
        this.javascript = javascript;
    }

    // Page head data (title, meta tag maps, favicon), persisted as a single converted column of
    // the owning Document.
    @Data
    @JsonIgnoreProperties(ignoreUnknown = true)
    @FieldDefaults(level = AccessLevel.PRIVATE)
    public static class Head implements Serializable {

        private static final long serialVersionUID = -8228546054275550583L;

        /**
         * Creates a new general purpose Head with minimum defaults, such as setting the <tt>title</tt>.
         *
         * @param title The title of the Head. This is the title of the HTML page.
         * @return A new {@link Head} instance.
         */
        public static Head create(final String title) {
            // Delegates with an empty immutable set, so the resulting head's metas cannot be
            // modified.
            return create(title, ImmutableSet.of());
        }

        /**
         * Creates a new general purpose Head with minimum defaults, such as setting the <tt>title</tt>.
         *
         * @param title The title of the Head.
         * @param metas A collection of Map values to be added as <meta> tags.
         * @return A new {@link Head} instance.
         */
        public static Head create(final String title, final Set<Map<String, String>> metas) {
            // The metas set is kept by reference, and favicon always starts as "favicon.ico".
            final Head head = new Head();
            head.title = title;
            head.metas = metas;
            head.favicon = "favicon.ico";
            return head;
        }

        @Setter(AccessLevel.PROTECTED)
        @Getter(AccessLevel.PUBLIC)
        private String title;

        @JsonProperty("meta")
        @Getter(AccessLevel.PUBLIC)
        @Setter(AccessLevel.PROTECTED)
        private Set<Map<String, String>> metas = new LinkedHashSet<>();

        @Getter(AccessLevel.PUBLIC)
        @Setter(AccessLevel.PROTECTED)
        private String favicon;

        Head() {
        }

        /**
         * Used by Builder.build with an already unmodifiable metas set.
         */
        Head(final String title, final Set<Map<String, String>> metas, final String favicon) {
            this.title = title;
            this.metas = metas;
            this.favicon = favicon;
        }

        public static Builder builder() {
            return new Builder();
        }

        /**
         * Collects metas in a list so they keep the order added; duplicates collapse only when
         * build copies them into a set.
         */
        public static class Builder {

            private String title;
            private ArrayList<Map<String, String>> metas;
            /**
             * Matches the default that Head.create uses.
             */
            private String favicon = "favicon.ico";

            public Builder title(final String title) {
                this.title = title;
                return this;
            }

            public Builder meta(final Map<String, String> meta) {
                if (this.metas == null) {
                    this.metas = new ArrayList<>();
                }
                this.metas.add(meta);
                return this;
            }

            public Builder metas(final Collection<? extends Map<String, String>> metas) {
                if (this.metas == null) {
                    this.metas = new ArrayList<>();
                }
                // The metas argument must not be null, since addAll would throw.
                this.metas.addAll(metas);
                return this;
            }

            public Builder clearMetas() {
                // A builder that never received metas keeps a null list here, which build treats
                // as empty.
                if (this.metas != null) {
                    this.metas.clear();
                }
                return this;
            }

            public Builder favicon(final String favicon) {
                this.favicon = favicon;
                return this;
            }

            public Head build() {
                Set<Map<String, String>> metas;
                // Each outcome is unmodifiable: no metas give an empty set, one gives a singleton,
                // and more give an insertion-ordered set where equal maps appear once.
                switch (this.metas == null ? 0 : this.metas.size()) {
                    case 0:
                        metas = Collections.emptySet();
                        break;
                    case 1:
                        metas = Collections.singleton(this.metas.get(0));
                        break;
                    // For example 4 metas give a capacity of 1 + 4 + (4 - 3) / 3 = 5, and 7 metas
                    // give 1 + 7 + 4 / 3 = 9.
                    default:
                        // capacity sized so the set does not need to grow while adding all metas
                        metas = new LinkedHashSet<>(this.metas.size() < 1073741824
                                ? 1 + this.metas.size() + (this.metas.size() - 3) / 3 : Integer.MAX_VALUE);
                        metas.addAll(this.metas);
                        metas = Collections.unmodifiableSet(metas);
                }

                return new Head(title, metas, favicon);
            }

            @Override
            public String toString() {
                return "Document.Head.Builder(title=" + title + ", metas=" + metas +
                        ", favicon=" + favicon + ")";
            }
        }

    }

    // Package-private, so byteContents is readable only inside this package.
    byte[] getByteContents() {
        return byteContents;
    }

    void setByteContents(byte[] byteContents) {
        this.byteContents = byteContents;
    }

    // Encodes before storing, so byteContents always reflects the list last passed here; a null
    // list is stored as an empty immutable list, while byteContents gets whatever the converter
    // produces for null.
    @SuppressWarnings("unchecked")
    public void setContents(final List<Object> contents) {
        setByteContents(BYTE_CONTENT_CONVERTER.convertToDatabaseColumn(contents));
        this.contents = contents == null ? ImmutableList.of() : contents;
        // From here on getContents returns the stored list directly instead of decoding bytes.
        getContentInitialized().set(true);
    }


    @SuppressWarnings("unchecked")
    public List<Object> getContents() {
        if (getContentInitialized().get())
            return contents;

        // Decoding is not cached and does not set the flag, so every call before setContents
        // decodes again and returns a new immutable copy.
        final Collection result = BYTE_CONTENT_CONVERTER.convertToEntityAttribute(getByteContents());

        if (result == null)
            return ImmutableList.of();

        return ImmutableList.copyOf(result);
    }

    @JsonIgnore
    public List<Widget> getWidgets() {
        // Keeps only Widget items; containers are flattened, so [container(w1, w2), w3] gives [w1,
        // w2, w3].
        return getWidgets(getContents());
    }

    @JsonIgnore
    public List<Object> getContents(final WidgetService widgetService) {
        // Keeps both containers and widgets, replacing each widget with the stored one the service
        // finds for its id.
        return getContents(getContents(), widgetService);
    }

    // Replaces contents with the resolved list, which also re-encodes byteContents and marks
    // contents initialized.
    public void loadContents(final WidgetService widgetService) {
        setContents(getContents(widgetService));
    }

    // The map's keys decide which types are kept, and its values transform each kept widget.
    public void loadContents(final WidgetService widgetService, final Map<Class, Function> functions) {
        setContents(getContents(getContents(), widgetService, functions));
    }

    List<Widget> getWidgets(final List<Object> contents) {
        if (contents == null)
            return ImmutableList.of();

        // A null service means map items become widgets only through FUNCTION_MAP_WIDGET, with no
        // lookup.
        @SuppressWarnings("unchecked")
        final List<Widget> widgets =
                (List) getContents(contents, null, ImmutableSet.of(Widget.class));
        return widgets;
    }

    @SuppressWarnings("unchecked")
    List<Object> getContents(final List<Object> contents, final WidgetService widgetService) {
        // Requests both types with identity functions, so containers stay in place with resolved
        // children.
        return getContents(contents, widgetService, ImmutableSet.of(WidgetContainer.class, Widget.class));
    }

    @SuppressWarnings("unchecked")
    List<Object> getContents(final List<Object> contents, final WidgetService widgetService, final Set<Class> types) {
        final Map<Class, Function> fn = new LinkedHashMap<>();
        for (final Class type : types) {
            // Identity functions leave each widget unchanged; only the key set matters for which
            // types are kept.
            fn.put(type, Functions.identity());
        }
        return getContents(contents, widgetService, fn);
    }

    @SuppressWarnings("unchecked")
    List<Object> getContents(final List<Object> contents,
                             final WidgetService widgetService,
                             final Map<Class, Function> functions) {

        // With no requested types, nothing is kept at all.
        if (functions.isEmpty())
            return ImmutableList.of();

        final Set<Class> types = functions.keySet();

        // The contents argument must not be null here, since its size is read.
        List<Object> list = new ArrayList<>(contents.size());
        for (final Object content : contents) {
            // Children are resolved recursively first; the container object itself is changed in
            // place through setChildren.
            if (content instanceof WidgetContainer) {
                final WidgetContainer container = WidgetContainer.class.cast(content);
                final List<Object> children = getContents(container.getChildren(), widgetService, functions);
                // Without WidgetContainer among the types the container is dropped and its
                // resolved children take its place in the list.
                if (types.contains(WidgetContainer.class)) {
                    container.setChildren(children);
                    list.add(container);
                } else {
                    list.addAll(children);
                }
            } else if (content instanceof Widget && types.contains(Widget.class)) {
                Widget widget = Widget.class.cast(content);
                // A stored widget found by id replaces the given one; if none is found the given
                // widget is kept.
                if (widgetService != null) {
                    final String wid = widget.getId();
                    final Widget found = widgetService.findWidgetById(wid);
                    if (found != null) {
                        widget = found;
                    }
                }
                if (widget == null) {
                    if (logger.isWarnEnabled()) {
                        logger.warn("Could not get widget content: {}", widget);
                    }
                    continue;
                }
                // Applied after lookup, so the function sees the stored version when one exists.
                final Function fn = functions.get(Widget.class);
                if (fn != null) {
                    widget = (Widget) fn.apply(widget);
                }
                list.add(widget);
            } else if (content instanceof Map) {
                final Map map = Map.class.cast(content);

                // Only the presence of the key matters, so a map whose "children" value is null is
                // still treated as a container.
                if (map.containsKey("children")) {
                    WidgetContainer container = FUNCTION_MAP_WIDGET_CONTAINER.apply(map);
                    final List<Object> children = getContents(container.getChildren(), widgetService, functions);
                    if (types.contains(WidgetContainer.class)) {
                        container.setChildren(children);
                        list.add(container);
                    } else {
                        list.addAll(children);
                    }
                } else if (types.contains(Widget.class)) {
                    Widget widget = null;
                    // A non-String "id" value throws ClassCastException here.
                    final String wid = (String) map.get("id");
                    if (widgetService != null) {
                        widget = widgetService.findWidgetById(wid);
                        if (widget == null) {
                            // Only warns; the map is then turned into a widget directly below.
                            logger.warn("No widget found with id " + wid);
                        }
                    }
                    if (widget == null) {
                        widget = Document.FUNCTION_MAP_WIDGET.apply(map);
                    }

                    if (widget == null) {
                        if (logger.isWarnEnabled()) {
                            logger.warn("Could not get widget content: {}", map);
                        }
                        continue;
                    }

                    final Function fn = functions.get(Widget.class);
                    if (fn != null) {
                        widget = (Widget) fn.apply(widget);
                    }

                    list.add(widget);
                }
            } else {
                // Any other item, including null, is logged and left out of the result.
                logger.warn("Unknown content: " + content);
            }
        }
        return list;
    }

    /**
     * Creates a new builder instance.
     *
     * @return a new builder instance.
     * @see #toBuilder()
     */
    public static Builder builder() {
        return new Builder();
    }

    // Copies the fields directly. Contents comes through getContents, so a document not yet
    // initialized gives the contents decoded from byteContents.
    public Builder toBuilder() {
        // Both contents and byteContents are carried over, and the constructor gives the non-null
        // byteContents precedence over bytes re-encoded from the copied contents.
        return new Builder()
                .id(this.id)
                .head(this.head)
                .resource(this.resource)
                .contents(this.getContents())
                .byteContents(this.byteContents)
                .css(this.css)
                .javascript(this.javascript);
    }


    // Assembles a Document; resource starts as Resource.create() unless replaced.
    public static class Builder {

        /**
         * Shared by all builders for contentWidget.
         */
        private static final WidgetMapFunction FN_WIDGET_MAP = new WidgetMapFunction(Document.CONTENT_WIDGET_FIELDS);

        private String id;
        private Head head;
        private Resource resource = Resource.create();

        private ArrayList<Object> contents;
        private byte[] byteContents;

        private String css;
        private String javascript;

        public Builder contentWidget(final Widget widget) {
            // Adds the widget's mapped form as one content item rather than the Widget object
            // itself.
            return this.content(FN_WIDGET_MAP.apply(widget));
        }

        /**
         * Private, so outside callers cannot supply bytes; only toBuilder sets them.
         */
        private Builder byteContents(final byte[] byteContents) {
            this.byteContents = byteContents;
            return this;
        }

        public Builder id(final String id) {
            this.id = id;
            return this;
        }

        public Builder head(final Head head) {
            this.head = head;
            return this;
        }

        public Builder resource(final Resource resource) {
            this.resource = resource;
            return this;
        }

        public Builder content(final Object content) {
            if (this.contents == null) {
                this.contents = new ArrayList<>();
            }
            this.contents.add(content);
            return this;
        }

        public Builder contents(final Collection<? extends Object> contents) {
            if (this.contents == null) {
                this.contents = new ArrayList<>();
            }
            // The contents argument must not be null, since addAll would throw.
            this.contents.addAll(contents);
            return this;
        }

        public Builder clearContents() {
            if (this.contents != null) {
                this.contents.clear();
            }
            return this;
        }

        public Builder css(final String css) {
            this.css = css;
            return this;

        }

        public Builder javascript(final String javascript) {
            this.javascript = javascript;
            return this;
        }

        public Document build() {
            final List<Object> contents;
            // The result is unmodifiable and independent of later builder changes; with null
            // byteContents the constructor stores bytes encoded from this list.
            switch (this.contents == null ? 0 : this.contents.size()) {
                case 0:
                    contents = Collections.emptyList();
                    break;
                case 1:
                    contents = Collections.singletonList(this.contents.get(0));
                    break;
                default:
                    contents = Collections.unmodifiableList(new ArrayList<>(this.contents));
            }

            return new Document(id, head, resource, contents, byteContents, css, javascript);
        }

        @Override
        public String toString() {
            // Prints the byte array element by element through Arrays.toString.
            return "Document.Builder(id=" + id + ", head=" + head +
                    ", resource=" + resource + ", contents=" + contents +
                    ", byteContents=" + Arrays.toString(byteContents) +
                    ", css=" + css + ", javascript=" + javascript + ")";
        }
    }
}
