/*
 * Abstract JPA entity base for models that hold named source files. It uses joined inheritance, so
 * each subtype has its own table joined to cde_models, with the type column as the discriminator.
 * Meta and options are stored as JSON text through attribute converters, and compiled output as
 * JSON in a large column. Files are an element collection of embedded File values. Subtypes set
 * type and supply prePersist, which the services call only for models without an id.
 */
package io.toro.cde.core;

import io.toro.cde.core.common.ObjectJsonAttributeConverter;

import java.io.Serializable;
import java.util.Map;

import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.DiscriminatorColumn;
import javax.persistence.ElementCollection;
import javax.persistence.Embeddable;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.Lob;
import javax.persistence.Table;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * Base of the models that hold source files: widgets, scripts and pages. Each subtype is told
 * apart by its type, which is also the entity discriminator.
 */
@Getter
@Setter(AccessLevel.PROTECTED)
@ToString
@EqualsAndHashCode
@NoArgsConstructor(access = AccessLevel.PROTECTED)
@AllArgsConstructor(access = AccessLevel.PROTECTED)
@Entity(name = "CdeModel")
@Table(name = CdeModel.TABLE_NAME)
@Inheritance(strategy = InheritanceType.JOINED)
@DiscriminatorColumn(name = CdeModel.DISCRIMINATOR_COLUMN)
public abstract class CdeModel implements Serializable {

    private static final long serialVersionUID = -3320937542467425391L;

    static final String TABLE_NAME = "cde_models";
    static final String DISCRIMINATOR_COLUMN = "type";

    @Id
    protected String id;

    protected String name;

    /**
     * The column is neither insertable nor updatable, so the discriminator mapping writes it and
     * this field only mirrors it. Subtypes fill it in their constructors, as Page does with
     * "page".
     */
    @Column(name = DISCRIMINATOR_COLUMN, insertable = false, updatable = false)
    protected String type;

    /**
     * CdeModelMetaAttributeConverter stores meta as JSON text, in a column of length 10240.
     */
    @Lob
    @Convert(converter = CdeModelMetaAttributeConverter.class)
    @Column(length = 10240)
    protected Meta meta;

    /**
     * Each key names one file, as the example's "index" key holds the widget's HTML.
     */
    @ElementCollection
    protected Map<String, File> files;

    /**
     * Options alone have a public setter. Any value Jackson can write is kept as JSON text of
     * length up to 10240.
     */
    @Lob
    @Convert(converter = ObjectJsonAttributeConverter.class)
    @Column(length = 10240)
    @Setter(AccessLevel.PUBLIC)
    protected Map<String, Object> options;

    /**
     * Compiled output is stored as JSON in a column of length 4194304, the same size as a File's
     * content.
     */
    @Lob
    @Convert(converter = ObjectJsonAttributeConverter.class)
    @Column(length = 4194304)
    protected Map<String, String> compiled;

    /**
     * Gives the model a new id before it is first stored.
     */
    protected abstract void prePersist();

    /**
     * Descriptive data of a model.
     */
    @Getter
    @Setter(AccessLevel.PROTECTED)
    @ToString
    @EqualsAndHashCode
    @lombok.Builder(builderClassName = "Builder")
    @NoArgsConstructor(access = AccessLevel.PACKAGE)
    @AllArgsConstructor(access = AccessLevel.PACKAGE)
    public static class Meta implements Serializable {

        private static final long serialVersionUID = 4633208470254880131L;

        private String description;
        private String version;
    }

    /**
     * One source file of a model: its language and its content.
     */
    @Embeddable
    @Getter
    @Setter(AccessLevel.PROTECTED)
    @ToString
    @EqualsAndHashCode
    @lombok.Builder(builderClassName = "Builder")
    @NoArgsConstructor(access = AccessLevel.PACKAGE)
    @AllArgsConstructor(access = AccessLevel.PACKAGE)
    public static class File implements Serializable {

        private static final long serialVersionUID = -6081564838617223590L;

        private String language;

        /**
         * Same 4194304 length as the compiled map, so one file's content can fill as much as all
         * compiled output.
         */
        @Lob
        @Column(length = 4194304)
        private String content;
    }
}
