// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.util.registry;

import com.intellij.openapi.components.Service;

/** The registry as an application service. */
@Service(Service.Level.APP)
public final class RegistryManager {
  public int intValue(String key) {
    return Registry.intValue(key);
  }

  public boolean is(String key) {
    return Registry.is(key);
  }
}
