/*
 * Supplies the traffic-light renderer for go.mod editors. Other files get null, and so do go.mod
 * files whose project may have stale module info. Otherwise a plain TrafficLightRenderer subclass
 * is returned for the file's project and editor.
 */
package com.selradex.vgo.mod.inspections.golist

import com.selradex.vgo.VgoProjectTrustUtil
import com.selradex.vgo.mod.psi.VgoFile
import com.intellij.codeInsight.daemon.impl.TrafficLightRenderer
import com.intellij.codeInsight.daemon.impl.TrafficLightRendererContributor
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiFile

class VgoUpdateInfoTrafficLightRendererContributor : TrafficLightRendererContributor {
    override fun createRenderer(editor: Editor, psiFile: PsiFile?): TrafficLightRenderer? {
        val vgoFile = psiFile as? VgoFile ?: return null
        // No renderer while the module info may be stale
        if (VgoProjectTrustUtil.isModuleInfoPotentiallyStale(vgoFile.project)) return null
        return object : TrafficLightRenderer(vgoFile.project, editor) {}
    }
}
