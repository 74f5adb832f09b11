package com.selradex.vendor;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Whether import paths resolve through vendor directories. */
public final class GoVendoringUtil {
  private GoVendoringUtil() {
  }

  /**
   * Whether go reads the vendor directories of [module]'s Go modules: it does unless GOFLAGS makes it use the module
   * cache (-mod=mod or -mod=readonly).
   */
  public static boolean isVendoringEnabled(@NotNull Module module) {
    if (module.isDisposed()) return false;
    String flags = System.getenv("GOFLAGS");
    return flags == null || !(flags.contains("-mod=mod") || flags.contains("-mod=readonly"));
  }

  /**
   * In module mode the go command vendors when the module's vendor/modules.txt is there; outside a module (GOPATH mode)
   * vendor directories always count. Elements of files not on disk see no vendoring.
   */
  public static boolean isVendoringEnabled(@Nullable PsiElement context) {
    PsiFile file = context != null ? context.getContainingFile() : null;
    VirtualFile virtualFile = file != null ? file.getOriginalFile().getVirtualFile() : null;
    if (virtualFile == null) return false;
    for (VirtualFile dir = virtualFile.getParent(); dir != null; dir = dir.getParent()) {
      if (dir.findChild("go.mod") != null) {
        VirtualFile vendor = dir.findChild("vendor");
        return vendor != null && vendor.findChild("modules.txt") != null;
      }
    }
    return true;
  }
}
