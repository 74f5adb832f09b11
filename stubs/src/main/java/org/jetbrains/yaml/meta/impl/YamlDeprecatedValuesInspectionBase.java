// Stand-in for the YAML language framework (meta model): only the members this project calls.
package org.jetbrains.yaml.meta.impl;

import com.intellij.codeInspection.LocalInspectionTool;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import org.jetbrains.yaml.meta.model.YamlEnumType;
import org.jetbrains.yaml.psi.YAMLKeyValue;
import org.jetbrains.yaml.psi.YAMLScalar;

/** Reports keys whose field is deprecated and enum values that are deprecated literals. */
public abstract class YamlDeprecatedValuesInspectionBase extends LocalInspectionTool {
  protected abstract YamlMetaTypeProvider getMetaTypeProvider(ProblemsHolder holder);

  @Override
  public PsiElementVisitor buildVisitor(ProblemsHolder holder, boolean isOnTheFly) {
    YamlMetaTypeProvider provider = getMetaTypeProvider(holder);
    return new PsiElementVisitor() {
      @Override
      public void visitElement(PsiElement element) {
        if (!(element instanceof YAMLKeyValue keyValue)) return;
        YamlMetaTypeProvider.MetaTypeProxy proxy = provider.getKeyValueProxy(keyValue);
        if (proxy == null) return;
        // With this stub's YamlEnumType, whose isLiteralDeprecated always gives false, only
        // deprecated keys get reported here.
        if (proxy.getField().isDeprecated()) {
          holder.registerProblem(keyValue.getKey(), "Deprecated key '" + keyValue.getKeyText() + "'", ProblemHighlightType.LIKE_DEPRECATED);
        }
        else if (proxy.getMetaType() instanceof YamlEnumType enumType && keyValue.getValue() instanceof YAMLScalar scalar
                 && enumType.isLiteralDeprecated(scalar.getTextValue())) {
          holder.registerProblem(scalar, "Deprecated value '" + scalar.getTextValue() + "'", ProblemHighlightType.LIKE_DEPRECATED);
        }
      }
    };
  }
}
