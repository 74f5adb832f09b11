package com.intellij.lang.typescript.lsp.api

import com.intellij.lang.typescript.compiler.TypeScriptCompilerSettings
import com.intellij.lang.typescript.compiler.TypeScriptServiceEvaluationSupport
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.Position
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.Range
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptGetElementTypeCommand
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptGetElementTypeRequestArgsBase
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptGetTypePropertiesCommand
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptGetTypePropertiesRequestArgs
import com.intellij.lang.typescript.lsp.TypeScriptGoLspApiService.TypeScriptGoApiClient
import com.intellij.lang.typescript.lsp.TypeScriptGoLspService
import com.intellij.lang.typescript.lsp.TypeScriptGoNativePreviewService
import com.intellij.lang.typescript.lsp.api.upstream.TypeScriptGoUpstreamApiClientImpl
import com.intellij.lang.typescript.projectWith
import com.intellij.lang.typescript.tsGoInstallDir
import com.intellij.lang.typescript.tsc.gen.NodeObjectProperty
import com.intellij.lang.typescript.tsc.gen.Symbol
import com.intellij.lang.typescript.tsc.gen.Type
import com.intellij.lang.typescript.tsc.gen.TypeObjectProperty
import com.intellij.lang.typescript.tsc.gen.TsGoUpstreamCheckerContext
import com.intellij.openapi.components.service
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.vfs.LocalFileSystem
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceObject
import com.intellij.lang.typescript.compiler.TypeScriptServiceQueueCommand
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.Timeout
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.TimeUnit

class TypeScriptGoApiClientsTest {
  @TempDir
  lateinit var dir: Path

  /**
   * Asks the project's TypeScript-Go service for the type of `p` in b.ts, as a type request does, with the API client
   * the registry chooses; [check] gets the service, the API client that answered and the type.
   */
  private fun withTypeOfP(proxy: Boolean, check: suspend (TypeScriptGoLspService, TypeScriptGoApiClient, Type) -> Unit) = runBlocking {
    val project = projectWith(dir, mapOf(
      "tsconfig.json" to """{"compilerOptions": {"strict": true}}""",
      "a.ts" to "export interface Point { x: number; longName: string }\n",
      "b.ts" to "import { Point } from \"./a\";\nexport const p: Point = { x: 1, longName: \"a\" };\n",
    ))
    // the API is used only with the native preview the IDE keeps in its system folder: link the npm install there
    System.setProperty("idea.system.path", dir.resolve("system").toString())
    val nativePreview = TypeScriptGoNativePreviewService.get()
    for (binaries in listOf(false, true)) {
      val target = nativePreview.getNativePreviewModuleTargetPath(binaries)
      Files.createDirectories(target.parent)
      Files.createSymbolicLink(target, tsGoInstallDir.resolve("node_modules/@typescript").resolve(target.fileName))
    }
    TypeScriptCompilerSettings.getSettings(project).typeScriptPackagePath = nativePreview.nativePreviewApiPath.toString()
    Registry.get("typescript.ts-go.api.enabled").setValue(true)
    Registry.get("typescript.ts-go.api.proxy").setValue(proxy)
    try {
      val service = project.service<TypeScriptGoLspService>()
      val file = LocalFileSystem.getInstance().findFileByNioFile(dir.resolve("b.ts"))!!
      val support = service.typeEvaluationSupport
      val args = TypeScriptGetElementTypeRequestArgsBase(file.path, null, Range(Position(1, 13), Position(1, 14)), "Default")
      val update = TypeScriptServiceEvaluationSupport.UpdateContextInfo(file, null)
      support.commitDocuments(update)
      val body = support.executeCommandOnRequestQueue(TypeScriptGetElementTypeCommand(args, update))
      val type = support.deserializeTscType(body ?: error("no type from tsgo"), file.path)!!
      check(service, service.lspApiService.getRunningApiClient(service.lspClient!!)!!, type)
    }
    finally {
      Registry.get("typescript.ts-go.api.enabled").setValue(false)
      Registry.get("typescript.ts-go.api.proxy").setValue(false)
      System.clearProperty("idea.system.path")
      Disposer.dispose(project)
    }
  }

  @Suppress("UNCHECKED_CAST")
  private suspend fun TypeScriptGoApiClient.request(command: TypeScriptServiceQueueCommand<*, *>): JsonElement? =
    requestApi(command as TypeScriptServiceQueueCommand<out JSLanguageServiceObject, out Any>).await()

  private fun Symbol.declarationRange(): Range? =
    (data[com.intellij.lang.typescript.tsc.gen.SymbolObjectProperty.declarations] as? List<*>)
      ?.firstNotNullOfOrNull { (it as? com.intellij.lang.typescript.tsc.gen.Node)?.data?.get(NodeObjectProperty.range) as? Range }

  @Test
  @Timeout(120, unit = TimeUnit.SECONDS)
  fun `the upstream client types a symbol, lists its properties and releases evicted snapshots`() = withTypeOfP(proxy = false) { _, client, type ->
    assertEquals("Point", type.symbol?.escapedName)
    val context = type.data[TypeObjectProperty.ideTypeCheckerContext] as TsGoUpstreamCheckerContext
    val body = client.request(TypeScriptGetTypePropertiesCommand(TypeScriptGetTypePropertiesRequestArgs(context, type.idStr!!))) as JsonObject
    @Suppress("UNCHECKED_CAST")
    val properties = client.deserializerService.deserializeObjectProperties(body, context.typeEvaluationSupport)
      .data[TypeObjectProperty.properties] as List<Symbol>
    assertEquals(listOf("x", "longName"), properties.map { it.escapedName })
    // the declaration of x is found from its node handle: `x: number;` on line 0 of a.ts
    assertEquals(Range(Position(0, 24), Position(0, 35)), properties[0].declarationRange())

    // once ten newer snapshots are loaded, the first one is released on the server
    val upstream = client as TypeScriptGoUpstreamApiClientImpl
    val b = dir.resolve("b.ts").toString()
    val location = upstream.getSourceFile(context.snapshotId, context.projectId, b)!!.findNode(42, 43)!!.id.toString()
    assertNotNull(upstream.getTypeAtLocation(context.snapshotId, context.projectId, location))
    repeat(10) {
      upstream.lspUpdatedFiles()
      upstream.request(TypeScriptGetElementTypeCommand(TypeScriptGetElementTypeRequestArgsBase(
        b, null, Range(Position(1, 13), Position(1, 14)), "Default"), null))
    }
    withTimeout(10_000) {
      while (upstream.getTypeAtLocation(context.snapshotId, context.projectId, location) != null) delay(50)
    }
    assertNull(upstream.getTypeAtLocation(context.snapshotId, context.projectId, location))
  }
}
