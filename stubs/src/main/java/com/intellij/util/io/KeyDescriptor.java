// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.util.io;

/** Writes and reads index keys. */
public interface KeyDescriptor<T> extends DataExternalizer<T> {
}
