// Stand-in for the YAML language framework (meta model): only the members this project calls.
package org.jetbrains.yaml.meta.impl;

import com.intellij.openapi.util.ModificationTracker;
import com.intellij.psi.PsiElement;
import org.jetbrains.yaml.meta.model.Field;
import org.jetbrains.yaml.meta.model.YamlMetaType;
import org.jetbrains.yaml.psi.*;

import java.util.function.Function;

/**
 * Finds the meta type of a YAML value by walking from its document's root field down through keys and
 * sequence items.
 */
public class YamlMetaTypeProvider {
  /** The field a value belongs to and the value's type. */
  public interface MetaTypeProxy {
    Field getField();

    YamlMetaType getMetaType();
  }

  private record Proxy(Field field, YamlMetaType metaType) implements MetaTypeProxy {
    @Override
    public Field getField() {
      return field;
    }

    @Override
    public YamlMetaType getMetaType() {
      return metaType;
    }
  }

  private final Function<YAMLDocument, Field> rootProvider;
  private final ModificationTracker modificationTracker;

  public YamlMetaTypeProvider(Function<YAMLDocument, Field> rootProvider, ModificationTracker modificationTracker) {
    this.rootProvider = rootProvider;
    this.modificationTracker = modificationTracker;
  }

  public ModificationTracker getModificationTracker() {
    return modificationTracker;
  }

  /** The proxy of the value at or above the element (a key-value stands for its value's parent mapping). */
  public MetaTypeProxy getMetaTypeProxy(PsiElement element) {
    PsiElement e = element;
    while (e != null && !(e instanceof YAMLValue)) {
      if (e instanceof YAMLFile || e instanceof YAMLDocument) return null;
      e = e.getParent();
    }
    return e == null ? null : getValueProxy((YAMLValue)e);
  }

  private MetaTypeProxy getValueProxy(YAMLValue value) {
    PsiElement parent = value.getParent();
    if (parent instanceof YAMLDocument document) {
      Field root = rootProvider.apply(document);
      return root == null ? null : new Proxy(root, root.getType(value));
    }
    if (parent instanceof YAMLKeyValue keyValue) {
      MetaTypeProxy keyValueProxy = getKeyValueProxy(keyValue);
      return keyValueProxy == null ? null : new Proxy(keyValueProxy.getField(), keyValueProxy.getField().getType(value));
    }
    if (parent instanceof YAMLSequenceItem item && item.getParent() instanceof YAMLSequence sequence) {
      MetaTypeProxy sequenceProxy = getValueProxy(sequence);
      if (sequenceProxy == null) return null;
      Field field = sequenceProxy.getField();
      return new Proxy(field, field.isMany() ? field.getType(value) : sequenceProxy.getMetaType());
    }
    return null;
  }

  /** The proxy of a key-value's field, found on the type of the mapping that holds it. */
  public MetaTypeProxy getKeyValueProxy(YAMLKeyValue keyValue) {
    YAMLMapping mapping = keyValue.getParentMapping();
    if (mapping == null) return null;
    MetaTypeProxy mappingProxy = getValueProxy(mapping);
    if (mappingProxy == null || mappingProxy.getMetaType() == null) return null;
    Field field = mappingProxy.getMetaType().findFeatureByName(keyValue.getKeyText());
    return field == null ? null : new Proxy(field, field.getType(keyValue.getValue()));
  }
}
