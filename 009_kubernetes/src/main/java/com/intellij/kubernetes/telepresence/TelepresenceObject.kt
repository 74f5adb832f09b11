package com.intellij.kubernetes.telepresence

/** A workload as telepresence lists it for interception: its name and namespace. */
data class TelepresenceObject(val name: String, val namespace: String?)
