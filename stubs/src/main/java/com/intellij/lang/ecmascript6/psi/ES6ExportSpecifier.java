// Stand-in for the JavaScript/TypeScript language framework: only the members this project calls.
package com.intellij.lang.ecmascript6.psi;

public interface ES6ExportSpecifier extends ES6ImportExportSpecifier {
}
