/*
 * Builds a file-based index over tsconfig files that maps each file to one record under the single
 * key KEY_INFO. The indexer first scans the raw text; only when "paths" or "rootDirs" appears does
 * parseConfig read the JSON with Gson and collect baseUrl, rootDirs and every mapping target.
 * Records are persisted by the value externalizer, whose save and read must process fields in the
 * same order. Changing that layout goes with raising getVersion, which makes the platform rebuild
 * the stored index.
 */
package com.intellij.lang.typescript.tsconfig;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.util.io.DataInputOutputUtilRt;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.Consumer;
import com.intellij.util.indexing.DataIndexer;
import com.intellij.util.indexing.FileBasedIndex;
import com.intellij.util.indexing.FileBasedIndexExtension;
import com.intellij.util.indexing.FileContent;
import com.intellij.util.indexing.ID;
import com.intellij.util.io.DataExternalizer;
import com.intellij.util.io.EnumeratorStringDescriptor;
import com.intellij.util.io.KeyDescriptor;
import com.intellij.util.text.CharSequenceReader;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * Index for tsconfig json, getting 'paths' from compilerOptions
 */
public class TypeScriptConfigIndex extends FileBasedIndexExtension<String, TypeScriptConfigIndex.TypeScriptConfigIndexData> {

  public static final ID<String, TypeScriptConfigIndexData> NAME = ID.create("TypeScriptConfigIndexData");
  public static final String KEY_INFO = "TypeScriptConfigIndexData";
  /**
   * Placeholder baseUrl for records that carry no mappings; a parsed config lacking baseUrl stores
   * an empty string instead, via notNullize.
   */
  public static final String EMPTY_INDEX_DATA = "<EMPTY_INDEX_DATA>";

  public static class TypeScriptConfigIndexData {
    public final String baseUrl;
    public final List<String> rootDirs;
    public final List<String> pathsInMappings;
    /**
     * True when the raw file text contains ${configDir} anywhere, whether or not the JSON parses.
     */
    public final boolean hasConfigDir;

    /**
     * Empty record: placeholder baseUrl and no rootDirs or mappings.
     */
    public TypeScriptConfigIndexData(boolean hasConfigDir) {
      this(EMPTY_INDEX_DATA, Collections.emptyList(), Collections.emptyList(), hasConfigDir);
    }

    public TypeScriptConfigIndexData(@NotNull String baseUrl, @NotNull List<String> rootDirs, @NotNull List<String> pathsInMappings, boolean hasConfigDir) {
      this.baseUrl = baseUrl;
      this.rootDirs = rootDirs;
      this.pathsInMappings = pathsInMappings;
      this.hasConfigDir = hasConfigDir;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;
      TypeScriptConfigIndexData that = (TypeScriptConfigIndexData)o;
      // hashCode uses only fields that equals also compares, so equal objects always hash alike.
      return Objects.equals(baseUrl, that.baseUrl) && Objects.equals(rootDirs, that.rootDirs) && Objects.equals(pathsInMappings, that.pathsInMappings) && hasConfigDir == that.hasConfigDir;
    }

    @Override
    public int hashCode() {
      return Objects.hash(baseUrl, pathsInMappings);
    }
  }

  private final DataIndexer<String, TypeScriptConfigIndexData, FileContent> myDataIndexer = new DataIndexer<String, TypeScriptConfigIndexData, FileContent>() {
    @NotNull
    @Override
    public Map<String, TypeScriptConfigIndexData> map(@NotNull final FileContent inputData) {
      CharSequence text = inputData.getContentAsText();
      // Computed before the early return so that the records from skipped files and failed parses
      // also keep this flag.
      boolean hasConfigDir = StringUtil.contains(text, "${configDir}");
      // Cheap substring test on the quoted key names that avoids JSON parsing for configs that
      // cannot contribute mappings; a false hit only costs a parse.
      if (!StringUtil.contains(text, "\"paths\"") && !StringUtil.contains(text, "\"rootDirs\"")) {
        return Collections.singletonMap(KEY_INFO, new TypeScriptConfigIndexData(hasConfigDir));
      }

      TypeScriptConfigIndexData indexData = TypeScriptConfigIndex.parseConfig(inputData, hasConfigDir);
      return Collections.singletonMap(KEY_INFO, indexData);
    }
  };

  @NotNull
  private static TypeScriptConfigIndexData parseConfig(@NotNull final FileContent inputData, boolean hasConfigDir) {
    try {
      JsonElement element = JsonParser.parseReader(new JsonReader(new CharSequenceReader(inputData.getContentAsText())));
      JsonObject object = element.getAsJsonObject();
      JsonElement options = object.get("compilerOptions");
      // If compilerOptions is absent, options is null and this call throws, which the catch below
      // turns into the empty record.
      JsonObject compilerOptions = options.getAsJsonObject();

      JsonElement baseUrlElement = compilerOptions.get("baseUrl");
      // getAsString throws for objects or arrays, so a malformed baseUrl discards the whole file's
      // data.
      String baseUrl = baseUrlElement == null ? null : baseUrlElement.getAsString();

      ArrayList<String> pathsInMappings = new ArrayList<>();
      JsonElement paths = compilerOptions.get("paths");
      if (paths != null) {
        JsonObject pathsObject = paths.getAsJsonObject();
        for (Map.Entry<String, JsonElement> entry : pathsObject.entrySet()) {
          JsonElement value = entry.getValue();
          // Each paths value must be an array; one non-array entry throws and loses all entries of
          // this file, not just that one.
          JsonArray array = value.getAsJsonArray();

          for (JsonElement jsonElement : array) {
            String pathMapping = jsonElement.getAsString();

            pathsInMappings.add(pathMapping);
          }
        }
      }

      JsonElement rootDirsElement = compilerOptions.get("rootDirs");
      ArrayList<String> rootDirs = new ArrayList<>();
      if (rootDirsElement != null) {
        // rootDirs must be a JSON array of strings, otherwise the exception path applies.
        JsonArray array = rootDirsElement.getAsJsonArray();

        for (JsonElement jsonElement : array) {
          rootDirs.add(jsonElement.getAsString());
        }
      }

      // With both lists empty (e.g. "paths": {}) a present baseUrl is dropped and the empty record
      // is returned.
      if (!pathsInMappings.isEmpty() || !rootDirs.isEmpty()) {
        return new TypeScriptConfigIndexData(StringUtil.notNullize(baseUrl), rootDirs, pathsInMappings, hasConfigDir);
      }
    }
    catch (Exception e) {
    }
    // Reached both on any parse exception and when no mappings or rootDirs were found.
    return new TypeScriptConfigIndexData(hasConfigDir);
  }

  @NotNull
  @Override
  public ID<String, TypeScriptConfigIndexData> getName() {
    return NAME;
  }

  @NotNull
  @Override
  public DataIndexer<String, TypeScriptConfigIndexData, FileContent> getIndexer() {
    return myDataIndexer;
  }

  @NotNull
  @Override
  public KeyDescriptor<String> getKeyDescriptor() {
    return EnumeratorStringDescriptor.INSTANCE;
  }

  @NotNull
  @Override
  public DataExternalizer<TypeScriptConfigIndexData> getValueExternalizer() {
    return new DataExternalizer<TypeScriptConfigIndexData>() {
      @Override
      public void save(@NotNull DataOutput out, TypeScriptConfigIndexData value) throws IOException {
        // Field order here must match read(): baseUrl, rootDirs, pathsInMappings, then
        // hasConfigDir.
        out.writeUTF(value.baseUrl);
        DataInputOutputUtilRt.writeSeq(out, value.rootDirs, element -> out.writeUTF(element));
        DataInputOutputUtilRt.writeSeq(out, value.pathsInMappings, element -> out.writeUTF(element));
        out.writeBoolean(value.hasConfigDir);
      }

      @Override
      public TypeScriptConfigIndexData read(@NotNull DataInput in) throws IOException {
        String baseUrl = in.readUTF();
        // Each list comes back as a count-prefixed sequence, mirroring writeSeq in save().
        List<String> rootDirs = DataInputOutputUtilRt.readSeq(in, () -> in.readUTF());
        List<String> paths = DataInputOutputUtilRt.readSeq(in, () -> in.readUTF());
        boolean hasConfigDir = in.readBoolean();
        return new TypeScriptConfigIndexData(baseUrl, rootDirs, paths, hasConfigDir);
      }
    };
  }

  @NotNull
  @Override
  public FileBasedIndex.InputFilter getInputFilter() {
    return new FileBasedIndex.FileTypeSpecificInputFilter() {
      @Override
      public void registerFileTypesUsedForIndexing(@NotNull Consumer<? super FileType> fileTypeSink) {
        // Only files of TypeScriptConfigFileType are sent to the indexer; acceptInput adds no
        // further filtering.
        fileTypeSink.consume(TypeScriptConfigFileType.INSTANCE);
      }

      @Override
      public boolean acceptInput(@NotNull final VirtualFile file) {
        return true;
      }
    };
  }

  @Override
  public boolean dependsOnFileContent() {
    // The indexer reads file text, so the content must be loaded for every indexed file.
    return true;
  }

  @Override
  public int getVersion() {
    // Must be raised whenever the record layout or the parsing rules change, so the stored data is
    // rebuilt.
    return 1;
  }
}
