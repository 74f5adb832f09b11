// Stand-in for the YAML language framework (meta model): only the members this project calls.
package org.jetbrains.yaml.meta.model;

import org.jetbrains.yaml.psi.YAMLValue;

/** A key of a meta class with the type of its value. */
public class Field {
  /** Gives a field's type, possibly specialized by the value at hand. */
  public interface MetaTypeSupplier {
    YamlMetaType getMainType();

    default YamlMetaType getSpecializedType(YAMLValue element) {
      return null;
    }
  }

  private final String name;
  private final MetaTypeSupplier typeSupplier;
  private boolean many;
  private boolean required;
  private boolean anyNameAllowed;
  private boolean deprecated;

  public Field(String name, YamlMetaType mainType) {
    this(name, () -> mainType);
  }

  public Field(String name, MetaTypeSupplier typeSupplier) {
    this.name = name;
    this.typeSupplier = typeSupplier;
  }

  public String getName() {
    return name;
  }

  public YamlMetaType getDefaultType() {
    return typeSupplier.getMainType();
  }

  /** The type for the value: the supplier's specialized type if it has one, else the default type. */
  public YamlMetaType getType(YAMLValue value) {
    YamlMetaType specialized = value == null ? null : typeSupplier.getSpecializedType(value);
    return specialized != null ? specialized : getDefaultType();
  }

  public boolean isMany() {
    return many;
  }

  public Field withMultiplicityMany(boolean many) {
    this.many = many;
    return this;
  }

  public boolean isRequired() {
    return required;
  }

  public Field setRequired() {
    required = true;
    return this;
  }

  public boolean isAnyNameAllowed() {
    return anyNameAllowed;
  }

  public Field withAnyName() {
    anyNameAllowed = true;
    return this;
  }

  public boolean isDeprecated() {
    return deprecated;
  }

  public Field setDeprecated(boolean deprecated) {
    this.deprecated = deprecated;
    return this;
  }

  @Override
  public String toString() {
    return name + ": " + getDefaultType();
  }
}
