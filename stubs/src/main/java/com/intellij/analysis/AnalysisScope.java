// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.analysis;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.Processor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** What an "Inspect Code" run covers: the project, modules, a directory or a file. */
public class AnalysisScope {
  public static final int PROJECT = 1;
  public static final int DIRECTORY = 2;
  public static final int FILE = 3;
  public static final int MODULE = 4;
  public static final int MODULES = 7;

  private final int type;
  private final Project project;
  private final List<Module> modules;
  private final PsiElement element;
  private com.intellij.psi.search.SearchScope searchScope;
  private boolean analyzeInjectedCode = true;

  private AnalysisScope(int type, Project project, List<Module> modules, PsiElement element) {
    this.type = type;
    this.project = project;
    this.modules = modules;
    this.element = element;
  }

  public AnalysisScope(Project project) {
    this(PROJECT, project, List.of(), null);
  }

  public AnalysisScope(Module module) {
    this(MODULE, module.getProject(), List.of(module), null);
  }

  public AnalysisScope(Project project, Collection<Module> modules) {
    this(MODULES, project, List.copyOf(modules), null);
  }

  public AnalysisScope(PsiDirectory directory) {
    this(DIRECTORY, directory.getProject(), List.of(), directory);
  }

  public AnalysisScope(PsiFile file) {
    this(FILE, file.getProject(), List.of(), file);
  }

  /** The project's files that [scope] contains. */
  public AnalysisScope(com.intellij.psi.search.SearchScope scope, Project project) {
    // In the platform this constructor makes a CUSTOM scope, so getScopeType there does not give
    // PROJECT. This stub reports PROJECT and filters the base directory walk through the search
    // scope.
    this(PROJECT, project, List.of(), null);
    searchScope = scope;
  }

  public void setAnalyzeInjectedCode(boolean analyzeInjectedCode) {
    this.analyzeInjectedCode = analyzeInjectedCode;
  }

  public boolean isAnalyzeInjectedCode() {
    return analyzeInjectedCode;
  }

  /** The files of the scope, in walk order. */
  public List<VirtualFile> getFiles() {
    List<VirtualFile> files = new ArrayList<>();
    accept(file -> {
      if (searchScope == null || searchScope.contains(file)) files.add(file);
      return true;
    });
    return files;
  }

  public int getScopeType() {
    return type;
  }

  public Project getProject() {
    return project;
  }

  public Module getModule() {
    return type == MODULE ? modules.get(0) : null;
  }

  public List<Module> getModules() {
    return modules;
  }

  public PsiElement getElement() {
    return element;
  }

  /** Shows [processor] every file of the scope (folders walked recursively) until it returns false. */
  public boolean accept(Processor<? super VirtualFile> processor) {
    List<VirtualFile> roots = new ArrayList<>();
    switch (type) {
      // A project scope walks only the base directory here, every file under it. The platform
      // walks the project's file index, which leaves out excluded folders.
      case PROJECT -> { if (project.getBaseDir() != null) roots.add(project.getBaseDir()); }
      case MODULE, MODULES -> modules.forEach(m -> roots.addAll(List.of(ModuleRootManager.getInstance(m).getContentRoots())));
      case DIRECTORY -> roots.add(((PsiDirectory)element).getVirtualFile());
      default -> roots.add(((PsiFile)element).getVirtualFile());
    }
    for (VirtualFile root : roots) {
      if (!visit(root, processor)) return false;
    }
    return true;
  }

  private static boolean visit(VirtualFile file, Processor<? super VirtualFile> processor) {
    if (!file.isDirectory()) return processor.process(file);
    for (VirtualFile child : file.getChildren()) {
      if (!visit(child, processor)) return false;
    }
    return true;
  }
}
