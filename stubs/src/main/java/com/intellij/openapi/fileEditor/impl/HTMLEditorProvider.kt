// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.fileEditor.impl

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import java.io.InputStream
import java.net.URI
import java.util.concurrent.CopyOnWriteArrayList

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

  /** An open tab. */
  class OpenedEditor(val title: String, val request: Request)

  companion object {
    private val OPENED_EDITORS = Key.create<MutableList<OpenedEditor>>("html.editors")

    /** Opens a tab titled [title] showing [request] in the project (the stand-in keeps the project's tabs). */
    @JvmStatic
    fun openEditor(project: Project, title: String, request: Request) {
      val editors = synchronized(project) {
        project.getUserData(OPENED_EDITORS) ?: CopyOnWriteArrayList<OpenedEditor>().also { project.putUserData(OPENED_EDITORS, it) }
      }
      editors += OpenedEditor(title, request)
    }

    /** The tabs opened in the project so far. */
    @JvmStatic
    fun openedEditors(project: Project): List<OpenedEditor> = project.getUserData(OPENED_EDITORS).orEmpty()
  }
}
