// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.util.text;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;

public final class DateFormatUtil {
  private DateFormatUtil() {
  }

  public static String formatDateTime(long time) {
    return DateTimeFormatter.ofLocalizedDateTime(FormatStyle.SHORT).withZone(ZoneId.systemDefault()).format(Instant.ofEpochMilli(time));
  }
}
