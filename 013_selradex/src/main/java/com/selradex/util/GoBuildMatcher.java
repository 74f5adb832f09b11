/*
 * Decides whether a Go file is built for a given target system (OS, architecture, compiler, cgo,
 * experiments and custom tags) and records why it is not. inferMatchingResultForFile runs its
 * checks in a fixed order: Go file properties, the cgo import, the file-name suffix, then either
 * the //go:build expression (when the SDK options enable it) or the //+build lines. It returns at
 * the first failing check. Each check yields an immutable MatchingResult holding the verdict and a
 * MatchingReason; a MatchingCause is attached at file level. The two enums map reasons and causes
 * to bundle keys for user-facing messages.
 */
package com.selradex.util;

import com.selradex.GoConstants;
import com.selradex.i18n.GoBundle;
import com.selradex.inspections.buildTag.GoBuildDirectiveOptions;
import com.selradex.inspections.buildTag.GoBuildTagUtil;
import com.selradex.psi.properties.GoFileProperties;
import com.selradex.sdk.GoSdk;
import com.selradex.sdk.GoSdkService;
import com.selradex.sdk.GoSdkVersion;
import com.selradex.type2.go.go.build.constraint.VersKt;
import com.intellij.lang.LighterASTNode;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.io.FileUtilRt;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiFile;
import com.intellij.util.ObjectUtils;
import com.intellij.util.ThreeState;
import com.intellij.util.diff.FlyweightCapableTreeStructure;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.selradex.GoConstants.KNOWN_ARCH;
import static com.selradex.GoConstants.KNOWN_OS;
import static com.selradex.inspections.buildTag.GoBuildTagUtil.eval;
import static com.selradex.inspections.buildTag.GoBuildTagUtil.getChildren;
import static com.selradex.inspections.buildTag.GoBuildTagUtil.parseGoBuildElement;
import static com.selradex.util.GoBuildMatcher.MatchingCause.*;
import static com.selradex.util.GoBuildMatcher.MatchingReason.*;
import static com.intellij.openapi.util.io.FileUtilRt.getNameWithoutExtension;
import static com.intellij.openapi.util.text.StringUtil.split;
import static com.intellij.util.ObjectUtils.notNull;

public class GoBuildMatcher {
  /**
   * Tags with this prefix are experiment tags; the text after it is passed to supportsExperiment.
   */
  private static final String GO_EXPERIMENT_BUILD_TAG_PREFIX = "goexperiment.";
  /**
   * Read by every check: os, arch, compiler and cgoEnabled.
   */
  @NotNull private final GoTargetSystem myTarget;
  /**
   * Used only to parse "go"-prefixed version tags.
   */
  @NotNull private final Project myProject;
  public GoBuildMatcher(@NotNull Project project, @NotNull GoTargetSystem target) {
    myProject = project;
    myTarget = target;
  }

  /**
   * Keeps only the verdict and drops the reason and cause.
   */
  public boolean matchFile(@NotNull PsiFile file) {
    return inferMatchingResultForFile(file).matches;
  }

  @NotNull
  public MatchingResult inferMatchingResultForFile(@NotNull PsiFile file) {
    GoFileProperties fileProperties = GoFileProperties.of(file);
    // A file without Go properties is rejected with no cause attached.
    if (fileProperties == null) return MatchingResult.mismatch(NON_GO_FILE);

    // Ignore *.go files that import "C" if cgo is disabled on target
    if (!matchCGoSupport(fileProperties)) return MatchingResult.mismatch(CGO).withCause(CGO_IMPORT);

    // Ignore files by name suffix:
    //
    //   - "*_GOOS.go" will only be built for the specified GOOS
    //   - "*_GOARCH.go" will only be built for the specified GOARCH
    //   - "*_GOOS_GOARCH.go" will only be built for the specified GOOS and GOARCH
    //
    CharSequence fileName = file.getViewProvider().getVirtualFile().getNameSequence();
    MatchingResult fileNameMatching = inferMatchingResultForFileName(fileName);
    if (!fileNameMatching.matches) return fileNameMatching.withCause(FILE_NAME);

    // The SDK is looked up for the file's module; its major version decides whether "unix" and
    // version tags apply.
    GoSdk sdk = GoSdkService.getInstance(file.getProject()).getSdk(GoUtil.module(file));
    GoSdkVersion sdkVersion = sdk.getMajorVersion();
    GoBuildDirectiveOptions goBuildDirectiveOptions = sdk.getGoBuildDirectiveOptions();
    // Ignore files according to the "go:build" directive
    if (goBuildDirectiveOptions.isUseForFileMatching() && fileProperties.goBuildConstraint != null) {
      FlyweightCapableTreeStructure<LighterASTNode> tree = parseGoBuildElement(fileProperties.goBuildConstraint);
      List<LighterASTNode> children = getChildren(tree, tree.getRoot(), t -> true);
      // A well-formed expression parses to exactly one top-level node; zero or several nodes are
      // reported as a syntax mismatch.
      if (children.size() != 1) return MatchingResult.mismatch(SYNTAX).withCause(GO_BUILD_DIRECTIVE);

      // eval walks the parsed expression and resolves each leaf tag through
      // inferMatchingResultForBuildFlag.
      return eval(fileProperties.goBuildConstraint, tree, children.get(0),
                  tag -> inferMatchingResultForBuildFlag(tag, sdkVersion))
        .withCause(GO_BUILD_DIRECTIVE);
    }

    // No "+build" flags
    if (fileProperties.buildFlags == null) return MatchingResult.match(CUSTOM_FLAG).withCause(PLUS_BUILD_DIRECTIVE);

    // The stored flags are split on "|" into lines, and every line must match. For example, "linux
    // darwin|amd64" means (linux OR darwin) AND amd64.
    return MatchingResult.and(split(fileProperties.buildFlags, "|"), line -> inferMatchingResultForBuildFlagsLine(line, sdkVersion))
      .withCause(PLUS_BUILD_DIRECTIVE);
  }

  /**
   * Only a YES target allows files that import "C"; NO and UNKNOWN both exclude them.
   */
  private boolean matchCGoSupport(GoFileProperties fileProperties) {
    return myTarget.cgoEnabled == ThreeState.YES || !fileProperties.hasCImport;
  }

  @NotNull
  private MatchingResult inferMatchingResultForBuildFlag(@NotNull String name, @NotNull GoSdkVersion sdkVersion) {
    if (name.isEmpty()) return MatchingResult.mismatch(SYNTAX);

    // "!" alone and double negation such as "!!linux" are treated as malformed.
    if (name.startsWith("!!") || name.equals("!")) return MatchingResult.mismatch(SYNTAX);

    // "!linux" evaluates "linux" and flips the verdict. invert keeps the reason, so a failing
    // "!linux" on a linux target still reports OS.
    if (name.startsWith("!")) return inferMatchingResultForBuildFlag(name.substring(1), sdkVersion).invert();

    if (GoConstants.KNOWN_OS.contains(name)) {
      return new MatchingResult(matchOS(name), OS);
    }
    // When the SDK version is known but does not support "unix", the tag falls through and ends up
    // treated as a custom flag.
    if ("unix".equals(name) && (sdkVersion == GoSdkVersion.UNKNOWN || sdkVersion.supportsUnixBuildConstraint())) {
      return new MatchingResult(GoConstants.UNIX_OS.contains(myTarget.os), OS);
    }
    if (GoConstants.KNOWN_ARCH.contains(name)) {
      return new MatchingResult(matchArch(name), ARCH);
    }
    if (GoConstants.KNOWN_COMPILERS.contains(name)) {
      // A target with no compiler set accepts every known compiler tag.
      return new MatchingResult(myTarget.compiler == null || name.equals(myTarget.compiler), COMPILER);
    }
    if (name.startsWith(GO_EXPERIMENT_BUILD_TAG_PREFIX)) {
      String experiment = name.substring(GO_EXPERIMENT_BUILD_TAG_PREFIX.length());
      return new MatchingResult(myTarget.supportsExperiment(experiment), EXPERIMENT);
    }
    // If the tag does not parse to a version, it falls through to the cgo and custom-flag checks.
    // For "go1.18", the text is trimmed to "1.18" and the tag matches only if the SDK is at least
    // that version.
    if (name.startsWith("go")) {
      String text = ObjectUtils.doIfNotNull(parseGoBuildElement(myProject, name), VersKt::GoVersion);
      if (text != null) {
        GoSdkVersion version = GoSdkVersion.fromText(StringUtil.trimStart(text, "go"));
        return new MatchingResult(sdkVersion.isAtLeast(version), VERSION);
      }
    }
    if ("cgo".equals(name)) {
      return new MatchingResult(myTarget.cgoEnabled == ThreeState.YES, CGO);
    }
    // Any tag not recognised above is decided by the target's custom flag set.
    return new MatchingResult(myTarget.supportsFlag(name), CUSTOM_FLAG);
  }

  @NotNull
  public MatchingResult inferMatchingResultForFileName(@NotNull CharSequence fileName) {
    // A file name of the form nameX_GOOS.*, nameX_GOARCH.* or nameX_GOOS_GOARCH.* (for example, x_windows.go)
    // is read as if it were conditioned on the OS and/or architecture; a trailing "_test" is skipped
    // Only the part before the first dot counts, as Go cuts the name there (x_linux.pb.go is x_linux)
    int firstDot = StringUtil.indexOf(fileName, '.');
    // For example, "x_linux.pb.go" becomes "x_linux".
    if (firstDot >= 0) fileName = fileName.subSequence(0, firstDot);
    int indexOfUnderscore = StringUtil.indexOf(fileName, '_');
    CharSequence tail = indexOfUnderscore != -1 ? fileName.subSequence(indexOfUnderscore + 1, fileName.length()) : null;
    // Names with no underscore, or nothing after the first one (such as "main" or "x_"), impose no
    // constraint.
    if (StringUtil.isEmpty(tail)) return MatchingResult.match(null);

    // "x_linux_test" becomes tail "linux". A bare "x_test" keeps tail "test", which is neither an
    // OS nor an architecture, so it matches.
    if (StringUtil.endsWith(tail, "_test")) {
      tail = tail.subSequence(0, tail.length() - "_test".length());
    }

    // In case when there are two trailing underscores, interpret them as GOOS + GOARCH (e.g. x_linux_amd64)
    int lastUnderscore = StringUtil.lastIndexOf(tail, '_', 0, tail.length());
    // The search for a second underscore is limited to the text before the last one. For tail
    // "linux_amd64": last=5, preLast=-1, arch="amd64", os="linux". For "foo_linux_amd64": last=9,
    // preLast=3, giving the same pair.
    int preLastUnderscore = lastUnderscore > 0 ? StringUtil.lastIndexOf(tail, '_', 0, lastUnderscore) : -1;
    String arch = lastUnderscore > 0 ? tail.subSequence(lastUnderscore + 1, tail.length()).toString() : tail.toString();
    // With one underscore the whole prefix is the OS candidate; with none there is no OS candidate
    // and the single word is tried as both OS and arch below.
    String os = preLastUnderscore > 0 ? tail.subSequence(preLastUnderscore + 1, lastUnderscore).toString()
                                      : lastUnderscore > 0 ? tail.subSequence(0, lastUnderscore).toString() : null;

    if (os != null && KNOWN_OS.contains(os) && KNOWN_ARCH.contains(arch)) {
      // Both parts must match. and returns the first failing operand, so an arch mismatch is
      // reported as ARCH before any OS check.
      return new MatchingResult(matchArch(arch), ARCH).and(new MatchingResult(matchOS(os), OS));
    } else if (KNOWN_OS.contains(arch)) {
      return new MatchingResult(matchOS(arch), OS);
    }
    else if (KNOWN_ARCH.contains(arch)) {
      return new MatchingResult(matchArch(arch), ARCH);
    }
    return MatchingResult.match(null);
  }

  /**
   * An OS tag also matches its derived target: linux matches android, darwin matches ios, and
   * solaris matches illumos.
   */
  private boolean matchOS(@NotNull String name) {
    return myTarget.os.equals(name) ||
           ("linux".equals(name) && "android".equals(myTarget.os)) ||
           ("darwin".equals(name) && "ios".equals(myTarget.os)) ||
           ("solaris".equals(name) && "illumos".equals(myTarget.os));
  }

  private boolean matchArch(@NotNull String arch) {
    return myTarget.arch.equals(arch);
  }

  @NotNull
  public MatchingResult inferMatchingResultForBuildFlagsLine(@NotNull String line, @NotNull GoSdkVersion sdkVersion) {
    // Whitespace-separated options are OR-ed, comma-separated terms within an option are AND-ed
    return MatchingResult.or(StringUtil.tokenize(line, " \t\n\r\f"), s -> {
      // Empty pieces are kept, so "linux,,amd64" yields an empty tag and therefore a syntax
      // mismatch. For example, "linux,amd64 darwin" means (linux AND amd64) OR darwin.
      List<String> parts = StringUtil.containsChar(s, ',') ? StringUtil.split(s, ",", true, false) : Collections.singletonList(s);
      return MatchingResult.and(parts, tag -> inferMatchingResultForBuildFlag(tag, sdkVersion));
    });
  }

  /**
   * Immutable verdict. reason may be null when nothing specific applies, and cause is set only
   * through withCause.
   */
  public static class MatchingResult {
    public final boolean matches;
    @Nullable public final MatchingReason reason;
    @Nullable public final MatchingCause cause;

    public MatchingResult(boolean matches, @Nullable MatchingReason reason) {
      this.matches = matches;
      this.reason = reason;
      this.cause = null;
    }

    public MatchingResult(boolean matches, @Nullable MatchingReason reason, @NotNull MatchingCause cause) {
      this.matches = matches;
      this.reason = reason;
      this.cause = cause;
    }

    @NotNull
    public static MatchingResult match(@Nullable MatchingReason reason) {
      return new MatchingResult(true, reason);
    }

    @NotNull
    public static MatchingResult mismatch(@Nullable MatchingReason reason) {
      return new MatchingResult(false, reason);
    }

    @NotNull
    public MatchingResult withCause(@NotNull MatchingCause cause) {
      // Keeps the verdict and reason and replaces any earlier cause.
      return new MatchingResult(matches, reason, cause);
    }

    @NotNull
    public MatchingResult invert() {
      // The cause is dropped, so it must be reattached after inverting.
      return new MatchingResult(!matches, reason);
    }

    @NotNull MatchingResult and(@NotNull MatchingResult other) {
      // Short-circuit AND: a failing receiver is returned as is; otherwise the other result
      // decides, with its own reason.
      MatchingResult result = matches ? other : this;
      return result;
    }

    @Nullable
    private static <T> MatchingResult find(@NotNull Iterable<T> list,
                                           @NotNull Function<T, MatchingResult> function,
                                           boolean valueToFind) {
      MatchingResult iterationResult = null;
      for (T t : list) {
        MatchingResult result = function.apply(t);
        // Stops at the first result equal to valueToFind, so later items are never evaluated.
        if (result.matches == valueToFind) return result;
        // If nothing short-circuits, the last result that carries a reason is remembered. For
        // example, in and() over [linux match, amd64 match], the amd64 result with reason ARCH is
        // returned.
        if (result.reason != null) iterationResult = result;
      }
      // Null only when no item short-circuited and none had a reason, including for an empty list.
      return iterationResult;
    }

    @NotNull
    public static <T> MatchingResult and(@NotNull Iterable<T> list, @NotNull Function<T, MatchingResult> function) {
      // With nothing failing and nothing reasoned, including an empty list, the result is
      // match(null).
      return notNull(find(list, function, false), match(null));
    }

    @NotNull
    public static <T> MatchingResult or(@NotNull Iterable<T> list, @NotNull Function<T, MatchingResult> function) {
      // With nothing matching and nothing reasoned, including an empty list, the result is
      // mismatch(null).
      return notNull(find(list, function, true), mismatch(null));
    }

    @Override
    public String toString() {
      return "MatchingResult{" +
             "matches=" + matches +
             ", reason=" + reason +
             ", cause=" + cause +
             '}';
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (!(o instanceof MatchingResult)) return false;

      MatchingResult result = (MatchingResult)o;

      // The cause is compared too, so the same verdict with and without a cause is unequal.
      return matches == result.matches &&
             reason == result.reason &&
             cause == result.cause;
    }

    @Override
    public int hashCode() {
      return Objects.hash(matches, reason, cause);
    }
  }

  /**
   * Marks which check produced the decision. Each constant carries the bundle key for its
   * follow-up action text.
   */
  public enum MatchingCause {
    FILE_NAME("go.notification.rename.file.action.text"),
    
    /**
     * <i>//+build</i> constraints
     * 
     * @see GoBuildMatcher#inferMatchingResultForFile(PsiFile)
     */
    PLUS_BUILD_DIRECTIVE("go.notification.file.ignore.navigate.to.build.constraints.action.text"),

    /**
     * Only appears when <i>//go:build</i> constraints are used for file matching
     * 
     * @see GoBuildMatcher#inferMatchingResultForFile(PsiFile)
     * @see GoBuildDirectiveOptions#isUseForFileMatching()
     */
    GO_BUILD_DIRECTIVE("go.notification.file.ignore.navigate.to.build.constraints.action.text"),

    CGO_IMPORT("go.notification.file.ignore.navigate.to.cgo.import.action.text");

    @NotNull private final String myResolveActionMessageKey;

    MatchingCause(@NotNull String resolveActionMessageKey) {
      myResolveActionMessageKey = resolveActionMessageKey;
    }

    @Nls @NotNull
    public String fixMessage() {
      // Resolves the key through GoBundle for display.
      return GoBundle.message(myResolveActionMessageKey);
    }
  }

  /**
   * Each constant names why a file was excluded and carries the bundle key for that message, which
   * takes the file name as a parameter.
   */
  public enum MatchingReason {
    CGO("go.notification.file.is.ignored.because.cgo.mismatch.text"),
    ARCH("go.notification.file.is.ignored.because.arch.mismatch.text"),
    OS("go.notification.file.is.ignored.because.os.mismatch.text"),
    COMPILER("go.notification.file.is.ignored.because.compiler.mismatch.text"),
    VERSION("go.notification.file.is.ignored.because.version.mismatch.text"),
    EXPERIMENT("go.notification.file.is.ignored.because.missing.experiment.text"),
    CUSTOM_FLAG("go.notification.file.is.ignored.because.custom.flag.text"),

    /**
     * Invalid <i>//+build</i>/<i>//go:build</i> constraint
     * 
     * @see GoBuildMatcher#inferMatchingResultForFile(PsiFile)
     */
    SYNTAX("go.notification.file.is.ignored.because.bad.syntax.text"),
    NON_GO_FILE("go.notification.file.is.ignored.because.non.go.file.text"),
    FILE_NAME_STARTS_WITH_UNDERSCORE("go.notification.file.starts.with.underscore.text"),
    FILE_NAME_STARTS_WITH_DOT("go.notification.file.starts.with.dot.text");

    @NotNull private final String myErrorMessageKey;

    MatchingReason(@NotNull String errorMessageKey) {
      myErrorMessageKey = errorMessageKey;
    }

    @Nls @NotNull
    public static String mismatchMessage(@Nullable MatchingReason reason, @NotNull String fileName) {
      // A null reason falls back to the generic message saying the file does not match the target
      // system.
      String message = reason != null
                       ? GoBundle.message(reason.myErrorMessageKey, fileName)
                       : GoBundle.message("go.notification.file.does.not.match.target.system.text", fileName);
      return message;
    }
  }
}
