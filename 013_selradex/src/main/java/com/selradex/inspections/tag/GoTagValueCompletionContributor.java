package com.selradex.inspections.tag;

import java.util.LinkedHashMap;
import java.util.Map;

/** The well-known struct tag keys and how their values are written. */
public final class GoTagValueCompletionContributor {
  /** Tag keys in the order they are offered. */
  public static final Map<String, Options> OPTIONS = new LinkedHashMap<>();

  static {
    for (String key : new String[]{"json", "xml", "yaml", "toml", "bson", "db", "mapstructure", "protobuf", "msgpack", "form", "env"}) {
      OPTIONS.put(key, new Options(true));
    }
    for (String key : new String[]{"validate", "binding", "gorm", "default"}) {
      OPTIONS.put(key, new Options(false));
    }
  }

  private GoTagValueCompletionContributor() {
  }

  public static final class Options {
    private final boolean myStartsWithFieldName;

    Options(boolean startsWithFieldName) {
      myStartsWithFieldName = startsWithFieldName;
    }

    /** Whether the value begins with the field's name as the encoding spells it, e.g. json:"user_id,omitempty". */
    public boolean isStartsWithFieldName() {
      return myStartsWithFieldName;
    }
  }
}
