/*
 * Font settings of a widget, as a Lombok data class with a builder, package-level constructors and
 * protected setters. create gives an instance with both fields null.
 * TypographyJsonAttributeConverter round-trips it in the converter tests.
 */
package io.toro.cde.core.widget;

import java.io.Serializable;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The font settings of a widget.
 */
@Builder(builderClassName = "Builder")
@NoArgsConstructor(access = AccessLevel.PACKAGE)
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@Data
@Setter(AccessLevel.PROTECTED)
@EqualsAndHashCode(callSuper = false)
public class Typography implements Serializable {

    private static final long serialVersionUID = -5164925005357262530L;

    private String fontFamily;

    private String fontSize;

    /**
     * Starts with no font family or size set.
     */
    public static Typography create() {
        return new Typography();
    }
}
