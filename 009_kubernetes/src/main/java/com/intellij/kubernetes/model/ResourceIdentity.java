package com.intellij.kubernetes.model;

import com.intellij.kubernetes.model.openapi.GroupVersionKind;

import java.util.Objects;

/**
 * A kind of Kubernetes resource: API group, version and kind. The core group is "", so its api
 * version is the plain version ("v1"); any other reads "group/version" ("apps/v1").
 */
public final class ResourceIdentity {
  /** The identity of a document without apiVersion and kind. */
  public static final ResourceIdentity UNDEFINED = new ResourceIdentity("", "", "");

  private final String group;
  private final String version;
  private final String kind;

  private ResourceIdentity(String group, String version, String kind) {
    this.group = group;
    this.version = version;
    this.kind = kind;
  }

  public static ResourceIdentity create(GroupVersionKind gvk) {
    return new ResourceIdentity(gvk.getGroup(), gvk.getVersion(), gvk.getKind());
  }

  /** From an apiVersion such as "apps/v1" or "v1" and a kind; both empty give UNDEFINED. */
  public static ResourceIdentity create(String apiVersion, String kind) {
    ResourceIdentity parsed = createUnknown(apiVersion);
    return new ResourceIdentity(parsed.group, parsed.version, kind == null ? "" : kind);
  }

  /** From an apiVersion alone; the kind stays empty. */
  public static ResourceIdentity createUnknown(String apiVersion) {
    String text = apiVersion == null ? "" : apiVersion.trim();
    int slash = text.lastIndexOf('/');
    return slash < 0 ? new ResourceIdentity("", text, "") : new ResourceIdentity(text.substring(0, slash), text.substring(slash + 1), "");
  }

  public String getGroup() {
    return group;
  }

  public String getVersion() {
    return version;
  }

  public String getKind() {
    return kind;
  }

  public String getApiVersion() {
    return group.isEmpty() ? version : group + "/" + version;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof ResourceIdentity other && group.equals(other.group) && version.equals(other.version) && kind.equals(other.kind);
  }

  @Override
  public int hashCode() {
    return Objects.hash(group, version, kind);
  }

  /** The kind, as shown in folded documents ("--- web: Deployment"). */
  @Override
  public String toString() {
    return kind;
  }
}
