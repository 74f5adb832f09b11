// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.execution.filters;

import com.intellij.openapi.project.Project;

import java.nio.file.Path;
import java.util.regex.Matcher;

/**
 * Links the file paths the formats find in a line; a relative path is taken from [baseDir]. The link
 * covers the HYPERLINK group, else the PATH group.
 */
public class PatternBasedFileHyperlinkFilter implements Filter {
  private final Project project;
  private final String baseDir;
  private final PatternHyperlinkFormat[] formats;

  public PatternBasedFileHyperlinkFilter(Project project, String baseDir, PatternHyperlinkFormat... formats) {
    this.project = project;
    this.baseDir = baseDir;
    this.formats = formats;
  }

  @Override
  public Result applyFilter(String line, int entireLength) {
    int lineStart = entireLength - line.length();
    // Only the first match of the first format that yields a path is linked, whereas the platform
    // links every match in the line.
    for (PatternHyperlinkFormat format : formats) {
      Matcher matcher = format.getPattern().matcher(line);
      if (!matcher.find()) continue;
      int pathGroup = format.getLinkParts().indexOf(PatternHyperlinkPart.PATH) + 1;
      if (pathGroup == 0 || matcher.group(pathGroup) == null) continue;
      int linkGroup = format.getLinkParts().indexOf(PatternHyperlinkPart.HYPERLINK) + 1;
      if (linkGroup == 0 || matcher.group(linkGroup) == null) linkGroup = pathGroup;
      Path path = Path.of(matcher.group(pathGroup));
      if (!path.isAbsolute() && baseDir != null) path = Path.of(baseDir).resolve(path);
      int line0 = number(format, matcher, PatternHyperlinkPart.LINE, format.isZeroBasedLineNumbering());
      int column0 = number(format, matcher, PatternHyperlinkPart.COLUMN, format.isZeroBasedColumnNumbering());
      return new Result(lineStart + matcher.start(linkGroup), lineStart + matcher.end(linkGroup),
                        new LazyFileHyperlinkInfo(project, path.normalize().toString(), line0, column0));
    }
    return null;
  }

  private static int number(PatternHyperlinkFormat format, Matcher matcher, PatternHyperlinkPart part, boolean zeroBased) {
    int group = format.getLinkParts().indexOf(part) + 1;
    if (group == 0 || matcher.group(group) == null) return 0;
    return Math.max(0, Integer.parseInt(matcher.group(group)) - (zeroBased ? 0 : 1));
  }
}
