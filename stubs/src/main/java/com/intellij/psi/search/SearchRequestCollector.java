// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.psi.search;

/** Extra searches to run along with a references search; the stand-in host collects none. */
public class SearchRequestCollector {
}
