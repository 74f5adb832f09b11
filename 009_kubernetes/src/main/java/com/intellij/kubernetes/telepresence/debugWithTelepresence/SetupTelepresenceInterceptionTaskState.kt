/*
 * Persistent settings for an interception task: which context, namespace and service to intercept,
 * plus local ports and extra options serialized as attributes.
 */
package com.intellij.kubernetes.telepresence.debugWithTelepresence

import com.intellij.openapi.components.BaseState
import com.intellij.util.xmlb.annotations.Attribute

class SetupTelepresenceInterceptionTaskState : BaseState() {

  @get:Attribute
  var contextName by string()

  @get:Attribute
  var namespace by string()

  @get:Attribute
  var interceptedServiceName by string()

  /**
   * Lists are stored in a single XML attribute through MyListOfStringsConverter rather than as
   * child elements.
   */
  @get:Attribute(converter = MyListOfStringsConverter::class)
  var localPorts by list<String>()

  @get:Attribute(converter = MyListOfStringsConverter::class)
  var extraOptions by list<String>()
}
