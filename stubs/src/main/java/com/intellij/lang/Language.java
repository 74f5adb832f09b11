// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.lang;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class Language {
  private static final Map<String, Language> REGISTERED = new ConcurrentHashMap<>();
  public static final Language ANY = new Language("") {
  };
  private final String id;

  protected Language(String id) {
    this.id = id;
    REGISTERED.putIfAbsent(id, this);
  }

  public String getID() {
    return id;
  }

  public String getDisplayName() {
    return id;
  }

  /**
   * A repeated ID is silently ignored and the first language is kept, whereas the platform rejects
   * a second registration of a language class.
   */
  public boolean is(Language other) {
    return this == other;
  }

  @Override
  public String toString() {
    return "Language: " + id;
  }
}
