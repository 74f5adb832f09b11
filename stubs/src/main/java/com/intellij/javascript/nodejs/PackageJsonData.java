// Stand-in for the Node.js interpreter and package infrastructure: only the members this project calls.
package com.intellij.javascript.nodejs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.text.SemVer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/** The name and version a package.json declares. */
public final class PackageJsonData {
  private final String name;
  private final SemVer version;

  private PackageJsonData(String name, SemVer version) {
    this.name = name;
    this.version = version;
  }

  /**
   * The file is parsed again on every call and nothing is kept; the real getOrCreate caches the
   * parsed data for each package.json file.
   */
  public static PackageJsonData getOrCreate(VirtualFile packageJson) {
    String name = null;
    SemVer version = null;
    try {
      JsonElement root = JsonParser.parseString(new String(packageJson.contentsToByteArray(), StandardCharsets.UTF_8));
      if (root.isJsonObject()) {
        JsonObject o = root.getAsJsonObject();
        if (o.has("name") && o.get("name").isJsonPrimitive()) name = o.get("name").getAsString();
        if (o.has("version") && o.get("version").isJsonPrimitive()) version = SemVer.parseFromText(o.get("version").getAsString());
      }
    }
    catch (IOException | RuntimeException ignored) {
      // an unreadable package.json declares nothing
    }
    return new PackageJsonData(name, version);
  }

  public String getName() {
    return name;
  }

  public SemVer getVersion() {
    return version;
  }
}
