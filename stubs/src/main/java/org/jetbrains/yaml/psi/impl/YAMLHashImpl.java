// Stand-in for the YAML language framework (PSI): only the members this project calls.
package org.jetbrains.yaml.psi.impl;

/** A flow mapping: {a: 1}. */
public class YAMLHashImpl extends YAMLMappingImpl {
}
