/*
 * Hooks that CompilerManager calls before and after each compile attempt, on the same options map.
 */
package io.toro.cde.core.processor;

import java.util.Map;

public interface ContextCustomizer {
    public static final String KEY_OBJECT_ID = Options.internalKey("objectId");
    public static final String KEY_OBJECT_NAME = Options.internalKey("objectName");
    
    public void buildContext(Map<String, Object> context);
    
    public void destroyContext(Map<String, Object> context);

}
