/*
 * Holds serializable stylesheet and script lists, like the framework value but without a name. It
 * is built through a Lombok builder whose adders take one entry at a time.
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
public class Resource implements Serializable {

    private static final long serialVersionUID = -2106586474160652840L;

    @Getter
    @Singular
    @Setter(AccessLevel.PROTECTED)
    private Collection<String> stylesheets = new ArrayList<>();

    @Getter
    @Singular
    @Setter(AccessLevel.PROTECTED)
    private Collection<String> scripts = new ArrayList<>();

    /**
     * Yields an instance with both lists empty.
     */
    public static Resource create() {
        return new Resource();
    }

    /**
     * Returns an immutable copy, so repeated entries collapse and any edit to the result fails.
     */
    public Collection<String> getStylesheets() {
        return ImmutableSet.copyOf(this.stylesheets);
    }

    public Collection<String> getScripts() {
        return ImmutableSet.copyOf(this.scripts);
    }

}
