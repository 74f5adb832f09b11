/*
 * Runs `go install` or `go get` for a package through GoExecutor, with the IDE's progress UI. The
 * two public entry points each set flags, and the private goGetPackage builds the go arguments
 * from an import path that may carry "@version". It then runs the command with the module's Go SDK
 * and afterwards refreshes the file system, plus the GOPATH bin folders for tool installs. Nothing
 * runs when the SDK is not valid.
 */
package com.selradex.util;

import com.selradex.sdk.GoSdk;
import com.selradex.sdk.GoSdkService;
import com.selradex.sdk.GoSdkUtil;
import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.command.CommandProcessor;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.util.ObjectUtils;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GoGetPackageUtil {
  /**
   * Lets the SDK decide whether `go install` or `go get` is used for a tool.
   */
  public static void installTool(@NotNull Project project,
                                 @Nullable Module module,
                                 @Nullable String cwd,
                                 @NotNull String importPathWithVersion) {
    GoSdk sdk = GoSdkService.getInstance(project).getSdk(module);
    installTool(project, module, cwd, importPathWithVersion, sdk.prefersInstallOverGet());
  }

  public static void installTool(@NotNull Project project,
                                 @Nullable Module module,
                                 @Nullable String cwd,
                                 @NotNull String importPathWithVersion,
                                 boolean useInstallCommand) {
    // Tool installs run in the foreground and refresh the GOPATH bin folders so that the new
    // binary can be found.
    goGetPackage(project, module, cwd, importPathWithVersion, false, true, useInstallCommand);
  }

  public static void goGetPackage(@NotNull Project project,
                                  @Nullable Module module,
                                  @Nullable String cwd,
                                  @NotNull String packageImportPath) {
    // Plain package fetches run in the background, always use `go get` and skip the bin refresh.
    goGetPackage(project, module, cwd, packageImportPath, true, false, false);
  }

  private static void goGetPackage(@NotNull Project project,
                                   @Nullable Module module,
                                   @Nullable String cwd,
                                   @NotNull @NlsSafe String importPathWithVersion,
                                   boolean startInBackground,
                                   boolean refreshGoBinDirs,
                                   boolean useInstallCommand) {
    GoSdk sdk = GoSdkService.getInstance(project).getSdk(module);
    // An invalid SDK makes this return silently, with no command and no notification.
    if (!sdk.isValid()) return;
    String importPath = StringUtil.substringBeforeLast(importPathWithVersion, "@");
    String version = ObjectUtils.notNull(StringUtil.substringAfterLast(importPathWithVersion, "@"), "latest");
    String[] parameters = useInstallCommand ?
                          new String[]{"install", importPath + "@" + version} :
                          new String[]{"get", "-t", "-v", importPath + "/..."};
    // The run is undo-transparent, so starting it does not become an undo step.
    CommandProcessor.getInstance().runUndoTransparentAction(() -> {
      String presentableName = "go " + String.join(" ", parameters);
      GoExecutor executor = GoExecutor.in(project, module)
        .withPtyEnabled(false)
        .withPresentableName(presentableName)
        .withParameters(parameters).withPrintingOutputAsStatus().showNotifications(false, true);
      // Without a cwd the executor keeps its default working folder.
      if (cwd != null) executor.withWorkDirectory(cwd);
      executor.executeWithProgress(startInBackground, true, result -> {
        // The file system refresh happens for every result, including failed or cancelled runs.
        VirtualFileManager.getInstance().asyncRefresh();
        // Bin folders are refreshed only when asked for and when the project, and the module if
        // given, are still open. The refresh is synchronous and inside a write action.
        if (refreshGoBinDirs && !project.isDisposed() && (module == null || !module.isDisposed())) {
          Collection<VirtualFile> binDirs = GoSdkUtil.getGoPathBins(project, module, false);
          WriteAction.run(() -> {
            for (VirtualFile binDir : binDirs) {
              binDir.refresh(false, false);
            }
          });
        }
      });
    });
  }
}
