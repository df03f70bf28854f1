/*
 * Strips stack frames whose class name begins with any of a set of package prefixes; the default
 * set is io.toro.cde, sun and javax. The throwable is changed in place and returned, while its
 * causes and suppressed exceptions keep their frames.
 */
package io.toro.cde.core.common.util;

import java.util.ArrayList;
import java.util.List;

public final class StackTraces {

	private static final String[] CDE_PACKAGES = new String[] {"io.toro.cde", "sun", "javax"};

	public static Throwable sanitize(final Throwable t, final String[] packagePrefixes) {
		final StackTraceElement[] stackTrace = t.getStackTrace();
		final List<StackTraceElement> newTrace = new ArrayList<>(stackTrace.length / 2);
		for (StackTraceElement stackTraceElement : stackTrace) {
			boolean exclude = false;
			for (String prefix : packagePrefixes) {
				// This is a plain string prefix test, so prefix sun removes sun.reflect frames and
				// any other class whose name begins with those letters.
				if (stackTraceElement.getClassName().startsWith(prefix)) {
					exclude = true;
					break;
				}
			}
			if (!exclude) {
				newTrace.add(stackTraceElement);
			}
		}

		final StackTraceElement[] clean = new StackTraceElement[newTrace.size()];
		newTrace.toArray(clean);
		t.setStackTrace(clean);
		return t;
	}

	public static Throwable sanitize(final Throwable t) {
		return sanitize(t, CDE_PACKAGES);
	}
}
