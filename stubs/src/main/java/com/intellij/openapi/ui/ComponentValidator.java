// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.ui;

import com.intellij.openapi.Disposable;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.function.BiFunction;
import java.util.function.Supplier;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.border.Border;

/** Checks a component's value and outlines it while the value is wrong. */
public class ComponentValidator {
  /** Outlines the component itself. */
  public static final BiFunction<JComponent, ValidationInfo, JComponent> CWBB_PROVIDER = (component, info) -> component;

  private Supplier<ValidationInfo> validator = () -> null;
  private Supplier<ValidationInfo> focusValidator = () -> null;
  private BiFunction<JComponent, ValidationInfo, JComponent> outlineProvider = CWBB_PROVIDER;
  private JComponent component;
  private Border originalBorder;
  private boolean enabled = true;
  private ValidationInfo validationInfo;

  /**
   * Unlike the platform, the parent disposable is ignored, so disposing it does not uninstall the
   * validator.
   */
  public ComponentValidator(Disposable parentDisposable) {
  }

  public ComponentValidator withValidator(Supplier<ValidationInfo> validator) {
    this.validator = validator;
    return this;
  }

  public ComponentValidator withFocusValidator(Supplier<ValidationInfo> validator) {
    this.focusValidator = validator;
    return this;
  }

  public ComponentValidator withOutlineProvider(BiFunction<JComponent, ValidationInfo, JComponent> provider) {
    this.outlineProvider = provider;
    return this;
  }

  public ComponentValidator installOn(JComponent component) {
    this.component = component;
    this.originalBorder = component.getBorder();
    return this;
  }

  /** Starts checking on focus loss too. */
  public ComponentValidator andStartOnFocusLost() {
    if (component != null) component.addFocusListener(new FocusAdapter() {
      @Override
      public void focusLost(FocusEvent e) {
        show(focusValidator.get());
      }
    });
    return this;
  }

  public void enableValidation() {
    enabled = true;
  }

  public void revalidate() {
    if (enabled) show(validator.get());
  }

  /** The problem found by the last check, or null. */
  public ValidationInfo getValidationInfo() {
    return validationInfo;
  }

  private void show(ValidationInfo info) {
    validationInfo = info;
    if (component == null) return;
    JComponent outlined = outlineProvider.apply(component, info);
    // Unlike the platform's outline and message popup, this shows any problem, warning or error
    // alike, as a red line border and tooltip.
    outlined.setBorder(info == null ? originalBorder : BorderFactory.createLineBorder(java.awt.Color.RED));
    outlined.setToolTipText(info == null ? null : info.message);
  }
}
