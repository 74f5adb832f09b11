/*
 * Collects Go module information for an IDE module by running `go list -m -json all` in each
 * module root and turning the JSON output into VgoRootToModule entries. getInfos runs one
 * background task that settles a promise; for each settings file, possibly replaced by an
 * enclosing go.work in getModuleSettingsMerged, createTask builds a nested task whose callback
 * parses stdout into a per-root container, and calculateVgoModules turns that result into
 * workspace or standalone modules. When enabled, go.mod and go.sum are copied to a temporary
 * directory that is passed with -modfile and deleted in the callback. getInfos and createTask both
 * check project trust first and produce nothing when Go tooling is not allowed.
 */
package com.selradex.vgo;

import com.selradex.i18n.GoBundle;
import com.selradex.log.LoggingKt;
import com.selradex.sdk.GoSdkService;
import com.selradex.util.GoCommandLineParameter;
import com.selradex.util.GoExecutor;
import com.selradex.util.GoHistoryProcessListener;
import com.selradex.util.GoProjectTrustUtil;
import com.selradex.util.GoUtil;
import com.selradex.vgo.project.VgoDependency;
import com.selradex.vgo.project.VgoModule;
import com.selradex.vgo.project.VgoStandaloneModule;
import com.selradex.vgo.project.VgoWorkspace;
import com.selradex.vgo.project.VgoWorkspaceModule;
import com.google.gson.JsonParseException;
import com.intellij.codeInsight.CodeInsightBundle;
import com.intellij.execution.OutputListener;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.wsl.WSLDistribution;
import com.intellij.execution.wsl.WslPath;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.EmptyProgressIndicator;
import com.intellij.openapi.progress.PerformInBackgroundOption;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.progress.impl.CoreProgressManager;
import com.intellij.openapi.progress.util.ProgressIndicatorListener;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.io.NioFiles;
import com.intellij.openapi.util.registry.Registry;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.wm.ex.ProgressIndicatorEx;
import com.intellij.platform.diagnostic.telemetry.IJTracer;
import com.intellij.platform.diagnostic.telemetry.TelemetryManager;
import com.intellij.platform.diagnostic.telemetry.TracerLevel;
import com.intellij.platform.diagnostic.telemetry.helpers.TraceKt;
import com.intellij.util.ObjectUtils;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;

import io.opentelemetry.api.trace.Span;
import io.opentelemetry.api.trace.SpanBuilder;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.concurrency.AsyncPromise;
import org.jetbrains.concurrency.Promise;
import org.jetbrains.concurrency.Promises;

public class VgoModuleInfoProviderImpl implements VgoModuleInfoProvider {
  static final Logger LOG = LoggingKt.logger("#go-project-model", VgoModuleInfoProviderImpl.class);
  /**
   * Tracer used to wrap each nested `go list` run in its own span, tagged with the module root
   * path.
   */
  static final IJTracer TRACER = TelemetryManager.getInstance().getTracer(VgoProgressScopeKt.VgoProgressScope);

  /**
   * Maps directories from `go list` output for module roots located in a WSL distribution:
   * the output contains POSIX paths, which are converted to the Windows paths used by the IDE.
   */
  @NotNull
  public Function<@Nullable String, @Nullable String> getGoListDirMapper(@NotNull VirtualFile goModuleRoot) {
    // Returns null for roots that are not under a WSL UNC path, so local roots fall through to the
    // identity mapper.
    WSLDistribution wsl = WslPath.getDistributionByWindowsUncPath(goModuleRoot.getPath());
    if (wsl != null) {
      // Null directories pass through as null; only non-null POSIX paths are converted.
      return dir -> dir != null ? wsl.getWindowsPath(dir) : null;
    }
    return Function.identity();
  }

  @Override
  @NotNull
  public Promise<Collection<@NotNull VgoRootToModule>> getInfos(@NotNull Collection<@NotNull VirtualFile> goModuleSettingsFiles,
                                                                final @NotNull com.intellij.openapi.module.Module module,
                                                                @Nullable ProgressIndicatorEx progressIndicator) {
    // Check trust before collecting any module info
    if (!GoProjectTrustUtil.isGoToolingExecutionAllowed(module.getProject())) {
      LOG.debug("Skipping module info collection: project is not trusted");
      // Resolves with an empty list rather than an error, so callers see "no modules" without a
      // failure.
      return Promises.resolvedPromise(Collections.emptyList());
    }

    if (LOG.isDebugEnabled()) LOG.debug("go list: ", LoggingKt.logItems(goModuleSettingsFiles, true, module.getProject()));

    // Settled exactly once by the task below: with the result at the end of run, with an error in
    // onThrowable, or cancelled in onCancel.
    final AsyncPromise<Collection<@NotNull VgoRootToModule>> promise = new AsyncPromise<>();
    Task.Backgroundable task = new Task.Backgroundable(module.getProject(), GoBundle.message("go.modules.background.task.updating.dependencies.title"),
                                                       true, PerformInBackgroundOption.ALWAYS_BACKGROUND) {

      // Holds the nested `go list` task of the current iteration so onThrowable and onCancel can
      // forward to it; stays null until the first task is created.
      private Task myCurrentTask = null;
      // Starts as an empty set so onFinished can build its union even if run fails before the
      // merge is assigned.
      private Collection<VirtualFile> goModuleSettingsMerged = Set.of();

      @Override
      public void run(@NotNull ProgressIndicator indicator) {
        // Merged inside the background run because getModuleSettingsMerged may walk parent
        // directories looking for go.work.
        goModuleSettingsMerged = getModuleSettingsMerged(module, goModuleSettingsFiles);
        indicator.setIndeterminate(false);
        indicator.setText(GoBundle.message("go.modules.background.task.updating.dependencies.text", goModuleSettingsMerged.size()));
        // Cancelling the caller's indicator cancels this task's indicator, so the checkCanceled at
        // the top of each iteration stops the pass.
        if (progressIndicator != null) {
          new ProgressIndicatorListener() {
            @Override
            public void cancelled() {
              indicator.cancel();
            }
          }.installToProgress(progressIndicator);
        }
        // Counts only roots for which a task was created. Example with 4 files: the third created
        // task sets the fraction to 2/4 = 0.5 because of the post-increment, then shows 3 and 4 in
        // the secondary text.
        int i = 0;
        Collection<VgoRootToModule> vgoModules = new ArrayList<>();
        for (VirtualFile goModuleSettingsFile : goModuleSettingsMerged) {
          indicator.checkCanceled();
          VirtualFile moduleRoot = goModuleSettingsFile.getParent();
          // Roots without a valid parent directory are skipped entirely and add no entry, unlike
          // roots whose task could not be created, which get a null module below.
          if (moduleRoot == null || !moduleRoot.isValid()) {
            if (LOG.isDebugEnabled()) LOG.debug("getInfos: skipped invalid module root ", LoggingKt.logPath(moduleRoot != null ? moduleRoot : goModuleSettingsFile, module.getProject()));
            continue;
          }

          // A fresh container per root; the task callback adds at most one BuildList, and an empty
          // container yields a null buildList, which selects the fallback in calculateVgoModules.
          final Collection<GoListOutputParser.BuildList> buildListContainer = new SmartList<>();

          // tryCast passes null when the indicator is not a ProgressIndicatorEx.
          myCurrentTask = createTask(module, ObjectUtils.tryCast(indicator, ProgressIndicatorEx.class), buildListContainer, moduleRoot, goModuleSettingsFile);
          if (myCurrentTask != null) {
            Span.current().setAttribute("goland.modulesCount", goModuleSettingsMerged.size());
            indicator.setFraction((double)i++ / goModuleSettingsMerged.size());
            indicator.setText2(myCurrentTask.getTitle() + " (" + CodeInsightBundle.message("n.of.m", i, goModuleSettingsMerged.size()) + ")");
            SpanBuilder spanBuilder =
              TRACER.spanBuilder("Subtask: go list -m -json", TracerLevel.DEFAULT).setAttribute("goland.moduleRoot", moduleRoot.getPath());
            TraceKt.use(spanBuilder, span -> {
              // The nested task runs synchronously on this background thread, and its onFinished
              // is run on the UI thread with invokeAndWait, so both have returned before the
              // container is read below.
              myCurrentTask.run(new EmptyProgressIndicator()); // run current task with empty indicator because it has already attached to `progressIndicator`
              ApplicationManager.getApplication().invokeAndWait(myCurrentTask::onFinished);
              return null;
            });
            GoListOutputParser.BuildList buildList = ContainerUtil.getFirstItem(buildListContainer);
            calculateVgoModules(vgoModules, moduleRoot, goModuleSettingsFile, buildList);
          } else {
            // Report "no info" for this module root
            vgoModules.add(new VgoRootToModule(moduleRoot, null));
          }
        }
        // Reached only when every root was processed; a cancellation or exception leaves the
        // promise to onCancel or onThrowable.
        promise.setResult(vgoModules);
        if (LOG.isDebugEnabled()) LOG.debug("go list result: ", LoggingKt.logItems(vgoModules, true, module.getProject()));
      }

      @Override
      public void onFinished() {
        // Refreshes the union so both the original go.mod files and any go.work files substituted
        // for them are refreshed, non-recursively and asynchronously.
        VfsUtil.markDirtyAndRefresh(true, false, false, ContainerUtil.union(goModuleSettingsMerged, goModuleSettingsFiles).toArray(VirtualFile.EMPTY_ARRAY));
      }

      @Override
      public void onThrowable(@NotNull Throwable error) {
        // The nested task is notified first so it can handle its own failure before the promise is
        // rejected.
        if (myCurrentTask != null) {
          myCurrentTask.onThrowable(error);
        }
        promise.setError(error);
      }

      @Override
      public void onCancel() {
        if (myCurrentTask != null) {
          myCurrentTask.onCancel();
        }
        promise.cancel();
      }

      @Override
      public boolean isHeadless() {
        return false;
      }
    };

    // On the dispatch thread in headless mode, unless headless tasks must stay asynchronous, the
    // task runs inline so the promise is already settled when returned.
    if (ApplicationManager.getApplication().isDispatchThread() && ApplicationManager.getApplication().isHeadlessEnvironment() &&
        !CoreProgressManager.shouldKeepTasksAsynchronousInHeadlessMode()) {
      task.run(new EmptyProgressIndicator());
    } else {
      task.queue();
    }

    return promise;
  }

  @NotNull
  protected Collection<VirtualFile> getModuleSettingsMerged(@NotNull com.intellij.openapi.module.Module module,
                                                            @NotNull Collection<VirtualFile> goModuleSettingsFiles) {
    // SDKs without workspace mode support get the input collection back unchanged.
    if (!GoSdkService.getInstance(module.getProject()).getSdk(module).supportsWorkspaceMode()) {
      return goModuleSettingsFiles;
    }

    // Each go.mod is replaced by the nearest go.work above it, if any; other files are kept.
    // Collecting into a set collapses duplicates, so two go.mod files under one go.work yield a
    // single go.work entry.
    Collection<VirtualFile> goModuleSettingsMerged = ContainerUtil.map2Set(goModuleSettingsFiles, it ->
      it.getName().equals("go.mod")
      ? ObjectUtils.notNull(findWorkspaceFile(it), it)
      : it);
    return goModuleSettingsMerged;
  }

  @Nullable
  protected Task.Backgroundable createTask(@NotNull com.intellij.openapi.module.Module module,
                                           @Nullable ProgressIndicatorEx progressIndicator,
                                           @NotNull Collection<GoListOutputParser.BuildList> buildListContainer,
                                           @NotNull VirtualFile moduleRoot,
                                           @NotNull VirtualFile goModuleSettingsFile) {
    // check trust
    if (!GoProjectTrustUtil.isGoToolingExecutionAllowed(module.getProject())) {
      LOG.debug("Skipping go list task creation: project is not trusted");
      return null;
    }

    String moduleRootPath = moduleRoot.getPath();
    OutputListener outputListener = new OutputListener();
    @SuppressWarnings("UnresolvedPropertyKey")
    @NlsSafe String presentableName = "go list -m -json all (" + moduleRoot.getName() + ")";

    GoExecutor goExecutor = GoExecutor.in(module)
      .withPresentableName(presentableName)
      .withParameters("list")
      .withWorkDirectory(moduleRootPath)
      .withProcessListener(outputListener)
      .withPtyEnabled(false)
      .showNotifications(false, false)
      .withVerboseLogging(true);

    // A go.work file selects workspace mode, in which no temporary go.mod copy is made.
    boolean workspaceMode = goModuleSettingsFile.getName().equals("go.work");
    String tmpModuleRootPath = workspaceMode ? null : copyGoModFile(module, moduleRoot);
    if (tmpModuleRootPath != null) {
      var goModPath = GoCommandLineParameter.path(tmpModuleRootPath + "/go.mod");
      // -modfile makes the go command read and write the copied go.mod instead of the one in the
      // module root, while the work directory stays the real root.
      goExecutor.withParameters(GoCommandLineParameter.map(goModPath, it -> "-modfile=" + it));
    }
    // Resulting argument order: list, optional -modfile, -m, -json, the -mod value, then all.
    goExecutor.withParameters("-m", "-json");

    goExecutor
      .withParameters(calcModParameterValue(module, workspaceMode))
      .withParameters("all");
    GoHistoryProcessListener historyProcessListener = new VgoHistoryProcessListener() {
      @Override
      public void onTextAvailable(@NotNull ProcessEvent event, @NotNull Key outputType) {
        // Output shown in the history has the temporary directory path replaced by the real module
        // root path.
        if (tmpModuleRootPath != null) {
          ProcessEvent newEvent = new ProcessEvent(event.getProcessHandler(),
                                                   event.getText().replace(tmpModuleRootPath, moduleRootPath));
          super.onTextAvailable(newEvent, outputType);
        } else {
          super.onTextAvailable(event, outputType);
        }
      }
    };
    // Directories reported by `go list` are passed through the WSL mapper before the parser uses
    // them.
    Function<String, String> goListDirMapper = getGoListDirMapper(moduleRoot);
    GoListOutputParser parser = new GoListOutputParser(goListDirMapper);
    return goExecutor.createTask(true, true, progressIndicator, historyProcessListener, commandKey(moduleRoot),
                                 result -> {
                                   // Only headless runs log a failed status as a warning together
                                   // with the captured stdout.
                                   if (ApplicationManager.getApplication().isHeadlessEnvironment() &&
                                       result.status != GoExecutor.ExecutionResult.Status.SUCCEEDED) {
                                     LOG.warn("createTask: couldn't run go list: " + result.message + "; output: "
                                              + outputListener.getOutput().getStdout());
                                   }
                                   try {
                                     // A root that became invalid while the command ran adds
                                     // nothing, so the container stays empty and the fallback path
                                     // is used.
                                     if (!moduleRoot.isValid()) {
                                       if (LOG.isDebugEnabled()) LOG.debug(
                                         "createTask: skipped invalid module root ",
                                         LoggingKt.logPath(moduleRoot, module.getProject()));
                                       return;
                                     }

                                     GoListOutputParser.BuildList buildList =
                                       parser.readDependencies(outputListener.getOutput().getStdout());
                                     buildListContainer.add(buildList);
                                   }
                                   catch (JsonParseException e) {
                                     LOG.debug(
                                       "createTask: failed to parse `go list` output: \n", LoggingKt.logException(e, false));
                                   } finally {
                                     // Runs on every path, including skip and parse failure, so
                                     // the temporary copy is removed; an IOException is rethrown
                                     // unchecked.
                                     if (tmpModuleRootPath != null) {
                                       try {
                                         NioFiles.deleteRecursively(Path.of(tmpModuleRootPath));
                                       }
                                       catch (IOException e) {
                                         throw new UncheckedIOException(e);
                                       }
                                     }
                                   }
                                 })
      ;
  }

  protected static void calculateVgoModules(@NotNull Collection<@NotNull VgoRootToModule> vgoModules,
                                            @NotNull VirtualFile moduleRoot,
                                            @NotNull VirtualFile goModuleSettingsFile,
                                            @Nullable GoListOutputParser.BuildList buildList) {
    // In workspace mode all main modules share one VgoWorkspace, and each entry is keyed by the
    // main module's own root rather than by moduleRoot; main modules without a root are skipped.
    boolean workspaceMode = goModuleSettingsFile.getName().equals("go.work");
    VgoModule vgoModule = null;
    if (workspaceMode && (buildList != null)) {
      VgoWorkspace workspace = new VgoWorkspace(buildList, goModuleSettingsFile);
      for (VgoDependency mainModule : buildList.getMainModules()) {
        VirtualFile mainModuleRoot = mainModule.getRoot();
        if (mainModuleRoot != null) {
          vgoModule = new VgoWorkspaceModule(mainModuleRoot, mainModule.getImportPath(), mainModule.getGoVersion(), workspace);
          vgoModules.add(new VgoRootToModule(mainModuleRoot, vgoModule));
        }
      }
    }
    else if (buildList != null && buildList.getMainModules().size() == 1) {
      VgoDependency mainModule = ContainerUtil.getOnlyItem(buildList.getMainModules());
      vgoModule = new VgoStandaloneModule(moduleRoot, mainModule.getImportPath(), mainModule.getGoVersion(), buildList.getDependencies());
      vgoModules.add(new VgoRootToModule(moduleRoot, vgoModule));
    }
    else {
      // fall back to the module name from the settings file, without dependencies
      String moduleName = GoUtil.getModuleName(goModuleSettingsFile);
      if (moduleName != null) {
        vgoModule = new VgoStandaloneModule(moduleRoot, moduleName);
        vgoModules.add(new VgoRootToModule(moduleRoot, vgoModule));
        LOG.debug("Module ", moduleName, " was created with unknown set of dependencies");
      }
    }
    // No entry at all is added for the root in this case, unlike the null-task case in getInfos.
    if (vgoModule == null) {
      LOG.debug("No modules were extracted from `go list` output");
    }
  }

  private static String copyGoModFile(@NotNull com.intellij.openapi.module.Module module, @NotNull VirtualFile moduleRoot) {
    // A copy is made only when the registry flag is on and the SDK supports a temporary go.mod
    // file; otherwise null means `go list` uses the project's go.mod.
    if (!Registry.is("go.modules.run.go.list.on.file.copy") ||
        !GoSdkService.getInstance(module.getProject()).getSdk(module).supportsTempGoModFile()) {
      return null;
    }
    Path moduleIoRoot = moduleRoot.toNioPath();
    try {
      // The temporary directory name includes the module root name to tell concurrent copies
      // apart.
      Path tmpModuleRoot = Files.createTempDirectory("goland-go-mod-copy-" + moduleRoot.getName());
      Files.copy(moduleIoRoot.resolve("go.mod"), tmpModuleRoot.resolve("go.mod"));
      // go.sum may be missing, copying it if exists
      try {
        Files.copy(moduleIoRoot.resolve("go.sum"), tmpModuleRoot.resolve("go.sum"));
      }
      catch (IOException e) {
        LOG.debug("Couldn't copy go.sum file: " + e.getMessage());
      }
      // The absolute path is used both for -modfile and for the text replacement in the process
      // output.
      return tmpModuleRoot.toAbsolutePath().toString();
    }
    catch (IOException e) {
      // A failed go.mod copy returns null, so `go list` runs without -modfile.
      LOG.debug("Couldn't copy go.mod file: " + e.getMessage());
    }
    return null;
  }

  @Nullable
  public static VirtualFile findWorkspaceFile(@NotNull VirtualFile file) {
    // Starts at the file's directory and walks upward; the nearest go.work wins, and null is
    // returned once the parent chain ends.
    VirtualFile current = file.isDirectory() ? file : file.getParent();
    while (current != null) {
      VirtualFile child = current.findChild("go.work");
      if (child != null) {
        return child;
      }
      current = current.getParent();
    }
    return null;
  }

  private static @NotNull String calcModParameterValue(com.intellij.openapi.module.@NotNull Module module, boolean workspaceMode) {
    // Workspace runs always use -mod=readonly, regardless of SDK support.
    if (workspaceMode) {
      return "-mod=readonly";
    }

    // Depends on the SDK: either -mod=mod or the flag with an empty value.
    if (GoSdkService.getInstance(module.getProject()).getSdk(module).supportsModulesWithVendorByDefault()) {
      return "-mod=mod";
    } else {
      return "-mod=";
    }
  }

  private static @NotNull String commandKey(@NotNull VirtualFile moduleRoot) {
    // One key per root path, so commands for different roots get distinct keys.
    return "vgo.command.executor.key." + moduleRoot.getPath();
  }

  private static class VgoHistoryProcessListener extends GoHistoryProcessListener {
    @Override
    public boolean shouldShowOutput(boolean finishedSuccessfully) {
      // The process output is shown only for runs that did not finish successfully.
      return !finishedSuccessfully;
    }
  }
}
