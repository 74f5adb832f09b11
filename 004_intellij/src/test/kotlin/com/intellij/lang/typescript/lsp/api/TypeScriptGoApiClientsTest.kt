/*
 * Runs the TypeScript-Go API clients against a real tsgo install, once through the upstream client
 * and once through the proxy; the registry key typescript.ts-go.api.proxy picks which. withTypeOfP
 * first builds a two-file project and links the npm install into the native preview folders under
 * a temporary system path. It then asks for the element type of p in b.ts through the service's
 * evaluation support. It hands each test the running API client and the resulting Point type. The
 * tests request properties through that client, follow declaration node handles and check that
 * released snapshots stop answering. A last test checks that a proxy request made after shutdown
 * ends cancelled.
 */
package com.intellij.lang.typescript.lsp.api

import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceObject
import com.intellij.lang.typescript.compiler.TypeScriptCompilerSettings
import com.intellij.lang.typescript.compiler.TypeScriptServiceEvaluationSupport
import com.intellij.lang.typescript.compiler.TypeScriptServiceQueueCommand
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.Position
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.Range
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptDisposeProjectSnapshotCommand
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptDisposeProjectSnapshotRequestArgs
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptGetElementTypeCommand
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptGetElementTypeRequestArgsBase
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptGetTypePropertiesCommand
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptGetTypePropertiesRequestArgs
import com.intellij.lang.typescript.lsp.TypeScriptGoLspApiService.TypeScriptGoApiClient
import com.intellij.lang.typescript.lsp.TypeScriptGoLspService
import com.intellij.lang.typescript.lsp.TypeScriptGoNativePreviewService
import com.intellij.lang.typescript.lsp.api.proxy.TypeScriptGoLspProxyApiClient
import com.intellij.lang.typescript.lsp.api.upstream.TypeScriptGoUpstreamApiClientImpl
import com.intellij.lang.typescript.projectWith
import com.intellij.lang.typescript.tsGoInstallDir
import com.intellij.lang.typescript.tsc.gen.Node
import com.intellij.lang.typescript.tsc.gen.NodeObjectProperty
import com.intellij.lang.typescript.tsc.gen.Symbol
import com.intellij.lang.typescript.tsc.gen.SymbolObjectProperty
import com.intellij.lang.typescript.tsc.gen.Type
import com.intellij.lang.typescript.tsc.gen.TypeObjectProperty
import com.intellij.lang.typescript.tsc.gen.TypeScriptGoLspProxyCheckerContext
import com.intellij.lang.typescript.tsc.gen.TypeScriptServerTypeCheckerContext
import com.intellij.lang.typescript.tsc.gen.TsGoUpstreamCheckerContext
import com.intellij.openapi.components.service
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.vfs.LocalFileSystem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.withTimeoutOrNull
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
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
   * The type request and the upstream source file lookup both address b.ts by this absolute path
   * string.
   */
  private val b: String get() = dir.resolve("b.ts").toString()

  /** The range of `p` in `export const p: Point` of b.ts. */
  private val rangeOfP = Range(Position(1, 13), Position(1, 14))

  /**
   * Asks the project's TypeScript-Go service for the type of `p` in b.ts as a type request does; [check] gets the API
   * client the registry chose (the upstream one or the proxy) and the type.
   */
  private fun withTypeOfP(proxy: Boolean, check: suspend (TypeScriptGoApiClient, Type) -> Unit) = runBlocking {
    // a.ts declares x before longName, the order the property assertions expect. b.ts imports
    // Point, so the type of p comes from the other file.
    val project = projectWith(dir, mapOf(
      "tsconfig.json" to """{"compilerOptions": {"strict": true}}""",
      "a.ts" to "export interface Point { x: number; longName: string }\n",
      "b.ts" to "import { Point } from \"./a\";\nexport const p: Point = { x: 1, longName: \"a\" };\n",
    ))
    // the API is used only with the native preview the IDE keeps in its system folder: link the npm install there
    System.setProperty("idea.system.path", dir.resolve("system").toString())
    // The loop links both target paths the native preview service reports, with and without
    // binaries, each to the folder of the same name in the npm install's @typescript scope.
    val nativePreview = TypeScriptGoNativePreviewService.get()
    for (binaries in listOf(false, true)) {
      val target = nativePreview.getNativePreviewModuleTargetPath(binaries)
      Files.createDirectories(target.parent)
      // createSymbolicLink throws if the link already exists, so each run needs the fresh
      // temporary dir that @TempDir gives it.
      Files.createSymbolicLink(target, tsGoInstallDir.resolve("node_modules/@typescript").resolve(target.fileName))
    }
    TypeScriptCompilerSettings.getSettings(project).typeScriptPackagePath = nativePreview.nativePreviewApiPath.toString()
    // Both flags are global registry values; finally sets them back to false whatever the test
    // outcome.
    Registry.get("typescript.ts-go.api.enabled").setValue(true)
    Registry.get("typescript.ts-go.api.proxy").setValue(proxy)
    try {
      val service = project.service<TypeScriptGoLspService>()
      val file = LocalFileSystem.getInstance().findFileByNioFile(dir.resolve("b.ts"))!!
      val support = service.typeEvaluationSupport
      // The same UpdateContextInfo goes to commitDocuments and then to the type command, with the
      // commit first.
      val update = TypeScriptServiceEvaluationSupport.UpdateContextInfo(file, null)
      support.commitDocuments(update)
      val body = support.executeCommandOnRequestQueue(TypeScriptGetElementTypeCommand(
        TypeScriptGetElementTypeRequestArgsBase(b, null, rangeOfP, "Default"), update))
      // A null body fails with a message rather than a bare null error. The deserialized Type must
      // carry the symbol name Point before any client-specific check runs.
      val type = support.deserializeTscType(body ?: error("no type from tsgo"), b)!!
      assertEquals("Point", type.symbol?.escapedName)
      // The client given to check is whichever one the proxy flag selected, so each test casts it
      // to the implementation it expects.
      check(service.lspApiService.getRunningApiClient(service.lspClient!!)!!, type)
    }
    finally {
      Registry.get("typescript.ts-go.api.enabled").setValue(false)
      Registry.get("typescript.ts-go.api.proxy").setValue(false)
      System.clearProperty("idea.system.path")
      Disposer.dispose(project)
    }
  }

  /**
   * The unchecked cast only widens the command's type parameters to what requestApi accepts. await
   * suspends until the reply arrives and yields the raw JSON, or null.
   */
  @Suppress("UNCHECKED_CAST")
  private suspend fun TypeScriptGoApiClient.request(command: TypeScriptServiceQueueCommand<*, *>): JsonElement? =
    requestApi(command as TypeScriptServiceQueueCommand<out JSLanguageServiceObject, out Any>).await()

  /** The properties of [type] as the API client answers a property request. */
  private suspend fun TypeScriptGoApiClient.properties(type: Type): List<Symbol> {
    // The checker context stored on the type addresses its snapshot, so the property request
    // reuses it together with the type's id.
    val context = type.data[TypeObjectProperty.ideTypeCheckerContext] as TypeScriptServerTypeCheckerContext
    // A reply that is null or not a JSON object fails at this cast. deserializeObjectProperties
    // then reads the properties list from the reply.
    val body = request(TypeScriptGetTypePropertiesCommand(TypeScriptGetTypePropertiesRequestArgs(context, type.idStr!!))) as JsonObject
    @Suppress("UNCHECKED_CAST")
    return deserializerService.deserializeObjectProperties(body, context.typeEvaluationSupport).data[TypeObjectProperty.properties] as List<Symbol>
  }

  @Test
  @Timeout(120, unit = TimeUnit.SECONDS)
  fun `the upstream client types a symbol, lists its properties and releases evicted snapshots`() = withTypeOfP(proxy = false) { client, type ->
    val properties = client.properties(type)
    assertEquals(listOf("x", "longName"), properties.map { it.escapedName })
    // the declaration of x is found from its node handle: ` x: number;` on line 0 of a.ts
    val declaration = (properties[0].data[SymbolObjectProperty.declarations] as List<*>).single() as Node
    assertEquals(Range(Position(0, 24), Position(0, 35)), declaration.data[NodeObjectProperty.range])

    // once ten newer snapshots are loaded, the first one is released on the server and answers no more
    val upstream = client as TypeScriptGoUpstreamApiClientImpl
    val context = type.data[TypeObjectProperty.ideTypeCheckerContext] as TsGoUpstreamCheckerContext
    val location = upstream.getSourceFile(context.snapshotId, context.projectId, b)!!.findNode(42, 43)!!.id.toString()
    assertNotNull(upstream.getTypeAtLocation(context.snapshotId, context.projectId, location))
    // Each of the ten rounds reports updated files and then requests the type of p again.
    repeat(10) {
      upstream.lspUpdatedFiles()
      upstream.request(TypeScriptGetElementTypeCommand(TypeScriptGetElementTypeRequestArgsBase(b, null, rangeOfP, "Default"), null))
    }
    // Polls every 50 ms until the first snapshot stops answering; withTimeout fails the test if it
    // still answers after 10 seconds.
    withTimeout(10_000) {
      while (upstream.getTypeAtLocation(context.snapshotId, context.projectId, location) != null) delay(50)
    }
  }

  @Test
  @Timeout(120, unit = TimeUnit.SECONDS)
  fun `the proxy client types a symbol, lists its properties and releases the snapshot`() = withTypeOfP(proxy = true) { client, type ->
    assertEquals(listOf("x", "longName"), client.properties(type).map { it.escapedName })

    // The proxy context carries the IDE-side checker and project ids that the dispose command
    // names.
    val context = type.data[TypeObjectProperty.ideTypeCheckerContext] as TypeScriptGoLspProxyCheckerContext
    val dispose = TypeScriptDisposeProjectSnapshotCommand(TypeScriptDisposeProjectSnapshotRequestArgs(context.ideTypeCheckerId, context.ideProjectId))
    // A successful dispose answers with JSON null.
    assertEquals(JsonNull.INSTANCE, client.request(dispose))
    // the released snapshot answers no more
    val again = client.request(TypeScriptGetTypePropertiesCommand(TypeScriptGetTypePropertiesRequestArgs(context, type.idStr!!))) as JsonObject
    // After disposal, the same property request comes back as an object holding an error rather
    // than as a thrown failure.
    assertTrue(again.has("error"), again.toString())
  }

  @Test
  fun `a proxy request made after shutdown fails instead of waiting forever`() = runBlocking {
    // The client is built and shut down before it sends any request.
    val client = TypeScriptGoLspProxyApiClient(CoroutineScope(SupervisorJob()), projectWith(dir), "pipe", dir, "", "")
    client.shutdown()
    val reply = client.requestApi(TypeScriptDisposeProjectSnapshotCommand(TypeScriptDisposeProjectSnapshotRequestArgs(1, 1)))
    // withTimeoutOrNull ends the wait after 10 seconds without throwing. A reply that never
    // completes therefore fails on the isCancelled check instead of hanging the test.
    withTimeoutOrNull(10_000) { reply.join() }
    assertTrue(reply.isCancelled)
  }
}
