// Stand-in for the JavaScript/TypeScript language framework: only the members this project calls.
package com.intellij.javascript.typeEngine;

/** Why the service-powered type engine is asked. */
public enum JSServicePoweredTypeEngineUsageContext {
  HIGHLIGHTING, COMPLETION, OTHER
}
