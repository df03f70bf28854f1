/*
 * Persistent script entity kept in the scripts table and told apart from other CdeModel kinds by
 * the "script" discriminator value. Both constructors fix the type to that value, and the builder
 * passes its fields straight to CdeModel. Just before insertion the entity is given a newly
 * generated id.
 */
package io.toro.cde.core.script;

import io.toro.cde.context.Optionable;
import io.toro.cde.core.CdeModel;
import io.toro.cde.core.common.IdAndName;
import io.toro.cde.core.common.IdGenerator;

import java.io.Serializable;
import java.util.Map;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.PrePersist;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Singular;
import lombok.ToString;

@ToString(callSuper = true)
@EqualsAndHashCode(callSuper = true)
@Entity(name = "CdeScript")
@Table(name = Script.TABLE_NAME)
@DiscriminatorValue(Script.DISCRIMINATOR)
public class Script extends CdeModel implements IdAndName, Optionable, Serializable {

    private static final long serialVersionUID = 238818923222607306L;

    static final String TABLE_NAME = "scripts";
    public static final String DISCRIMINATOR = "script";

    protected Script() {
        super();
        this.type = Script.DISCRIMINATOR;
    }

    @Override
    @PrePersist
    protected void prePersist() {
        // Replaces any id already present, including one supplied through the builder.
        this.id = IdGenerator.generateId();
    }

    @lombok.Builder(builderClassName = "Builder", toBuilder = true)
    protected Script(String id, String name, Meta meta,
                     @Singular Map<String, File> files,
                     @Singular Map<String, Object> options,
                     Map<String, String> compiled) {
        super(id, name, DISCRIMINATOR, meta, files, options, compiled);
    }
}
