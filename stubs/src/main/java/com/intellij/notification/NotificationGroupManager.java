// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.notification;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Gives notification groups by id. */
public final class NotificationGroupManager {
  private static final NotificationGroupManager INSTANCE = new NotificationGroupManager();
  private final Map<String, NotificationGroup> groups = new ConcurrentHashMap<>();

  public static NotificationGroupManager getInstance() {
    return INSTANCE;
  }

  public NotificationGroup getNotificationGroup(String groupId) {
    return groups.computeIfAbsent(groupId, NotificationGroup::new);
  }
}
