// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.application;

import com.intellij.util.Processor;

/** One way of answering a search: feeds the results for the parameters to the consumer. */
public abstract class QueryExecutorBase<Result, Params> {
  public abstract void processQuery(Params queryParameters, Processor<? super Result> consumer);
}
