/*
 * Specializes Portable so that the external form is always a File.
 */
package io.toro.cde.core.port;

import java.io.File;
import java.io.Serializable;

public interface FilePortable<T extends Serializable> extends Portable<T, File> {

}
