/*
 * Runtime-visible annotation for types that declares a language, type and file extension, with an
 * optional mode, option type names and an order that defaults to 1000.
 */
package io.toro.cde.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface CompilerMetadata {

    String language();

    String type();

    String mode() default "";

    String ext();

    String[] optionTypes() default {};

    int order() default 1000;
}
