/*
 * Describes a layout container with a CSS class, HTML attributes and an ordered list of children,
 * which may be nested containers, mapped widgets or any other object. The Builder gathers children
 * one at a time or in bulk. Before adding a Widget, it converts it through a shared
 * WidgetMapFunction built with Document.CONTENT_WIDGET_FIELDS. build() then freezes the child list
 * into a read-only copy. Jackson reads and writes the CSS class under the property name "class".
 */
package io.toro.cde.core.widget;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.toro.cde.core.page.Document;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WidgetContainer implements Serializable {
    private static final long serialVersionUID = 2176450028709887863L;

    /**
     * Class the Builder applies when cssClass() is never called; the no-arg constructor leaves
     * cssClass null instead.
     */
    private static final String DEFAULT_CLASS = "blank";

    @JsonProperty(value = "class")
    private String cssClass;

    /**
     * Starts as an empty map only through the no-arg constructor; the other constructor stores
     * whatever map it gets, null included.
     */
    private Map<String, String> htmlAttributes = new LinkedHashMap<>();

    private List<Object> children = new ArrayList<>();

    /**
     * Leaves cssClass null with empty attributes and children; code outside this package goes
     * through builder().
     */
    WidgetContainer() {
    }

    public static class Builder {
        private String cssClass = DEFAULT_CLASS;

        /**
         * Stays null until htmlAttributes() is called, so build() then yields a container whose
         * attribute map is null.
         */
        private Map<String, String> htmlAttributes;

        private ArrayList<Object> children;


        /**
         * One mapper shared by every builder.
         */
        private static final WidgetMapFunction FN_WIDGET_MAP = new WidgetMapFunction(Document.CONTENT_WIDGET_FIELDS);

        Builder() {
        }

        // widgets are added as their mapped content fields
        @SuppressWarnings("deprecation")
        public Builder childWidget(Widget widget) {
            // Adds whatever the mapper returns, not the Widget itself, so getChildren() later
            // holds that mapped result.
            return child(FN_WIDGET_MAP.apply(widget));
        }

        /**
         * Adds the nested container as is, through child().
         */
        public Builder childContainer(WidgetContainer container) {
            return child(container);
        }

        public Builder cssClass(String cssClass) {
            this.cssClass = cssClass;
            return this;
        }

        public Builder htmlAttributes(Map<String, String> htmlAttributes) {
            this.htmlAttributes = htmlAttributes;
            return this;
        }

        /**
         * Creates the list on first use; null children are accepted and kept.
         */
        public Builder child(Object child) {
            if (children == null)
                children = new ArrayList<>();
            children.add(child);
            return this;
        }

        /**
         * Appends in the collection's iteration order; a null collection throws
         * NullPointerException from addAll.
         */
        public Builder children(Collection<? extends Object> children) {
            if (this.children == null)
                this.children = new ArrayList<>();
            this.children.addAll(children);
            return this;
        }

        /**
         * Empties the list but keeps it allocated; the class and attributes stay as set.
         */
        public Builder clearChildren() {
            if (children != null)
                children.clear();
            return this;
        }

        public WidgetContainer build() {
            List<Object> children;
            // Zero, one or more children give an empty list, a singleton list or an unmodifiable
            // copy. Each result rejects changes, and because of the copy, later builder calls do
            // not alter containers already built.
            switch (this.children == null ? 0 : this.children.size()) {
                case 0:
                    children = Collections.emptyList();
                    break;
                case 1:
                    children = Collections.singletonList(this.children.get(0));
                    break;
                default:
                    children = Collections.unmodifiableList(new ArrayList<>(this.children));
                    break;
            }
            // htmlAttributes is handed over without copying, so later changes to the caller's map
            // show in the container.
            return new WidgetContainer(this.cssClass, this.htmlAttributes, children);
        }

        @Override
        public String toString() {
            return "WidgetContainer.Builder(cssClass=" + this.cssClass + ", htmlAttributes=" + this.htmlAttributes + ", children=" + this.children + ")";
        }

    }

    WidgetContainer(String cssClass, Map<String, String> htmlAttributes, List<Object> children) {
        this.cssClass = cssClass;
        this.htmlAttributes = htmlAttributes;
        this.children = children;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getCssClass() {
        return cssClass;
    }

    public Map<String, String> getHtmlAttributes() {
        return htmlAttributes;
    }

    public List<Object> getChildren() {
        return children;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof WidgetContainer)) return false;
        final WidgetContainer other = (WidgetContainer) o;
        if (!other.canEqual(this)) return false;
        final Object this$cssClass = this.getCssClass();
        final Object other$cssClass = other.getCssClass();
        if (this$cssClass == null ? other$cssClass != null : !this$cssClass.equals(other$cssClass)) return false;
        final Object this$htmlAttributes = this.getHtmlAttributes();
        final Object other$htmlAttributes = other.getHtmlAttributes();
        if (this$htmlAttributes == null ? other$htmlAttributes != null : !this$htmlAttributes.equals(other$htmlAttributes)) return false;
        final Object this$children = this.getChildren();
        final Object other$children = other.getChildren();
        if (this$children == null ? other$children != null : !this$children.equals(other$children)) return false;
        return true;
    }

    /**
     * equals calls this on the other object, so a subclass that overrides it can refuse equality
     * with a plain WidgetContainer.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof WidgetContainer;
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $cssClass = this.getCssClass();
        result = result * PRIME + ($cssClass == null ? 43 : $cssClass.hashCode());
        final Object $htmlAttributes = this.getHtmlAttributes();
        result = result * PRIME + ($htmlAttributes == null ? 43 : $htmlAttributes.hashCode());
        final Object $children = this.getChildren();
        result = result * PRIME + ($children == null ? 43 : $children.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "WidgetContainer(cssClass=" + this.getCssClass() + ", htmlAttributes=" + this.getHtmlAttributes() + ", children=" + this.getChildren() + ")";
    }

    protected void setCssClass(String cssClass) {
        this.cssClass = cssClass;
    }

    protected void setHtmlAttributes(Map<String, String> htmlAttributes) {
        this.htmlAttributes = htmlAttributes;
    }

    /**
     * Public, unlike the two setters above. A list set here replaces the read-only one from
     * build() and is stored without copying.
     */
    public void setChildren(List<Object> children) {
        this.children = children;
    }
}
