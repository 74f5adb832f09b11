// Stand-in for the host IDE's plugin loader: reads every META-INF/plugin.xml on the class path.
package com.intellij.ide.host

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.ComponentManager
import com.intellij.openapi.project.Project
import kotlinx.coroutines.CoroutineScope
import org.w3c.dom.Element
import java.util.concurrent.ConcurrentHashMap
import javax.xml.parsers.DocumentBuilderFactory

/** One entry of a plugin.xml: an extension (its qualified point name), an action, a group or a listener. */
data class Registration(val pluginId: String, val kind: String, val attributes: Map<String, String>) {
  /** The class the host creates for this entry. */
  val className: String?
    get() = CLASS_ATTRIBUTES.firstNotNullOfOrNull { attributes[it] }

  val id: String? get() = attributes["id"]

  private companion object {
    val CLASS_ATTRIBUTES = listOf("serviceImplementation", "implementationClass", "implementation", "factoryClass",
                                  "instance", "class", "provider", "interface", "beanClass", "handlerClass", "className")
  }
}

object PluginDescriptors {
  const val APPLICATION_SERVICE = "com.intellij.applicationService"
  const val PROJECT_SERVICE = "com.intellij.projectService"
  const val ACTION = "action"
  const val GROUP = "group"
  const val EXTENSION_POINT = "extensionPoint"

  @JvmStatic
  val registrations: List<Registration> by lazy { load() }

  private val extensionInstances = ConcurrentHashMap<Registration, Any>()

  private fun load(): List<Registration> {
    val result = mutableListOf<Registration>()
    val loader = Thread.currentThread().contextClassLoader ?: PluginDescriptors::class.java.classLoader
    for (url in loader.getResources("META-INF/plugin.xml").toList()) {
      val root = url.openStream().use { DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(it) }.documentElement
      val pluginId = root.children("id").firstOrNull()?.textContent?.trim() ?: url.toString()
      // Only sections written directly in each plugin.xml are read, whereas the platform also
      // follows xi:include and the config files of depends entries. Whether a plugin is enabled,
      // or its dependencies present, is not checked here.
      for (section in root.children()) {
        when (section.tagName) {
          "extensions" -> {
            val ns = section.getAttribute("defaultExtensionNs").ifEmpty { "com.intellij" }
            // an intentionAction names its class in a <className> child
            section.children().forEach {
              val className = it.children("className").firstOrNull()?.textContent?.trim()
              result += Registration(pluginId, "$ns.${it.tagName}", it.attributeMap() + listOfNotNull(className?.let { c -> "className" to c }))
            }
          }
          "extensionPoints" -> section.children().forEach {
            val attributes = it.attributeMap().toMutableMap()
            attributes["qualifiedName"] = attributes["qualifiedName"] ?: "$pluginId.${attributes["name"]}"
            result += Registration(pluginId, EXTENSION_POINT, attributes)
          }
          "actions" -> collectActions(pluginId, section, result)
          "applicationListeners", "projectListeners" -> section.children().forEach {
            result += Registration(pluginId, "${section.tagName}.${it.tagName}", it.attributeMap())
          }
        }
      }
    }
    return result
  }

  private fun collectActions(pluginId: String, element: Element, result: MutableList<Registration>) {
    for (child in element.children()) {
      // Only action and group tags are kept, and reference, separator and add-to-group entries,
      // which the platform also handles, are passed over.
      if (child.tagName == ACTION || child.tagName == GROUP) {
        result += Registration(pluginId, child.tagName, child.attributeMap())
        collectActions(pluginId, child, result)
      }
    }
  }

  private fun Element.children(tag: String? = null): List<Element> =
    (0 until childNodes.length).map { childNodes.item(it) }.filterIsInstance<Element>().filter { tag == null || it.tagName == tag }

  private fun Element.attributeMap(): Map<String, String> =
    (0 until attributes.length).associate { attributes.item(it).nodeName to attributes.item(it).nodeValue }

  /** The implementation registered for a service of the given level ("application" or "project"), or null. */
  @JvmStatic
  fun serviceImplementation(level: String, serviceName: String): String? {
    // Only serviceImplementation is used, and attributes such as testServiceImplementation and
    // headlessImplementation, which the platform consults, are ignored.
    val kind = if (level == "project") PROJECT_SERVICE else APPLICATION_SERVICE
    return registrations.firstOrNull {
      it.kind == kind && (it.attributes["serviceInterface"] ?: it.attributes["serviceImplementation"]) == serviceName
    }?.attributes?.get("serviceImplementation")
  }

  @JvmStatic
  fun actionClass(id: String): String? =
    registrations.firstOrNull { (it.kind == ACTION || it.kind == GROUP) && it.id == id }?.let {
      it.attributes["class"] ?: "com.intellij.openapi.actionSystem.DefaultActionGroup"
    }

  /** The extensions registered under the qualified point name, created once each. */
  @JvmStatic
  fun extensions(pointName: String): List<Any> =
    registrations.filter { it.kind == pointName && it.className != null }.map { extension(it) }

  @JvmStatic
  fun extension(registration: Registration): Any =
    extensionInstances.computeIfAbsent(registration) { instantiate(it.className!!, null) }

  /**
   * Creates a class the way the host does: a Kotlin object's instance, or the first constructor that the
   * container can feed (project, coroutine scope, nothing).
   */
  @JvmStatic
  fun instantiate(className: String, container: ComponentManager?): Any {
    val loader = Thread.currentThread().contextClassLoader ?: PluginDescriptors::class.java.classLoader
    val cls = Class.forName(className, true, loader)
    cls.declaredFields.firstOrNull { it.name == "INSTANCE" && it.type == cls }?.let { return it.get(null) }
    val owner = container ?: ApplicationManager.getApplication()
    val scope = (owner as? ComponentContainer)?.coroutineScope
    for (constructor in cls.declaredConstructors.sortedByDescending { it.parameterCount }) {
      val args = constructor.parameterTypes.map { type ->
        when {
          Project::class.java.isAssignableFrom(type) && owner is Project -> owner
          type.isAssignableFrom(owner.javaClass) -> owner
          type == CoroutineScope::class.java && scope != null -> scope
          else -> return@map NO_ARGUMENT
        }
      }
      if (NO_ARGUMENT in args) continue
      constructor.isAccessible = true
      return constructor.newInstance(*args.toTypedArray())
    }
    throw IllegalStateException("no constructor of $className that the host can call")
  }

  private val NO_ARGUMENT = Any()
}
