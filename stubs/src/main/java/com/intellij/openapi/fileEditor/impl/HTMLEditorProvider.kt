// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.fileEditor.impl

import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.UserDataHolderBase
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.testFramework.LightVirtualFile
import kotlinx.coroutines.runBlocking
import java.io.InputStream
import java.net.URI
import javax.swing.JComponent
import javax.swing.JEditorPane

/** Opens HTML pages in editor tabs of the embedded browser. */
class HTMLEditorProvider {
  /** What a tab shows: a URL, and the handlers that answer the page's queries and resource requests. */
  class Request private constructor(val url: String) {
    var queryHandler: JsQueryHandler? = null
      private set
    var resourceHandler: ResourceHandler? = null
      private set

    fun withQueryHandler(handler: JsQueryHandler): Request = apply { queryHandler = handler }

    fun withResourceHandler(handler: ResourceHandler): Request = apply { resourceHandler = handler }

    companion object {
      @JvmStatic
      fun url(url: String): Request = Request(url)
    }
  }

  /** Answers a query the page's script sends. */
  interface JsQueryHandler {
    suspend fun query(id: Long, request: String): String
  }

  /** Serves the page's resources in place of the network. */
  interface ResourceHandler {
    fun shouldInterceptRequest(request: ResourceRequest): Boolean

    suspend fun handleResourceRequest(request: ResourceRequest): ResourceResponse

    class ResourceRequest(val uri: URI)

    interface Resource {
      val mimeType: String

      suspend fun getResourceStream(): InputStream
    }

    sealed class ResourceResponse {
      data object NotFound : ResourceResponse()

      class HandleResource(val resource: Resource) : ResourceResponse()
    }
  }

  /**
   * A tab of the embedded browser: the page the request's resource handler serves for its URL, shown as HTML (no
   * scripts run, so the page sends no queries); empty when the handler serves nothing there.
   */
  class HtmlEditor(private val file: VirtualFile, val request: Request) : UserDataHolderBase(), FileEditor {
    private val pane = JEditorPane("text/html", page()).apply { isEditable = false }

    override fun getComponent(): JComponent = pane

    override fun getFile(): VirtualFile = file

    private fun page(): String = runBlocking {
      val resource = ResourceHandler.ResourceRequest(URI(request.url))
      val handler = request.resourceHandler?.takeIf { it.shouldInterceptRequest(resource) } ?: return@runBlocking ""
      val response = handler.handleResourceRequest(resource) as? ResourceHandler.ResourceResponse.HandleResource ?: return@runBlocking ""
      response.resource.getResourceStream().use { it.reader().readText() }
    }
  }

  companion object {
    /** Opens a tab titled [title] showing [request] in the project's editors. */
    @JvmStatic
    fun openEditor(project: Project, title: String, request: Request) {
      FileEditorManager.getInstance(project).addEditor(HtmlEditor(LightVirtualFile(title, ""), request))
    }
  }
}
