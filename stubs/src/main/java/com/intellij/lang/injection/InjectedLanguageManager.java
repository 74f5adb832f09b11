// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.lang.injection;

import com.intellij.lang.Language;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.testFramework.LightVirtualFile;

import java.util.ArrayList;
import java.util.List;

/**
 * Injects languages into hosts through the registered multiHostInjector extensions, on the first
 * call of {@link #getInjectedPsiFiles} for a host. An injected file is named after its host's file
 * and read by the file parsers of that name; offsets are not mapped between the two.
 */
public class InjectedLanguageManager {
  private static final InjectedLanguageManager INSTANCE = new InjectedLanguageManager();
  private static final Key<List<PsiFile>> INJECTED = Key.create("injected files");
  private static final Key<PsiElement> HOST = Key.create("injection host");

  public static InjectedLanguageManager getInstance(Project project) {
    return INSTANCE;
  }

  /** The files the registered injectors inject into the host. */
  public List<PsiFile> getInjectedPsiFiles(PsiElement host) {
    List<PsiFile> files = host.getUserData(INJECTED);
    if (files != null) return files;
    List<PsiFile> injected = new ArrayList<>();
    for (MultiHostInjector injector : ExtensionPointName.<MultiHostInjector>create("com.intellij.multiHostInjector").getExtensionList()) {
      if (injector.elementsToInjectIn().stream().anyMatch(c -> c.isInstance(host))) injector.getLanguagesToInject(new Registrar(injected), host);
    }
    files = List.copyOf(injected);
    host.putUserData(INJECTED, files);
    return files;
  }

  /** Builds each injected file from the text of its places. */
  private static final class Registrar implements MultiHostRegistrar {
    private final List<PsiFile> injected;
    private final StringBuilder text = new StringBuilder();
    private PsiElement host;

    Registrar(List<PsiFile> injected) {
      this.injected = injected;
    }

    @Override
    public MultiHostRegistrar startInjecting(Language language) {
      text.setLength(0);
      return this;
    }

    @Override
    public MultiHostRegistrar addPlace(String prefix, String suffix, PsiElement host, TextRange rangeInsideHost) {
      this.host = host;
      text.append(prefix == null ? "" : prefix).append(rangeInsideHost.substring(host.getText())).append(suffix == null ? "" : suffix);
      return this;
    }

    @Override
    public void doneInjecting() {
      LightVirtualFile file = new LightVirtualFile(host.getContainingFile().getName(), text.toString());
      PsiFile psiFile = PsiManager.getInstance(host.getProject()).findFile(file);
      psiFile.putUserData(HOST, host);
      injected.add(psiFile);
    }
  }

  /** The host an injected file, or an element of one, lives in; null outside injected files. */
  public PsiElement getInjectionHost(PsiElement element) {
    PsiFile file = element instanceof PsiFile f ? f : element.getContainingFile();
    return file == null ? null : file.getUserData(HOST);
  }

  public PsiFile getTopLevelFile(PsiElement element) {
    if (element == null) return null;
    PsiElement host = getInjectionHost(element);
    return host != null ? host.getContainingFile() : element.getContainingFile();
  }

  /** The injected element at the host offset; the stand-in host maps no offsets, so there is none. */
  public PsiElement findInjectedElementAt(PsiFile hostFile, int hostDocumentOffset) {
    return null;
  }

  /** The host range of an injected range; the stand-in host maps no offsets, so ranges stay. */
  public com.intellij.openapi.util.TextRange injectedToHost(PsiElement injectedContext, com.intellij.openapi.util.TextRange injectedTextRange) {
    return injectedTextRange;
  }

  public int injectedToHost(PsiElement injectedContext, int injectedOffset) {
    return injectedOffset;
  }
}
