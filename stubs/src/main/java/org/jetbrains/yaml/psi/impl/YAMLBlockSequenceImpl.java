// Stand-in for the YAML language framework (PSI): only the members this project calls.
package org.jetbrains.yaml.psi.impl;

public class YAMLBlockSequenceImpl extends YAMLSequenceImpl {
}
