// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.codeInspection.reference;

/** Something a batch inspection reports problems for. */
public interface RefEntity {
  String getName();
}
