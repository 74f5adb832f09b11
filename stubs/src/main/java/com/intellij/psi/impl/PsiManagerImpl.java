// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.psi.impl;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.*;
import com.intellij.psi.impl.source.PsiPlainTextFileImpl;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds the PSI of the project's files. No language is parsed here: a tree built in code is
 * registered with {@link #registerFile}; any other file reads as plain text.
 */
@com.intellij.openapi.components.Service(com.intellij.openapi.components.Service.Level.PROJECT)
public class PsiManagerImpl extends PsiManager {
  private final Project project;
  private final Map<VirtualFile, PsiFile> files = new ConcurrentHashMap<>();

  /** Builds the PSI tree of a language's files; parsers are found through java.util.ServiceLoader. */
  public interface FileParser {
    /** The file's PSI, or null when the file is not of this parser's language. */
    PsiFile parse(Project project, VirtualFile file, String text);
  }

  /**
   * Parsers are loaded once, when the class loads, through ServiceLoader; the platform instead
   * parses by the ParserDefinition registered for the file's language.
   */
  private static final List<FileParser> PARSERS =
    ServiceLoader.load(FileParser.class, PsiManagerImpl.class.getClassLoader()).stream().map(ServiceLoader.Provider::get).toList();

  public PsiManagerImpl(Project project) {
    this.project = project;
  }

  @Override
  public Project getProject() {
    return project;
  }

  private final java.util.Set<VirtualFile> registered = ConcurrentHashMap.newKeySet();

  /** The PSI files built so far. */
  public java.util.Collection<PsiFile> getCachedFiles() {
    return List.copyOf(files.values());
  }

  public void registerFile(VirtualFile file, PsiFile psiFile) {
    files.put(file, psiFile);
    registered.add(file);
  }

  /** Forgets the files read from disk; trees registered in code stay. */
  @Override
  public void dropPsiCaches() {
    files.keySet().removeIf(f -> !registered.contains(f));
  }

  @Override
  public PsiFile findFile(VirtualFile file) {
    if (file == null || file.isDirectory() || !file.isValid()) return files.get(file);
    return files.computeIfAbsent(file, f -> {
      try {
        String text = new String(f.contentsToByteArray(), StandardCharsets.UTF_8);
        for (FileParser parser : PARSERS) {
          PsiFile parsed = parser.parse(project, f, text);
          if (parsed != null) return parsed;
        }
        // Any file no parser takes becomes plain text, where the platform chooses the PSI by file
        // type, giving a binary file its own kind of PSI.
        return new PsiPlainTextFileImpl(project, f, text);
      }
      catch (IOException e) {
        return null;
      }
    });
  }

  @Override
  public PsiDirectory findDirectory(VirtualFile file) {
    if (file == null || !file.isDirectory()) return null;
    // A new directory object is made on each call, though the platform caches one per directory;
    // as a record it still equals earlier ones for the same file.
    return new PsiDirectoryImpl(this, file);
  }

  private record PsiDirectoryImpl(PsiManagerImpl manager, VirtualFile file) implements PsiDirectory {
    @Override
    public VirtualFile getVirtualFile() {
      return file;
    }

    @Override
    public String getName() {
      return file.getName();
    }

    @Override
    public PsiFile[] getFiles() {
      return Arrays.stream(file.getChildren()).filter(f -> !f.isDirectory()).map(manager::findFile).toArray(PsiFile[]::new);
    }

    @Override
    public PsiDirectory[] getSubdirectories() {
      return Arrays.stream(file.getChildren()).filter(VirtualFile::isDirectory).map(manager::findDirectory)
        .toArray(PsiDirectory[]::new);
    }

    @Override
    public Project getProject() {
      return manager.project;
    }

    @Override
    public com.intellij.lang.Language getLanguage() {
      return com.intellij.lang.Language.ANY;
    }

    @Override
    public PsiManager getManager() {
      return manager;
    }

    @Override
    public PsiDirectory getParent() {
      return getParentDirectory();
    }

    @Override
    public PsiElement[] getChildren() {
      // This stub directory has no children, while the platform's directory gives its files and
      // subdirectories here.
      return PsiElement.EMPTY_ARRAY;
    }

    @Override
    public PsiElement getFirstChild() {
      return null;
    }

    @Override
    public PsiElement getLastChild() {
      return null;
    }

    @Override
    public PsiElement getNextSibling() {
      return null;
    }

    @Override
    public PsiElement getPrevSibling() {
      return null;
    }

    @Override
    public PsiFile getContainingFile() {
      return null;
    }

    @Override
    public com.intellij.openapi.util.TextRange getTextRange() {
      return null;
    }

    @Override
    public int getStartOffsetInParent() {
      return -1;
    }

    @Override
    public int getTextLength() {
      return -1;
    }

    @Override
    public int getTextOffset() {
      return -1;
    }

    @Override
    public String getText() {
      return null;
    }

    @Override
    public PsiElement findElementAt(int offset) {
      return null;
    }

    @Override
    public void accept(PsiElementVisitor visitor) {
      visitor.visitElement(this);
    }

    @Override
    public <T> T getUserData(com.intellij.openapi.util.Key<T> key) {
      return file.getUserData(key);
    }

    @Override
    public <T> void putUserData(com.intellij.openapi.util.Key<T> key, T value) {
      file.putUserData(key, value);
    }
  }
}
