// Stand-in for the YAML language framework (meta model): only the members this project calls.
package org.jetbrains.yaml.meta.impl;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import org.jetbrains.yaml.meta.model.Field;
import org.jetbrains.yaml.meta.model.YamlMetaType;
import org.jetbrains.yaml.psi.YAMLDocument;
import org.jetbrains.yaml.psi.YAMLKeyValue;
import org.jetbrains.yaml.psi.YAMLValue;

/** Documents YAML keys and values from their meta types. */
public abstract class YamlDocumentationProviderBase {
  protected abstract YamlMetaTypeProvider getMetaTypeProvider(PsiElement element);

  protected boolean isRelevant(PsiElement element) {
    return true;
  }

  protected abstract String getDocumentation(Project project, YamlMetaType type, Field field);

  /** The documentation of the key (its field) or value (its type) at the element. */
  public String generateDoc(PsiElement element, PsiElement originalElement) {
    if (element == null || !isRelevant(element)) return null;
    YamlMetaTypeProvider provider = getMetaTypeProvider(element);
    for (PsiElement e = element; e != null; e = e.getParent()) {
      if (e instanceof YAMLKeyValue keyValue) {
        YamlMetaTypeProvider.MetaTypeProxy proxy = provider.getKeyValueProxy(keyValue);
        YamlMetaTypeProvider.MetaTypeProxy owner = provider.getMetaTypeProxy(keyValue);
        return proxy == null || owner == null ? null : getDocumentation(element.getProject(), owner.getMetaType(), proxy.getField());
      }
      if (e instanceof YAMLValue value && value.getParent() instanceof YAMLDocument) {
        YamlMetaTypeProvider.MetaTypeProxy proxy = provider.getMetaTypeProxy(value);
        return proxy == null ? null : getDocumentation(element.getProject(), proxy.getMetaType(), proxy.getField());
      }
    }
    return null;
  }
}
