// Stand-in for the YAML language framework (PSI): only the members this project calls.
package org.jetbrains.yaml.psi.impl;

/** A flow sequence: [a, b]. */
public class YAMLArrayImpl extends YAMLSequenceImpl {
}
