// Stand-in for the JavaScript/TypeScript language framework: only the members this project calls.
package com.intellij.lang.javascript.service.protocol;

/** Marker of the objects sent to a language service as command arguments. */
public interface JSLanguageServiceObject {
}
