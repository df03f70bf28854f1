/*
 * Persists a widget as an entity whose framework, typography, resources and chart settings each
 * sit in a LOB column through their own attribute converter, beside the fields inherited from
 * CdeModel. There are two ways to make an instance. JPA uses the protected no-arg constructor,
 * which only sets the type. Code uses the Builder: build() turns the collected file and option
 * entries into read-only maps and passes everything to the full constructor, where null settings
 * become defaults. toBuilder goes the other way, feeding a widget's current values into a fresh
 * Builder so a changed copy can be built. Equality and hashing extend CdeModel's with the four
 * settings.
 */
package io.toro.cde.core.widget;

import io.toro.cde.core.CdeModel;
import io.toro.cde.core.common.ChartJsonAttributeConverter;
import io.toro.cde.core.common.Framework;
import io.toro.cde.core.common.FrameworkJsonAttributeConverter;
import io.toro.cde.core.common.IdAndName;
import io.toro.cde.core.common.IdGenerator;
import io.toro.cde.core.common.Resource;
import io.toro.cde.core.common.ResourceJsonAttributeConverter;
import io.toro.cde.core.common.TypographyJsonAttributeConverter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.Lob;
import javax.persistence.PrePersist;
import javax.persistence.Table;

/**
 * A widget is a reusable set of files together with its framework,
 * typography, resources and chart settings.
 */
@Entity(name = "CdeWidget")
@Table(name = Widget.TABLE_NAME)
@DiscriminatorValue(Widget.DISCRIMINATOR)
public class Widget extends CdeModel implements IdAndName, Serializable {
    private static final long serialVersionUID = 8008137456465537759L;

    static final String TABLE_NAME = "widgets";
    /**
     * Discriminator value for this subtype. The no-arg constructor writes it into type, and the
     * full constructor passes it to CdeModel's constructor.
     */
    public static final String DISCRIMINATOR = "widget";

    /**
     * Stored through FrameworkJsonAttributeConverter in a LOB column declared with length 10240.
     * Typography and resources below follow the same pattern with their own converters.
     */
    @Lob
    @Convert(converter = FrameworkJsonAttributeConverter.class)
    @Column(length = 10240)
    protected Framework framework;

    @Lob
    @Convert(converter = TypographyJsonAttributeConverter.class)
    @Column(length = 10240)
    protected Typography typography;

    @Lob
    @Convert(converter = ResourceJsonAttributeConverter.class)
    @Column(length = 10240)
    protected Resource resources;

    /**
     * Chart gets twice the declared column length of the other three settings: 20480.
     */
    @Lob
    @Convert(converter = ChartJsonAttributeConverter.class)
    @Column(length = 20480)
    protected Chart chart;

    /**
     * The four settings stay null here, unlike in the full constructor, so code reading a loaded
     * widget must allow for null.
     */
    protected Widget() {
        this.type = DISCRIMINATOR;
    }

    /**
     * Runs before the entity is persisted and always assigns a fresh id from IdGenerator, so any
     * id given through the builder is replaced at that point.
     */
    @Override
    @PrePersist
    protected void prePersist() {
        this.id = IdGenerator.generateId();
    }

    /**
     * Used by Builder.build(); hands the common fields to CdeModel with the widget discriminator
     * as type.
     */
    protected Widget(String id, String name,
            Meta meta,
            Map<String, File> files,
            Map<String, Object> options,
            Map<String, String> compiled,
            Framework framework,
            Typography typography,
            Resource resources,
            Chart chart) {
        super(id, name, DISCRIMINATOR, meta, files, options, compiled);
        // Null settings become their create() defaults: for example, a builder that never calls
        // chart() yields a widget whose chart is Chart.create().
        this.framework = framework == null ? Framework.create() : framework;
        this.typography = typography == null ? Typography.create() : typography;
        this.resources = resources == null ? Resource.create() : resources;
        this.chart = chart == null ? Chart.create() : chart;
    }

    /**
     * Starts a Builder with a freshly built default Meta, so build() gets a non-null meta unless
     * meta(null) is called. toBuilder skips this path and carries over the widget's own meta
     * instead.
     */
    public static Builder builder() {
        return new Builder().meta(Meta.builder().build());
    }

    public static class Builder {
        private String id;
        private String name;
        private CdeModel.Meta meta;
        /**
         * Files are collected as two parallel lists, not a map, so each key stays paired with the
         * value at the same index until build() merges them. Keys may repeat here.
         */
        private ArrayList<String> files$key;
        private ArrayList<CdeModel.File> files$value;
        /**
         * Options use the same parallel-list scheme as files.
         */
        private ArrayList<String> options$key;
        private ArrayList<Object> options$value;
        private Map<String, String> compiled;
        private Framework framework;
        private Typography typography;
        private Resource resources;
        private Chart chart;

        Builder() {
        }

        public Builder id(String id) {
            this.id = id;
            return this;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder meta(CdeModel.Meta meta) {
            this.meta = meta;
            return this;
        }

        /**
         * Both lists are created together on first use, so they are always both null or both
         * non-null.
         */
        public Builder file(String fileKey, CdeModel.File fileValue) {
            if (this.files$key == null) {
                this.files$key = new ArrayList<>();
                this.files$value = new ArrayList<>();
            }
            this.files$key.add(fileKey);
            this.files$value.add(fileValue);
            return this;
        }

        /**
         * Appends every entry in the given map's iteration order; a null map throws
         * NullPointerException at entrySet().
         */
        public Builder files(Map<? extends String, ? extends CdeModel.File> files) {
            if (this.files$key == null) {
                this.files$key = new ArrayList<>();
                this.files$value = new ArrayList<>();
            }
            for (Map.Entry<? extends String, ? extends CdeModel.File> entry : files.entrySet()) {
                this.files$key.add(entry.getKey());
                this.files$value.add(entry.getValue());
            }
            return this;
        }

        /**
         * Empties both lists but keeps them allocated; it does nothing when no file has been added
         * yet.
         */
        public Builder clearFiles() {
            if (this.files$key != null) {
                this.files$key.clear();
                this.files$value.clear();
            }
            return this;
        }

        public Builder option(String optionKey, Object optionValue) {
            if (this.options$key == null) {
                this.options$key = new ArrayList<>();
                this.options$value = new ArrayList<>();
            }
            this.options$key.add(optionKey);
            this.options$value.add(optionValue);
            return this;
        }

        public Builder options(Map<? extends String, ? extends Object> options) {
            if (this.options$key == null) {
                this.options$key = new ArrayList<>();
                this.options$value = new ArrayList<>();
            }
            for (Map.Entry<? extends String, ? extends Object> entry : options.entrySet()) {
                this.options$key.add(entry.getKey());
                this.options$value.add(entry.getValue());
            }
            return this;
        }

        public Builder clearOptions() {
            if (this.options$key != null) {
                this.options$key.clear();
                this.options$value.clear();
            }
            return this;
        }

        /**
         * Keeps the caller's map reference; unlike files and options, it is not copied at build().
         */
        public Builder compiled(Map<String, String> compiled) {
            this.compiled = compiled;
            return this;
        }

        public Builder framework(Framework framework) {
            this.framework = framework;
            return this;
        }

        public Builder typography(Typography typography) {
            this.typography = typography;
            return this;
        }

        public Builder resources(Resource resources) {
            this.resources = resources;
            return this;
        }

        public Builder chart(Chart chart) {
            this.chart = chart;
            return this;
        }

        public Widget build() {
            // collected entries become an unmodifiable map, keeping insertion order
            Map<String, CdeModel.File> files;
            // The entry count picks the map's shape: zero gives the shared empty map, one gives a
            // singleton map, and more give a LinkedHashMap that is then wrapped.
            switch (this.files$key == null ? 0 : this.files$key.size()) {
                case 0:
                    files = Collections.emptyMap();
                    break;
                case 1:
                    files = Collections.singletonMap(this.files$key.get(0), this.files$value.get(0));
                    break;
                default:
                    // The initial capacity keeps the entries within the default 0.75 load factor.
                    // For example, 6 entries give 1 + 6 + (6-3)/3 = 8, and 2 entries give 1 + 2 +
                    // 0 = 3. From 2^30 entries on, Integer.MAX_VALUE is requested instead.
                    files = new LinkedHashMap<>(this.files$key.size() < 1073741824
                            ? 1 + this.files$key.size() + (this.files$key.size() - 3) / 3 : Integer.MAX_VALUE);
                    for (int i = 0; i < this.files$key.size(); i++) {
                        // A repeated key overwrites the earlier value but keeps the position of
                        // its first insertion, so two entries with the same key end as a one-entry
                        // map.
                        files.put(this.files$key.get(i), this.files$value.get(i));
                    }
                    files = Collections.unmodifiableMap(files);
                    break;
            }
            Map<String, Object> options;
            // Options are built with the same rules as files, including capacity and duplicate
            // handling.
            switch (this.options$key == null ? 0 : this.options$key.size()) {
                case 0:
                    options = Collections.emptyMap();
                    break;
                case 1:
                    options = Collections.singletonMap(this.options$key.get(0), this.options$value.get(0));
                    break;
                default:
                    options = new LinkedHashMap<>(this.options$key.size() < 1073741824
                            ? 1 + this.options$key.size() + (this.options$key.size() - 3) / 3 : Integer.MAX_VALUE);
                    for (int i = 0; i < this.options$key.size(); i++) {
                        options.put(this.options$key.get(i), this.options$value.get(i));
                    }
                    options = Collections.unmodifiableMap(options);
                    break;
            }
            // The four setting references pass through uncopied; the constructor replaces any
            // nulls among them with defaults.
            return new Widget(this.id, this.name, this.meta, files, options, this.compiled, this.framework,
                    this.typography, this.resources, this.chart);
        }

        @Override
        public String toString() {
            return "Widget.Builder(id=" + this.id + ", name=" + this.name + ", meta=" + this.meta + ", files$key=" + this.files$key + ", files$value=" + this.files$value + ", options$key=" + this.options$key + ", options$value=" + this.options$value + ", compiled=" + this.compiled + ", framework=" + this.framework + ", typography=" + this.typography + ", resources=" + this.resources + ", chart=" + this.chart + ")";
        }
    }

    /**
     * Copies id, name, meta, compiled and the four settings by reference. Files and options are
     * re-added entry by entry, so the next build() creates new maps.
     */
    public Builder toBuilder() {
        return new Builder()
                .id(this.id)
                .name(this.name)
                .meta(this.meta)
                .files(this.files)
                .options(this.options)
                .compiled(this.compiled)
                .framework(this.framework)
                .typography(this.typography)
                .resources(this.resources)
                .chart(this.chart)
                ;
    }

    public Framework getFramework() {
        return framework;
    }

    public Typography getTypography() {
        return typography;
    }

    public Resource getResources() {
        return resources;
    }

    public Chart getChart() {
        return chart;
    }

    /**
     * Setters store null as given; only the full constructor substitutes defaults.
     */
    public void setFramework(Framework framework) {
        this.framework = framework;
    }

    public void setTypography(Typography typography) {
        this.typography = typography;
    }

    public void setResources(Resource resources) {
        this.resources = resources;
    }

    public void setChart(Chart chart) {
        this.chart = chart;
    }

    /**
     * Compares CdeModel's state through super.equals, then each setting with null-safe equals. The
     * canEqual check lets a subclass that overrides it refuse equality with a plain Widget,
     * keeping the result symmetric.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof Widget)) return false;
        final Widget other = (Widget) o;
        if (!other.canEqual(this)) return false;
        if (!super.equals(o)) return false;
        final Object this$framework = this.getFramework();
        final Object other$framework = other.getFramework();
        if (this$framework == null ? other$framework != null : !this$framework.equals(other$framework)) return false;
        final Object this$typography = this.getTypography();
        final Object other$typography = other.getTypography();
        if (this$typography == null ? other$typography != null : !this$typography.equals(other$typography))
            return false;
        final Object this$resources = this.getResources();
        final Object other$resources = other.getResources();
        if (this$resources == null ? other$resources != null : !this$resources.equals(other$resources)) return false;
        final Object this$chart = this.getChart();
        final Object other$chart = other.getChart();
        if (this$chart == null ? other$chart != null : !this$chart.equals(other$chart)) return false;
        return true;
    }

    @Override
    protected boolean canEqual(final Object other) {
        return other instanceof Widget;
    }

    /**
     * Mixes super.hashCode with each setting using multiplier 59 and 43 for a null, covering the
     * same fields that equals compares.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        result = result * PRIME + super.hashCode();
        final Object $framework = this.getFramework();
        result = result * PRIME + ($framework == null ? 43 : $framework.hashCode());
        final Object $typography = this.getTypography();
        result = result * PRIME + ($typography == null ? 43 : $typography.hashCode());
        final Object $resources = this.getResources();
        result = result * PRIME + ($resources == null ? 43 : $resources.hashCode());
        final Object $chart = this.getChart();
        result = result * PRIME + ($chart == null ? 43 : $chart.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "Widget(super=" + super.toString() + ", framework=" + this.getFramework() + ", typography=" + this.getTypography() + ", resources=" + this.getResources() + ", chart=" + this.getChart() + ")";
    }

}
