/*
 * JPA entity for pages: a CdeModel subtype with its own pages table and the discriminator "page".
 * A page owns one Document and a list of Notes, both cascaded on every operation, and the notes
 * are joined through page_id. The builder constructor passes the discriminator to the base class.
 * prePersist assigns a freshly generated id, whether a service calls it for a page without an id
 * or JPA calls it on persist.
 */
package io.toro.cde.core.page;

import io.toro.cde.core.CdeModel;
import io.toro.cde.core.common.IdAndName;
import io.toro.cde.core.common.IdGenerator;
import io.toro.cde.core.page.note.Note;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.PrePersist;
import javax.persistence.Table;

import lombok.AccessLevel;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.Singular;
import lombok.ToString;

/**
 * A page: its document, the path it is served under, and the notes placed on it.
 */
@Getter
@Setter(AccessLevel.PROTECTED)
@ToString(callSuper = true)
@EqualsAndHashCode(callSuper = true)
@Entity(name = "CdePage")
@Table(name = Page.TABLE_NAME)
@DiscriminatorValue(Page.DISCRIMINATOR)
public class Page extends CdeModel implements IdAndName, Serializable {

    private static final long serialVersionUID = -1528402391893010553L;

    static final String TABLE_NAME = "pages";
    public static final String DISCRIMINATOR = "page";

    @Column(length = 1024)
    private String path;

    @OneToOne(cascade = CascadeType.ALL)
    private Document document;

    @OneToMany(cascade = CascadeType.ALL)
    @JoinColumn(name = "page_id")
    private List<Note> notes = new ArrayList<>();

    protected Page() {
        super();
        // Sets the discriminator for instances made through this constructor; the builder path
        // passes it to super instead.
        this.type = Page.DISCRIMINATOR;
    }

    @Override
    @PrePersist
    protected void prePersist() {
        // Overwrites any id already present. The services call it only when the id is null.
        this.id = IdGenerator.generateId();
    }

    @lombok.Builder(builderClassName = "Builder", toBuilder = true)
    protected Page(String id, String name, Meta meta,
                   @Singular Map<String, File> files,
                   @Singular Map<String, Object> options,
                   Map<String, String> compiled,
                   String path,
                   Document document,
                   @Singular List<Note> notes) {
        super(id, name, DISCRIMINATOR, meta, files, options, compiled);
        this.path = path;
        this.document = document;
        // This list comes from Lombok's @Singular builder, which builds an unmodifiable list.
        // DefaultPageService therefore copies it before adding or removing notes.
        this.notes = notes;
    }
}
