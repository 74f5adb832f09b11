package com.intellij.kubernetes.view.nodes.workloads;

import io.kubernetes.client.openapi.models.V1Container;
import io.kubernetes.client.openapi.models.V1ObjectMeta;
import io.kubernetes.client.openapi.models.V1Pod;

import java.util.List;
import java.util.Objects;

/**
 * A container of a pod as the views show it: the pod, the container's name and its spec (null for
 * an ephemeral container, whose spec is not a {@link V1Container}).
 */
public class KubernetesContainerObject {
  private final V1Pod parentPod;
  private final String name;

  public KubernetesContainerObject(V1Pod parentPod, String name) {
    this.parentPod = parentPod;
    this.name = name;
  }

  public V1Pod getParentPod() {
    return parentPod;
  }

  public String getName() {
    return name;
  }

  public V1ObjectMeta getMetadata() {
    return parentPod.getMetadata();
  }

  /** The pod's spec of this container; null for an ephemeral one or an unknown name. */
  public V1Container getContainerSpec() {
    List<V1Container> containers = parentPod.getSpec() == null ? null : parentPod.getSpec().getContainers();
    if (containers == null) return null;
    for (V1Container container : containers) {
      if (name.equals(container.getName())) return container;
    }
    return null;
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof KubernetesContainerObject other) || other.getClass() != getClass()) return false;
    V1ObjectMeta meta = getMetadata();
    V1ObjectMeta otherMeta = other.getMetadata();
    return name.equals(other.name) &&
           Objects.equals(meta == null ? null : meta.getNamespace(), otherMeta == null ? null : otherMeta.getNamespace()) &&
           Objects.equals(meta == null ? null : meta.getName(), otherMeta == null ? null : otherMeta.getName());
  }

  @Override
  public int hashCode() {
    V1ObjectMeta meta = getMetadata();
    return Objects.hash(name, meta == null ? null : meta.getNamespace(), meta == null ? null : meta.getName());
  }

  @Override
  public String toString() {
    V1ObjectMeta meta = getMetadata();
    return (meta == null ? null : meta.getName()) + "/" + name;
  }
}
