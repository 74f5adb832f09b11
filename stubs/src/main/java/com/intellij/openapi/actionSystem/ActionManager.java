// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.actionSystem;

import com.intellij.ide.host.PluginDescriptors;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Creates the actions registered in plugin.xml by id, once each. */
public class ActionManager {
  private static final ActionManager INSTANCE = new ActionManager();
  private final Map<String, AnAction> actions = new ConcurrentHashMap<>();

  public ActionManager() {
    // the platform's own actions the project looks up by id
    actions.put("UsageView.Exclude", new com.intellij.codeInspection.ui.actions.ExcludeNodesAction(true));
    actions.put("UsageView.Include", new com.intellij.codeInspection.ui.actions.ExcludeNodesAction(false));
  }

  public static ActionManager getInstance() {
    return INSTANCE;
  }

  public AnAction getAction(String id) {
    AnAction action = actions.get(id);
    if (action != null) return action;
    String className = PluginDescriptors.actionClass(id);
    if (className == null) return null;
    return actions.computeIfAbsent(id, k -> (AnAction)PluginDescriptors.instantiate(className, null));
  }

  public String getId(AnAction action) {
    for (Map.Entry<String, AnAction> entry : actions.entrySet()) {
      if (entry.getValue() == action) return entry.getKey();
    }
    return null;
  }

  public ActionToolbar createActionToolbar(String place, ActionGroup group, boolean horizontal) {
    return new com.intellij.openapi.actionSystem.impl.ActionToolbarImpl(place, group, horizontal);
  }
}
