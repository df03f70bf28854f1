/*
 * No-op customizer. CompilerManager starts with it, wrapped, until setContextCustomizer replaces
 * it.
 */
package io.toro.cde.core.processor;

import java.util.Map;

public class EmptyContextCustomizer implements ContextCustomizer {
    
    @Override
    public void buildContext(Map<String, Object> context) {
        
    }
    
    @Override
    public void destroyContext(Map<String, Object> context) {
        
    }
    
}
