// Stand-in for the TypeScript service framework (tsserver, tsconfig): only the members this project calls.
package com.intellij.lang.typescript.tsconfig;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;
import com.intellij.lang.javascript.JSLanguageLevel;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** A tsconfig.json file; its compiler options are read from the file's JSON (comments allowed). */
public interface TypeScriptConfig extends com.intellij.lang.javascript.config.JSConfig {
  @Override
  VirtualFile getConfigFile();

  @Override
  default com.intellij.lang.javascript.config.JSFileInclude getInclude() {
    return new TypeScriptConfigInclude(getConfigFile());
  }

  default VirtualFile getConfigDirectory() {
    return getConfigFile().getParent();
  }

  /** The option's JSON text, or null when the config does not set it. */
  default String getRawCompilerOption(String name) {
    JsonElement value = compilerOptions(getConfigFile()).get(name);
    return value == null ? null : value.toString();
  }

  default boolean noLib() {
    JsonElement value = compilerOptions(getConfigFile()).get("noLib");
    return value != null && value.isJsonPrimitive() && value.getAsBoolean();
  }

  /** The names of the "lib" option, lower-cased. */
  default List<String> getLibNames() {
    List<String> result = new ArrayList<>();
    JsonElement value = compilerOptions(getConfigFile()).get("lib");
    if (value != null && value.isJsonArray()) {
      for (JsonElement element : value.getAsJsonArray()) result.add(element.getAsString().toLowerCase(Locale.ROOT));
    }
    return result;
  }

  /** The "target" option; without one, ES2015 from TypeScript 6 on, else ES5. */
  default LanguageTarget getLanguageTarget(boolean ts6OrGreater) {
    JsonElement value = compilerOptions(getConfigFile()).get("target");
    LanguageTarget target = value == null ? null : LanguageTarget.fromName(value.getAsString());
    return target != null ? target : ts6OrGreater ? LanguageTarget.ES6 : LanguageTarget.ES5;
  }

  /**
   * The options come only from this file's own "compilerOptions", and a file that cannot be read
   * or parsed gives an empty set. Its "extends" chain is not followed, unlike tsc, where a config
   * inherits the compiler options of the config it extends.
   */
  private static JsonObject compilerOptions(VirtualFile configFile) {
    try {
      JsonReader reader = new JsonReader(new StringReader(new String(configFile.contentsToByteArray(), StandardCharsets.UTF_8)));
      reader.setLenient(true);
      JsonElement options = JsonParser.parseReader(reader).getAsJsonObject().get("compilerOptions");
      if (options != null && options.isJsonObject()) return options.getAsJsonObject();
    }
    catch (Exception ignored) {
    }
    return new JsonObject();
  }

  /** The "target" values, each with the lib file tsc loads for it by default. */
  enum LanguageTarget {
    ES3("es3", "lib.d.ts"), ES5("es5", "lib.d.ts"), ES6("es2015", "lib.es6.d.ts"), ES2016("es2016", "lib.es2016.full.d.ts"),
    ES2017("es2017", "lib.es2017.full.d.ts"), ES2018("es2018", "lib.es2018.full.d.ts"), ES2019("es2019", "lib.es2019.full.d.ts"),
    ES2020("es2020", "lib.es2020.full.d.ts"), ES2021("es2021", "lib.es2021.full.d.ts"), ES2022("es2022", "lib.es2022.full.d.ts"),
    ES2023("es2023", "lib.es2023.full.d.ts"), ES2024("es2024", "lib.es2024.full.d.ts"), NEXT("esnext", "lib.esnext.full.d.ts");

    private final String myName;
    private final String myDefaultLibFileName;

    LanguageTarget(String name, String defaultLibFileName) {
      myName = name;
      myDefaultLibFileName = defaultLibFileName;
    }

    public String getLibName() {
      return myName;
    }

    public String getDefaultLibFileName() {
      return myDefaultLibFileName;
    }

    public static LanguageTarget fromName(String name) {
      String lower = name.toLowerCase(Locale.ROOT);
      if (lower.equals("es6")) return ES6;
      for (LanguageTarget target : values()) {
        if (target.myName.equals(lower)) return target;
      }
      return null;
    }

    public static LanguageTarget fromLanguageLevel(JSLanguageLevel level) {
      return switch (level) {
        case ES5 -> ES5;
        case ES6 -> ES6;
        case ES_NEXT -> NEXT;
      };
    }
  }
}
