// Stand-in for the YAML language framework (PSI): only the members this project calls.
package org.jetbrains.yaml.psi;

import com.intellij.psi.PsiElement;

public interface YAMLPsiElement extends PsiElement {
}
