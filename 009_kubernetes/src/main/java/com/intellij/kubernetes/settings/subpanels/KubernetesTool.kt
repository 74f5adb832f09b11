/*
 * Lists the Kubernetes command-line tools, each with the name used in messages.
 */
package com.intellij.kubernetes.settings.subpanels

enum class KubernetesTool(val toolName: String) {
    Kubectl("kubectl"),
    Helm("helm")

}
