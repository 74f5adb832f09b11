// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.codeInspection.ex;

import com.intellij.ide.host.PluginDescriptors;
import com.intellij.ide.host.Registration;
import com.intellij.openapi.project.Project;

import java.util.LinkedHashMap;
import java.util.Map;

/** Which inspections are on: those plugin.xml registers as {@code localInspection}, as their registration says. */
public class InspectionProfileImpl implements com.intellij.codeInspection.InspectionProfile {
  private final String name;
  private final Map<String, ToolsImpl> tools = new LinkedHashMap<>();
  private final Map<String, Registration> registrations = new LinkedHashMap<>();
  private final Map<String, InspectionToolWrapper<?, ?>> wrappers = new LinkedHashMap<>();

  /** A profile of exactly [toolWrappers], all enabled. */
  public InspectionProfileImpl(String name, java.util.List<? extends InspectionToolWrapper<?, ?>> toolWrappers) {
    this.name = name;
    for (InspectionToolWrapper<?, ?> wrapper : toolWrappers) {
      tools.put(wrapper.getShortName(), new ToolsImpl(wrapper.getShortName(), true));
      wrappers.put(wrapper.getShortName(), wrapper);
    }
  }

  public InspectionProfileImpl(String name) {
    this.name = name;
    for (Registration r : PluginDescriptors.INSTANCE.getRegistrations()) {
      if (!"com.intellij.localInspection".equals(r.getKind()) && !"com.intellij.globalInspection".equals(r.getKind())) continue;
      String shortName = r.getAttributes().get("shortName");
      if (shortName != null) tools.put(shortName, new ToolsImpl(shortName, !"false".equals(r.getAttributes().get("enabledByDefault"))));
      if (shortName != null) registrations.put(shortName, r);
    }
  }

  public String getName() {
    return name;
  }

  /** The inspection {@code shortName} with its tool; null when the profile has none of that name. */
  public synchronized InspectionToolWrapper<?, ?> getInspectionTool(String shortName, Project project) {
    InspectionToolWrapper<?, ?> wrapper = wrappers.get(shortName);
    if (wrapper != null) return wrapper;
    Registration r = registrations.get(shortName);
    if (r == null || r.getClassName() == null) return null;
    String displayName = r.getAttributes().getOrDefault("displayName", shortName);
    wrapper = new InspectionToolWrapper<Object, Object>(shortName, () -> PluginDescriptors.INSTANCE.extension(r), displayName,
                                                        r.getAttributes().get("language"));
    wrappers.put(shortName, wrapper);
    return wrapper;
  }

  /** The enabled inspections with their tools. */
  public java.util.List<InspectionToolWrapper<?, ?>> getEnabledTools(Project project) {
    java.util.List<InspectionToolWrapper<?, ?>> result = new java.util.ArrayList<>();
    for (ToolsImpl t : tools.values()) {
      if (!t.isEnabled()) continue;
      InspectionToolWrapper<?, ?> wrapper = getInspectionTool(t.getShortName(), project);
      if (wrapper != null) result.add(wrapper);
    }
    return result;
  }

  /** Applies the changes [modifier] makes to the profile's model. */
  public void modifyProfile(java.util.function.Consumer<InspectionProfileModifiableModel> modifier) {
    modifier.accept(new InspectionProfileModifiableModel(this));
  }

  /** The registered inspection {@code shortName}; null when none is registered or it is no profile entry. */
  public com.intellij.codeInspection.InspectionProfileEntry getUnwrappedTool(String shortName, com.intellij.psi.PsiElement element) {
    Registration r = com.intellij.codeInsight.daemon.HighlightDisplayKey.registration(shortName);
    if (r == null || r.getClassName() == null) return null;
    return PluginDescriptors.extension(r) instanceof com.intellij.codeInspection.InspectionProfileEntry entry ? entry : null;
  }

  /** The level of the inspection of [key] as registered ({@code level}); WARNING when none is given. */
  public com.intellij.codeHighlighting.HighlightDisplayLevel getErrorLevel(com.intellij.codeInsight.daemon.HighlightDisplayKey key,
                                                                           com.intellij.psi.PsiElement element) {
    Registration r = com.intellij.codeInsight.daemon.HighlightDisplayKey.registration(key.getShortName());
    com.intellij.codeHighlighting.HighlightDisplayLevel level =
      r == null ? null : com.intellij.codeHighlighting.HighlightDisplayLevel.find(r.getAttributes().get("level"));
    return level != null ? level : com.intellij.codeHighlighting.HighlightDisplayLevel.WARNING;
  }

  /** The text style the inspection of [key] registers ({@code editorAttributes}); null when it registers none. */
  public com.intellij.openapi.editor.colors.TextAttributesKey getEditorAttributesKey(com.intellij.codeInsight.daemon.HighlightDisplayKey key,
                                                                                     com.intellij.psi.PsiElement element, Project project) {
    Registration r = com.intellij.codeInsight.daemon.HighlightDisplayKey.registration(key.getShortName());
    String name = r == null ? null : r.getAttributes().get("editorAttributes");
    return name == null ? null : com.intellij.openapi.editor.colors.TextAttributesKey.createTextAttributesKey(name);
  }

  /** The state of the inspection {@code shortName}; null when no plug-in registers it. */
  public ToolsImpl getToolsOrNull(String shortName, Project project) {
    return tools.get(shortName);
  }
}
