/*
 * Holds a framework name with its stylesheet and script lists as a serializable value, built
 * through a Lombok builder. Getters return immutable, de-duplicated copies, so callers cannot
 * alter the held lists.
 */
package io.toro.cde.core.common;

import com.google.common.collect.ImmutableSet;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.Singular;

@Builder(builderClassName = "Builder")
@NoArgsConstructor(access = AccessLevel.PACKAGE)
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@Data
@EqualsAndHashCode(callSuper = false)
public class Framework implements Serializable {

    private static final long serialVersionUID = 2128016176141993746L;

    @Getter
    @Setter(AccessLevel.PROTECTED)
    private String name;

    @Getter
    @Singular
    @Setter(AccessLevel.PROTECTED)
    private Collection<String> stylesheets = new ArrayList<>();

    @Getter
    @Singular
    @Setter(AccessLevel.PROTECTED)
    private Collection<String> scripts = new ArrayList<>();

    Framework(String name) {
        this.name = name;
    }

    /**
     * Factory for a placeholder instance named "none" with both lists empty, unlike instances made
     * through the builder.
     */
    public static Framework create() {
        Framework framework = new Framework();
        framework.name = "none";
        return framework;
    }

    /**
     * Copying into an ImmutableSet drops repeats but keeps first-seen order, e.g. [a.css, b.css,
     * a.css] yields [a.css, b.css]; a null entry makes the copy throw.
     */
    public Collection<String> getStylesheets() {
        return ImmutableSet.copyOf(this.stylesheets);
    }

    public Collection<String> getScripts() {
        return ImmutableSet.copyOf(this.scripts);
    }

}
