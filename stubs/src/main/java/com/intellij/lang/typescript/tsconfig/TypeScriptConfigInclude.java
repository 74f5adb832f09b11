// Stand-in for the TypeScript service framework (tsserver, tsconfig): only the members this project calls.
package com.intellij.lang.typescript.tsconfig;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;
import com.intellij.lang.javascript.config.JSFileInclude;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.search.GlobalSearchScope;

import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.regex.Pattern;

/**
 * The "files", "include" and "exclude" of a tsconfig.json: include patterns (default "**&#47;*") take the TypeScript
 * files they match below the config's folder, less those exclude patterns (default node_modules) match.
 */
final class TypeScriptConfigInclude implements JSFileInclude {
  private static final List<String> EXTENSIONS = List.of(".ts", ".tsx", ".d.ts", ".mts", ".cts");

  private final VirtualFile myConfigFile;
  private final List<Pattern> myIncludes = new ArrayList<>();
  private final List<Pattern> myExcludes = new ArrayList<>();
  private final List<String> myFiles = new ArrayList<>();

  TypeScriptConfigInclude(VirtualFile configFile) {
    myConfigFile = configFile;
    JsonObject root = new JsonObject();
    try {
      JsonReader reader = new JsonReader(new StringReader(new String(configFile.contentsToByteArray(), StandardCharsets.UTF_8)));
      reader.setLenient(true);
      root = JsonParser.parseReader(reader).getAsJsonObject();
    }
    catch (Exception ignored) {
    }
    // Only this file's own "files", "include" and "exclude" are read. tsc also inherits these from
    // a config named in "extends" when the extending config does not set them.
    for (String file : strings(root.get("files"))) myFiles.add(file);
    List<String> include = strings(root.get("include"));
    if (include.isEmpty() && myFiles.isEmpty()) include = List.of("**/*");
    List<String> exclude = strings(root.get("exclude"));
    // Without an "exclude", tsc also leaves out the "outDir" folder by default. This stub excludes
    // only these three package folders.
    if (root.get("exclude") == null) exclude = List.of("node_modules", "bower_components", "jspm_packages");
    for (String pattern : include) myIncludes.add(toRegex(pattern, true));
    for (String pattern : exclude) myExcludes.add(toRegex(pattern, false));
  }

  private static List<String> strings(JsonElement element) {
    List<String> result = new ArrayList<>();
    if (element != null && element.isJsonArray()) {
      for (JsonElement item : element.getAsJsonArray()) result.add(item.getAsString());
    }
    return result;
  }

  /** A glob relative to the config folder: "**" any folders, "*" and "?" within a name; a folder takes everything below. */
  private static Pattern toRegex(String glob, boolean include) {
    String normalized = glob.replace('\\', '/').replaceFirst("^\\./", "");
    StringBuilder regex = new StringBuilder();
    for (int i = 0; i < normalized.length(); i++) {
      char c = normalized.charAt(i);
      if (c == '*' && i + 1 < normalized.length() && normalized.charAt(i + 1) == '*') {
        regex.append(".*");
        i++;
        if (i + 1 < normalized.length() && normalized.charAt(i + 1) == '/') i++;
      }
      else if (c == '*') regex.append("[^/]*");
      else if (c == '?') regex.append("[^/]");
      else regex.append(Pattern.quote(String.valueOf(c)));
    }
    boolean namesFile = normalized.contains(".") && !normalized.endsWith("*");
    return Pattern.compile(regex + (namesFile ? "" : "(/.*)?"));
  }

  @Override
  public boolean accept(VirtualFile file) {
    VirtualFile dir = myConfigFile.getParent();
    String relative = dir == null ? null : VfsUtilCore.getRelativePath(file, dir);
    if (relative == null || file.isDirectory()) return false;
    if (myFiles.contains(relative) || myFiles.contains("./" + relative)) return true;
    // Only TypeScript extensions pass here, even when allowJs is set, whereas tsc then also takes
    // .js and .jsx files.
    if (EXTENSIONS.stream().noneMatch(relative::endsWith)) return false;
    if (myExcludes.stream().anyMatch(p -> p.matcher(relative).matches())) return false;
    return myIncludes.stream().anyMatch(p -> p.matcher(relative).matches());
  }

  @Override
  public GlobalSearchScope getRootScope(Project project) {
    TypeScriptConfigInclude include = this;
    return new GlobalSearchScope() {
      @Override
      public boolean contains(VirtualFile file) {
        return include.accept(file);
      }

      @Override
      public VirtualFile[] getRoots() {
        VirtualFile dir = myConfigFile.getParent();
        return dir == null ? VirtualFile.EMPTY_ARRAY : new VirtualFile[]{dir};
      }
    };
  }

  @Override
  public Collection<VirtualFile> getAdditionalRootFiles(Project project, VirtualFile contextFile) {
    List<VirtualFile> result = new ArrayList<>();
    VirtualFile dir = myConfigFile.getParent();
    for (String file : myFiles) {
      VirtualFile found = dir == null ? null : dir.findFileByRelativePath(file);
      if (found != null) result.add(found);
    }
    return result;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof TypeScriptConfigInclude other && other.myConfigFile.equals(myConfigFile);
  }

  @Override
  public int hashCode() {
    return Objects.hash(myConfigFile);
  }
}
