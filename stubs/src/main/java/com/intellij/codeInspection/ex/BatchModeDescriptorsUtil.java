// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.codeInspection.ex;

import com.intellij.codeInspection.CommonProblemDescriptor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class BatchModeDescriptorsUtil {
  private BatchModeDescriptorsUtil() {
  }

  public static CommonProblemDescriptor[] flattenDescriptors(List<CommonProblemDescriptor[]> packs) {
    List<CommonProblemDescriptor> all = new ArrayList<>();
    for (CommonProblemDescriptor[] pack : packs) Collections.addAll(all, pack);
    return all.toArray(new CommonProblemDescriptor[0]);
  }
}
