// Stand-in for the YAML language framework: only the members this project calls.
package org.jetbrains.yaml;

import com.intellij.openapi.project.Project;
import org.jetbrains.yaml.psi.YAMLFile;
import org.jetbrains.yaml.psi.YAMLKeyValue;
import org.jetbrains.yaml.psi.YAMLMapping;
import org.jetbrains.yaml.psi.impl.YAMLTreeBuilder;

/** Creates YAML elements from text, in a file of no project folder. */
public final class YAMLElementGenerator {
  private final Project project;

  private YAMLElementGenerator(Project project) {
    this.project = project;
  }

  public static YAMLElementGenerator getInstance(Project project) {
    return new YAMLElementGenerator(project);
  }

  public YAMLFile createDummyYamlWithText(String text) {
    return YAMLTreeBuilder.parse(project, null, "dummy.yaml", text);
  }

  /** A line break. */
  public com.intellij.psi.PsiElement createEol() {
    return new org.jetbrains.yaml.psi.impl.YAMLPsiElementImpl("\n");
  }

  /** [size] spaces. */
  public com.intellij.psi.PsiElement createIndent(int size) {
    return new org.jetbrains.yaml.psi.impl.YAMLPsiElementImpl(" ".repeat(size));
  }

  public YAMLKeyValue createYamlKeyValue(String keyName, String valueText) {
    YAMLFile file = createDummyYamlWithText(keyName + ": " + valueText);
    return ((YAMLMapping)file.getDocuments().get(0).getTopLevelValue()).getKeyValues().iterator().next();
  }
}
