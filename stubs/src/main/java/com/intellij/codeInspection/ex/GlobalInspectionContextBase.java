// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.codeInspection.ex;

import com.intellij.analysis.AnalysisScope;
import com.intellij.codeInspection.GlobalInspectionContext;
import com.intellij.codeInspection.GlobalSimpleInspectionTool;
import com.intellij.codeInspection.InspectionManager;
import com.intellij.codeInspection.ProblemDescriptionsProcessor;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.codeInspection.lang.GlobalInspectionContextExtension;
import com.intellij.codeInspection.lang.InspectionExtensionsFactory;
import com.intellij.codeInspection.reference.RefManager;
import com.intellij.ide.host.PluginDescriptors;
import com.intellij.ide.host.Registration;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One "Inspect Code" run over a scope: the registered inspections of the project's profile, the extensions the
 * registered {@code codeInspection.InspectionExtension} factories add, and the problems the file-by-file
 * ({@link GlobalSimpleInspectionTool}) inspections find.
 */
public class GlobalInspectionContextBase implements GlobalInspectionContext {
  private final Project project;
  private final List<Tools> usedTools = new ArrayList<>();
  private final Map<Key<?>, GlobalInspectionContextExtension<?>> extensions = new HashMap<>();
  private AnalysisScope currentScope;

  /**
   * Unlike the host, which takes its tools from the profile, this stub builds the tool list from
   * the plugins' registrations of local and global inspections.
   */
  public GlobalInspectionContextBase(Project project) {
    this.project = project;
    InspectionProfileImpl profile = com.intellij.profile.codeInspection.InspectionProfileManager.getInstance(project).getCurrentProfile();
    for (Registration r : PluginDescriptors.INSTANCE.getRegistrations()) {
      if (!"com.intellij.localInspection".equals(r.getKind()) && !"com.intellij.globalInspection".equals(r.getKind())) continue;
      String shortName = r.getAttributes().get("shortName");
      if (shortName == null || r.getClassName() == null) continue;
      InspectionToolWrapper<Object, Object> wrapper = new InspectionToolWrapper<>(shortName, () -> PluginDescriptors.extension(r));
      usedTools.add(new Tools() {
        @Override
        public String getShortName() {
          return shortName;
        }

        @Override
        public boolean isEnabled() {
          ToolsImpl state = profile.getToolsOrNull(shortName, project);
          return state == null || state.isEnabled();
        }

        @Override
        public InspectionToolWrapper<?, ?> getTool() {
          return wrapper;
        }
      });
    }
  }

  @Override
  public Project getProject() {
    return project;
  }

  public List<Tools> getUsedTools() {
    return usedTools;
  }

  public AnalysisScope getCurrentScope() {
    return currentScope;
  }

  /**
   * The host's reference manager builds a graph of references over the scope; this one only hands
   * back the current scope.
   */
  public RefManager getRefManager() {
    return () -> currentScope;
  }

  @Override
  @SuppressWarnings("unchecked")
  public <T> T getExtension(Key<T> key) {
    return (T)extensions.get(key);
  }

  /**
   * Runs the enabled file-by-file inspections over every file of [scope], between the extensions' pre- and post-run
   * work; returns the problems by inspection short name.
   */
  public Map<String, List<ProblemDescriptor>> doInspections(AnalysisScope scope) {
    currentScope = scope;
    extensions.clear();
    for (Object factory : PluginDescriptors.extensions("com.intellij.codeInspection.InspectionExtension")) {
      GlobalInspectionContextExtension<?> extension = ((InspectionExtensionsFactory)factory).createGlobalInspectionContextExtension();
      extensions.put(extension.getID(), extension);
    }
    List<Tools> globalTools = new ArrayList<>();
    List<Tools> localTools = new ArrayList<>();
    for (Tools tools : usedTools) {
      Registration r = com.intellij.codeInsight.daemon.HighlightDisplayKey.registration(tools.getShortName());
      ("com.intellij.globalInspection".equals(r.getKind()) ? globalTools : localTools).add(tools);
    }
    Map<String, List<ProblemDescriptor>> problems = new LinkedHashMap<>();
    try {
      for (GlobalInspectionContextExtension<?> extension : extensions.values()) {
        extension.performPreRunActivities(globalTools, localTools, this);
      }
      InspectionManager manager = InspectionManager.getInstance(project);
      ProblemDescriptionsProcessor processor = new ProblemDescriptionsProcessor() {
      };
      // Only the file-by-file global inspections run over the files here; the local inspections in
      // localTools reach the extensions' pre-run work but are never run, unlike the host's batch
      // run, which runs them too.
      scope.accept(file -> {
        PsiFile psiFile = PsiManager.getInstance(project).findFile(file);
        if (psiFile == null) return true;
        for (Tools tools : globalTools) {
          if (!tools.isEnabled() || !(tools.getTool().getTool() instanceof GlobalSimpleInspectionTool tool)) continue;
          ProblemsHolder holder = new ProblemsHolder(manager, psiFile, false);
          tool.checkFile(psiFile, manager, holder, this, processor);
          if (holder.hasResults()) problems.computeIfAbsent(tools.getShortName(), k -> new ArrayList<>()).addAll(holder.getResults());
        }
        return true;
      });
      List<InspectionToolWrapper<?, ?>> wrappers = new ArrayList<>();
      for (Tools tools : globalTools) wrappers.add(tools.getTool());
      for (GlobalInspectionContextExtension<?> extension : extensions.values()) {
        extension.performPostRunActivities(wrappers, this);
      }
    }
    finally {
      extensions.values().forEach(GlobalInspectionContextExtension::cleanup);
    }
    return problems;
  }
}
