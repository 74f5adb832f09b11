package com.intellij.kubernetes.helm.dependencies.dto

/** A chart repository added to helm (`helm repo add NAME URL`). */
data class HubRepoDto(val name: String?, val url: String?)

/** A chart version listed in a repository's index. */
data class RepoChartDto(val name: String, val version: String?, val description: String?, val repository: HubRepoDto?)
