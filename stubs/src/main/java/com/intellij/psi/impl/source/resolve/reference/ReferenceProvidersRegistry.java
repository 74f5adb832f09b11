// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.psi.impl.source.resolve.reference;

import com.intellij.ide.host.PluginDescriptors;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceContributor;
import com.intellij.psi.PsiReferenceRegistrar;
import com.intellij.util.ProcessingContext;

import java.util.ArrayList;
import java.util.List;

/** The references that the psi.referenceContributor extensions of the plugin.xml files give an element. */
public final class ReferenceProvidersRegistry {
  private static volatile PsiReferenceRegistrar registrar;

  private static PsiReferenceRegistrar getRegistrar() {
    if (registrar == null) {
      synchronized (ReferenceProvidersRegistry.class) {
        if (registrar == null) {
          PsiReferenceRegistrar newRegistrar = new PsiReferenceRegistrar();
          // Every contributor goes into one registrar whatever language it names, and that
          // registrar is never rebuilt; the platform keeps a registrar per language.
          for (Object contributor : PluginDescriptors.extensions("com.intellij.psi.referenceContributor")) {
            ((PsiReferenceContributor)contributor).registerReferenceProviders(newRegistrar);
          }
          registrar = newRegistrar;
        }
      }
    }
    return registrar;
  }

  public static PsiReference[] getReferencesFromProviders(PsiElement element) {
    List<PsiReference> result = new ArrayList<>();
    for (PsiReferenceRegistrar.Registration registration : getRegistrar().getRegistrations()) {
      ProcessingContext context = new ProcessingContext();
      if (registration.pattern().accepts(element, context)) {
        result.addAll(List.of(registration.provider().getReferencesByElement(element, context)));
      }
    }
    return result.toArray(PsiReference.EMPTY_ARRAY);
  }
}
