/*
 * Pass-through CSS handler. Its single language is lowercase "css", which matches
 * CompilerManager's lowercased lookups, and its metadata sorts at order 2000.
 */
package io.toro.cde.core.processor;

import com.google.common.collect.ImmutableSet;

import io.toro.cde.annotation.CompilerMetadata;

import java.util.Collection;

/**
 * Serves CSS without any compilation
 * 
 *
 */
@CompilerMetadata(language="CSS", type=ProcessorTypes.TEXT_CSS, ext="css", order=2000)
public class CssCompiler extends PassthroughCompiler {
    static final String SUPPORTED_LANGUAGE = "css";
    
    @Override
    public Collection<String> getSupportedLanguages() {
        return ImmutableSet.of(SUPPORTED_LANGUAGE);
    }

}
