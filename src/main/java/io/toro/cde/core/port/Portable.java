/*
 * Converts between a serializable value T and an external form U, with doImport reading U into T
 * and doExport writing T out as U.
 */
package io.toro.cde.core.port;

import java.io.Serializable;

public interface Portable<T extends Serializable, U> {
	public T doImport(U in);
	
	public U doExport(T in);
}
