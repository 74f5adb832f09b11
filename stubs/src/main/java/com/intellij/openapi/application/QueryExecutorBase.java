// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.application;

import com.intellij.util.Processor;

/** One way of answering a search: feeds the results for the parameters to the consumer. */
public abstract class QueryExecutorBase<Result, Params> {
  public abstract void processQuery(Params queryParameters, Processor<? super Result> consumer);

  /** Runs the query; false when the consumer stopped it. */
  public boolean execute(Params queryParameters, Processor<? super Result> consumer) {
    boolean[] stopped = {false};
    processQuery(queryParameters, result -> {
      if (stopped[0]) return false;
      if (!consumer.process(result)) stopped[0] = true;
      return !stopped[0];
    });
    return !stopped[0];
  }
}
