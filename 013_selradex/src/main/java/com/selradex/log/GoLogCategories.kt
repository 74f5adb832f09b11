/*
 * Log category names, each with a leading '#', shared by the loggers.
 */
package com.selradex.log

object GoLogCategories {
  const val GO_PROJECT_MODEL = "#go-project-model"
  const val GO_INDEXING = "#go-indexing"
  const val GO_RESOLVE = "#go-resolve"
  const val GO_TEST_INFRASTRUCTURE = "#go-test-infrastructure"
  const val GO_TESTS = "#go-tests"
}
