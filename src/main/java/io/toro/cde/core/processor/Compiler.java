package io.toro.cde.core.processor;

import java.io.Writer;
import java.util.Collection;
import java.util.Map;

/**
 * Turns a given input string into a compiled string.
 * 
 * The compiled string could be the same as the input in cases,
 * where the input does not need to be compiled. E.g. pure CSS,
 * or HTML.
 * 
 *
 */
public interface Compiler {
    
    /**
     * The result may equal the input when no compilation is needed.
     */
    public String compile(String input) throws CompilationException;
    
    public String compile(String input, Map<String, Object> options) throws CompilationException;

    /**
     * Writes the result to out instead of returning it.
     */
    public void compile(String input, Map<String, Object> options, Writer out) throws CompilationException;
    
    /**
     * Matched against the lowercased request language, so names should be lowercase.
     */
    public Collection<String> getSupportedLanguages();

}
