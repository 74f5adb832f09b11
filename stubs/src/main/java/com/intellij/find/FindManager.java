// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.find;

import com.intellij.find.findUsages.FindUsagesHandler;
import com.intellij.find.findUsages.FindUsagesHandlerFactory;
import com.intellij.find.findUsages.FindUsagesOptions;
import com.intellij.ide.host.PluginDescriptors;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.usageView.UsageInfo;

import java.util.ArrayList;
import java.util.List;

/** Runs find usages through the registered handler factories; the stand-in keeps the last usages found. */
@Service(Service.Level.PROJECT)
public final class FindManager {
  private final Project project;
  private volatile List<UsageInfo> lastUsages = List.of();

  public FindManager(Project project) {
    this.project = project;
  }

  public static FindManager getInstance(Project project) {
    return project.getService(FindManager.class);
  }

  /**
   * Unlike the platform, which opens a dialog and usage view, this stub searches with no UI, using
   * only the first factory that yields a handler, and stores the usages.
   */
  public void findUsages(PsiElement element) {
    List<UsageInfo> usages = new ArrayList<>();
    for (Object extension : PluginDescriptors.INSTANCE.extensions("com.intellij.findUsagesHandlerFactory")) {
      FindUsagesHandlerFactory factory = (FindUsagesHandlerFactory)extension;
      if (!factory.canFindUsages(element)) continue;
      FindUsagesHandler handler = factory.createFindUsagesHandler(element, false);
      if (handler == null) continue;
      FindUsagesOptions options = handler.getFindUsagesOptions(null);
      for (PsiElement target : handler.getPrimaryElements()) handler.processElementUsages(target, usages::add, options);
      break;
    }
    lastUsages = usages;
  }

  public List<UsageInfo> getLastUsages() {
    return lastUsages;
  }
}
