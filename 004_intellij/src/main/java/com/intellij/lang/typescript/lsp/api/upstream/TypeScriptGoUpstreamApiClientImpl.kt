/*
 * Sends JSON-RPC requests to a TypeScript type-checking server over a Unix domain socket and
 * answers the IDE's type queries from the server's snapshots. connect opens the socket and starts
 * a reader coroutine that matches each inbound message to its request by id; initialize must come
 * next, before any query. requestApi turns four command kinds into coroutines that pick or create
 * a snapshot, resolve a project and source file, and then call the per-query request methods.
 * Snapshots are cached under a file-change counter that lspUpdatedFiles bumps; at most ten are
 * kept, and the oldest is released on the server. shutdown runs once, whether it is reached by end
 * of input, a failed write or an outside call, and it fails every request still waiting.
 */
package com.intellij.lang.typescript.lsp.api.upstream

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceObject
import com.intellij.lang.typescript.compiler.TypeScriptServiceQueueCommand
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptGetElementTypeCommand
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptGetSymbolTypeCommand
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptGetTypePropertiesCommand
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptGetTypePropertyCommand
import com.intellij.lang.typescript.lsp.TypeScriptGoLspApiService.TypeScriptGoApiClient
import com.intellij.lang.typescript.lsp.TypeScriptGoLspApiService.TypeScriptGoLspApiDeserializerService
import com.intellij.lang.typescript.lsp.TypeScriptGoRemoteSourceFile
import com.intellij.lang.typescript.tsc.gen.TsGoUpstreamCheckerContext
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.platform.eel.isWindows
import com.intellij.platform.eel.provider.LocalEelDescriptor
import com.intellij.platform.eel.provider.toEelApi
import com.intellij.platform.lsp.impl.logging.LanguageServiceLoggerService
import java.io.BufferedInputStream
import java.net.UnixDomainSocketAddress
import java.nio.ByteBuffer
import java.nio.channels.Channels
import java.nio.channels.SocketChannel
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * The client lives as long as its scope cs: shutdown cancels cs, so every job this client starts
 * ends with it.
 */
internal class TypeScriptGoUpstreamApiClientImpl(
  private val cs: CoroutineScope,
  private val sessionId: String,
  private val pipe: String,
) : TypeScriptGoApiClient {
  companion object {
    internal val log: Logger = logger<TypeScriptGoUpstreamApiClientImpl>()
    internal val gson = Gson()
  }

  override val deserializerService: TypeScriptGoLspApiDeserializerService = TypeScriptGoLspUpstreamApiDeserializerService(this)
  /**
   * Both are set by connect and reset to null by shutdown, so a request sent after shutdown fails
   * at channel!!.
   */
  private var channel: SocketChannel? = null
  private var input: BufferedInputStream? = null

  /**
   * Ids start at 0 and grow by one per request. Each id keys one waiting deferred until the reader
   * or shutdown completes it.
   */
  private val nextMessageId = AtomicInteger()
  private val pendingInboundMessages = ConcurrentHashMap<Int, CompletableDeferred<JsonObject>>()

  /**
   * Version of the IDE's file state. Each distinct value is the key of one snapshot, so a bump
   * makes the next query ask the server for a new snapshot.
   */
  private val lspFilesState = AtomicLong()

  /**
   * Guarded by synchronizing on the map itself, and the projects' source file caches use the same
   * lock. Insertion order makes the first key the oldest snapshot.
   */
  private val snapshots: LinkedHashMap<Long, Deferred<Snapshot>> = LinkedHashMap()
  private val maxSnapshots = 10

  internal val isShutdown = AtomicBoolean()
  /**
   * Created only when debug logging is on; when it is null, the ?. calls skip all message logging.
   */
  private val lspLogger = if (LanguageServiceLoggerService.isDebugLogEnabled()) {
    LanguageServiceLoggerService.getInstance().connect(TypeScriptGoUpstreamApiClientImpl::class.simpleName!!)
  }
  else {
    null
  }

  internal suspend fun connect() {
    val eel = LocalEelDescriptor.toEelApi()
    // Throws before any field is set, so the client is left without a channel.
    if (eel.platform.isWindows) {
      throw UnsupportedOperationException("Windows is not supported yet")
    }

    val socket = SocketChannel.open(UnixDomainSocketAddress.of(pipe)).also { channel = it }
    // Requests are written to the channel itself: a stream made by Channels holds the channel's
    // blocking lock while the reader waits, so a write through one would wait for the next answer.
    input = Channels.newInputStream(socket).buffered().also { input = it }
    cs.launch(Dispatchers.IO) {
      readInputAndHandleMessages(input!!) { message ->
        lspLogger?.logInbound(message)
        val messageObject = gson.fromJson(message, JsonObject::class.java)
        // The id is read as an int to match the keys made by sendRequestAndAwaitResponse. A
        // message whose id has no waiting entry is dropped, because remove returns null.
        val messageId = messageObject["id"].asInt
        pendingInboundMessages.remove(messageId)?.complete(messageObject)
      }
    }.invokeOnCompletion {
      // When the reader ends, by end of stream, error or cancellation, the client shuts down. If
      // shutdown itself cancelled the scope, this second call returns at once.
      shutdown("Input reading job completed")
    }
  }

  internal suspend fun initialize() {
    // Must run after connect, which opens the channel and starts the reader that completes
    // this request.
    sendRequestAndAwaitResponse("initialize", null)
    log.info("Initialized $this")
  }

  /**
   * Only bumps the counter; the new snapshot is made lazily by the next query that calls
   * getLatestSnapshot.
   */
  fun lspUpdatedFiles() {
    lspFilesState.incrementAndGet()
  }

  /**
   * Each supported command runs as its own async job in cs, so shutdown cancels it. Unsupported
   * commands get a Deferred that is already completed with null.
   */
  override fun requestApi(command: TypeScriptServiceQueueCommand<out JSLanguageServiceObject, out Any>): Deferred<JsonElement?> {
    return when (command) {
      is TypeScriptGetElementTypeCommand -> {
        cs.async(Dispatchers.IO) {
          val snapshot = getLatestSnapshot()

          // A missing file name, project, virtual file, document or node ends the job with null
          // rather than an error.
          val fileName = command.fileNameOrUri?.let { uriToPath(it) } ?: return@async null
          val projectFileName = command.projectFileName
          // A project whose config file equals the command's projectFileName is chosen first;
          // otherwise the server is asked for the file's default project.
          val projectId = snapshot.projects.firstOrNull { it.configFileName == projectFileName }?.id
                          ?: getDefaultProjectIdForFile(snapshot, fileName) ?: return@async null

          val file = LocalFileSystem.getInstance().findFileByPath(fileName) ?: return@async null
          val document = FileDocumentManager.getInstance().getDocument(file) ?: return@async null

          val pos = document.getLineStartOffset(command.args.range.start.line) + command.args.range.start.character
          val end = document.getLineStartOffset(command.args.range.end.line) + command.args.range.end.character

          // The source file for this snapshot and project is fetched or reused, then searched for
          // the node between pos and end; that node's id is sent as the location.
          val node = getSourceFile(snapshot.id, projectId, fileName)?.let { sf ->
            sf.findNode(pos, end)
          } ?: return@async null

          // Both contextual kinds ask for the contextual type; any other kind asks for the type at
          // the location.
          val typeObj = if (command.args.typeRequestKind == "Contextual" || command.args.typeRequestKind == "ContextualCompletions") {
            getContextualType(snapshot.id, projectId, node.id.toString())
          }
          else {
            getTypeAtLocation(snapshot.id, projectId, node.id.toString())
          }
          // Tags the result with the snapshot and project it was computed in. The property and
          // symbol commands below address the server with the same pair, taken from their checker
          // context.
          typeObj?.addProperty("_snapshotId", snapshot.id)
          typeObj?.addProperty("_projectId", projectId)

          return@async typeObj
        }
      }
      is TypeScriptGetTypePropertiesCommand -> {
        cs.async(Dispatchers.IO) {
          requestTypeProperties(command, this@TypeScriptGoUpstreamApiClientImpl)
        }
      }
      is TypeScriptGetTypePropertyCommand -> {
        // The cast runs before async starts, so a context of another class throws from requestApi
        // itself rather than through the Deferred.
        val ctx = command.arguments.checkerContext as TsGoUpstreamCheckerContext
        cs.async(Dispatchers.IO) {
          val properties = getPropertiesOfType(ctx.snapshotId, ctx.projectId, command.arguments.typeId as String)
          // Yields the first property whose name equals propertyName. It yields null when nothing
          // matches or the server returned no array.
          properties?.firstOrNull { it.asJsonObject["name"].asString == command.arguments.propertyName }
        }
      }
      is TypeScriptGetSymbolTypeCommand -> {
        val ctx = command.arguments.checkerContext as TsGoUpstreamCheckerContext
        cs.async(Dispatchers.IO) {
          val typeObj = getTypeOfSymbol(ctx.snapshotId, ctx.projectId, command.arguments.symbolId as String)
          typeObj?.addProperty("_snapshotId", ctx.snapshotId)
          typeObj?.addProperty("_projectId", ctx.projectId)
          typeObj
        }
      }
      else -> {
        CompletableDeferred<JsonElement?>().also { it.complete(null) }
      }
    }
  }

  /**
   * Callers that see the same counter value share one Deferred, so each state is loaded by a
   * single updateSnapshot request. For example, the eleventh distinct counter value evicts the
   * first snapshot.
   */
  private suspend fun getLatestSnapshot(): Snapshot {
    val localSnapshot: Deferred<Snapshot> = synchronized(snapshots) {
      snapshots.computeIfAbsent(lspFilesState.get()) {
        cs.async(Dispatchers.IO) {
          loadLatestSnapshot(this@TypeScriptGoUpstreamApiClientImpl)
        }
      }.also {
        // evict the oldest snapshot and release it on the server side
        if (snapshots.size > maxSnapshots) {
          val toRelease = snapshots.remove(snapshots.keys.first())!!
          // The release waits for the evicted snapshot to finish loading, since its server id is
          // only known then. It runs outside the lock.
          cs.launch(Dispatchers.IO) {
            val snapshot = toRelease.await()
            sendRequestAndAwaitResponse("release", mapOf("snapshot" to snapshot.id.toLong()))
          }
        }
      }
    }
    // getCompleted returns the value, or rethrows a failed load, without suspending.
    return if (localSnapshot.isCompleted) {
      localSnapshot.getCompleted()
    }
    else {
      localSnapshot.await()
    }
  }

  /**
   * The snapshot id stays a string here but is sent as a number with toLong in later requests, so
   * it must parse as a long.
   */
  private suspend fun loadLatestSnapshot(impl: TypeScriptGoUpstreamApiClientImpl): Snapshot {
    val response: JsonObject = impl.sendRequestAndAwaitResponse(
      "updateSnapshot",
      emptyMap<String, Any>()
    )

    val result = response["result"].asJsonObject

    val lspFiles = impl.lspFilesState.get()

    return Snapshot(
      lspFiles,
      result["snapshot"].asString,
      result["projects"].asJsonArray.map { TsGoProject(it.asJsonObject["id"].asString, it.asJsonObject["configFileName"].asString) },
    )
  }

  /**
   * Makes three requests one after another for the same type id: properties, call signatures and
   * construct signatures. Each result is added only when the server answered with an array; the
   * snapshot and project ids are always added.
   */
  private suspend fun requestTypeProperties(
    command: TypeScriptServiceQueueCommand<out JSLanguageServiceObject, out Any>?,
    impl: TypeScriptGoUpstreamApiClientImpl,
  ): JsonObject {
    val ctx = (command as TypeScriptGetTypePropertiesCommand).arguments
      .checkerContext as TsGoUpstreamCheckerContext
    val jsonObject = JsonObject()
    val properties = impl.getPropertiesOfType(
      ctx.snapshotId, ctx.projectId,
      (command as TypeScriptGetTypePropertiesCommand).arguments.typeId as String
    )
    if (properties != null) {
      jsonObject.add("_properties", properties)
    }
    val callSignatures = impl.getSignaturesOfType(
      ctx.snapshotId, ctx.projectId,
      (command as TypeScriptGetTypePropertiesCommand).arguments.typeId as String,
      TypeScriptGoUpstreamApiClientImpl.SignatureKind.Call
    )
    if (callSignatures != null) {
      jsonObject.add("_callSignatures", callSignatures)
    }
    val constructSignatures = impl.getSignaturesOfType(
      ctx.snapshotId, ctx.projectId,
      (command as TypeScriptGetTypePropertiesCommand).arguments.typeId as String,
      TypeScriptGoUpstreamApiClientImpl.SignatureKind.Construct
    )
    if (constructSignatures != null) {
      jsonObject.add("_constructSignatures", constructSignatures)
    }
    jsonObject.addProperty("_snapshotId", ctx.snapshotId)
    jsonObject.addProperty("_projectId", ctx.projectId)
    return jsonObject
  }

  private fun uriToPath(pathOrUri: String): String {
    return pathOrUri.removePrefix("file://")
  }

  private suspend fun getDefaultProjectIdForFile(snapshot: Snapshot, fileName: String): String? {
    val o = sendRequestAndAwaitResponse("getDefaultProjectForFile", mapOf("snapshot" to snapshot.id.toLong(), "file" to fileName))
    // Returns null when the result is absent or is not an object.
    return o["result"]?.let { (it as? JsonObject)?.get("id")?.asString }
  }

  internal suspend fun getSourceFile(snapshotId: String, projectId: String, fileName: String): TypeScriptGoRemoteSourceFile? {
    val (project, sf) = synchronized(snapshots) {
      // Looks only at snapshots whose load has finished. If the snapshot was evicted or the
      // project is unknown, the method returns null without asking the server.
      val snapshot = snapshots.values.mapNotNull { if (it.isCompleted) it.getCompleted() else null }.firstOrNull { it.id == snapshotId }
      val project = snapshot?.projects?.firstOrNull { it.id == projectId }

      project to project?.sourceFiles?.get(fileName)
    }

    if (sf != null) {
      return sf
    }
    if (project == null) {
      return null
    }

    // Fetched outside the lock, because a suspending call cannot run inside synchronized. Two
    // callers may both fetch, and the later store wins.
    val newSourceFile = getSourceFileNotCached(snapshotId, projectId, fileName)
    synchronized(snapshots) {
      project.sourceFiles[fileName] = newSourceFile
      // Stored under both the requested name and the path the source file reports, so a lookup by
      // either name hits the cache.
      project.sourceFiles[newSourceFile.path] = newSourceFile
    }
    return newSourceFile
  }

  private suspend fun getSourceFileNotCached(snapshotId: String, projectId: String, file: String): TypeScriptGoRemoteSourceFile {
    val o = sendRequestAndAwaitResponse("getSourceFile", mapOf("snapshot" to snapshotId.toLong(), "project" to projectId, "file" to file))
    val resultObj = o["result"].asJsonObject
    return TypeScriptGoRemoteSourceFile(resultObj["data"].asString)
  }

  /**
   * The query methods share one shape: every id except the project id is sent as a number, and
   * result is returned only if it has the expected JSON kind, otherwise null.
   */
  suspend fun getTypeAtLocation(snapshotId: String, projectId: String, locationId: String): JsonObject? {
    val o = sendRequestAndAwaitResponse("getTypeAtLocation",
                                        mapOf("snapshot" to snapshotId.toLong(), "project" to projectId, "location" to locationId))
    return o["result"] as? JsonObject?
  }

  suspend fun getContextualType(snapshotId: String, projectId: String, locationId: String): JsonObject? {
    val o = sendRequestAndAwaitResponse("getContextualType",
                                        mapOf("snapshot" to snapshotId.toLong(), "project" to projectId, "location" to locationId))
    return o["result"] as? JsonObject
  }

  suspend fun getPropertiesOfType(snapshotId: String, projectId: String, typeId: String): JsonArray? {
    val o = sendRequestAndAwaitResponse("getPropertiesOfType",
                                        mapOf("snapshot" to snapshotId.toLong(), "project" to projectId, "type" to typeId.toLong()))
    return o["result"] as? JsonArray
  }

  suspend fun getSignaturesOfType(snapshotId: String, projectId: String, typeId: String, kind: SignatureKind): JsonArray? {
    val o = sendRequestAndAwaitResponse("getSignaturesOfType",
                                        mapOf("snapshot" to snapshotId.toLong(), "project" to projectId, "type" to typeId.toLong(), "kind" to kind.value))
    return o["result"] as? JsonArray
  }

  suspend fun getTypeOfSymbol(snapshotId: String, projectId: String, symbolId: String): JsonObject? {
    val o = sendRequestAndAwaitResponse("getTypeOfSymbol",
                                        mapOf("snapshot" to snapshotId.toLong(), "project" to projectId, "symbol" to symbolId.toLong()))
    return o["result"] as? JsonObject
  }

  suspend fun getSymbolOfType(snapshotId: String, projectId: String, typeId: String): JsonObject? {
    // This method and a few others send the id under objectId rather than under a key named for
    // its kind.
    val o = sendRequestAndAwaitResponse("getSymbolOfType",
                                        mapOf("snapshot" to snapshotId.toLong(), "project" to projectId, "objectId" to typeId.toLong()))
    return o["result"] as? JsonObject
  }

  suspend fun getTypesOfType(snapshotId: String, projectId: String, typeId: String): JsonArray? {
    val o = sendRequestAndAwaitResponse("getTypesOfType",
                                        mapOf("snapshot" to snapshotId.toLong(), "project" to projectId, "objectId" to typeId.toLong()))
    return o["result"] as? JsonArray
  }

  suspend fun getParentOfSymbol(snapshotId: String, projectId: String, symbolId: String): JsonObject? {
    val o = sendRequestAndAwaitResponse("getParentOfSymbol",
                                        mapOf("snapshot" to snapshotId.toLong(), "project" to projectId, "objectId" to symbolId.toLong()))
    return o["result"] as? JsonObject
  }

  suspend fun getTypeArguments(snapshotId: String, projectId: String, typeId: String): JsonArray? {
    val o = sendRequestAndAwaitResponse("getTypeArguments",
                                        mapOf("snapshot" to snapshotId.toLong(), "project" to projectId, "type" to typeId.toLong()))
    return o["result"] as? JsonArray
  }

  suspend fun getReturnTypeOfSignature(snapshotId: String, projectId: String, signatureId: String): JsonObject? {
    val o = sendRequestAndAwaitResponse("getReturnTypeOfSignature",
                                        mapOf("snapshot" to snapshotId.toLong(), "project" to projectId, "signature" to signatureId.toLong()))
    return o["result"] as? JsonObject
  }

  suspend fun getConstraintOfType(snapshotId: String, projectId: String, typeId: String): JsonObject? {
    // The server method asked here is getConstraintOfTypeParameter, not a method with this
    // function's name.
    val o = sendRequestAndAwaitResponse("getConstraintOfTypeParameter",
                                        mapOf("snapshot" to snapshotId.toLong(), "project" to projectId, "type" to typeId.toLong()))
    return o["result"] as? JsonObject
  }

  suspend fun getParametersOfSignature(snapshotId: String, projectId: String, signatureId: String): JsonArray? {
    val o = sendRequestAndAwaitResponse("getParametersOfSignature",
                                        mapOf("snapshot" to snapshotId.toLong(), "project" to projectId, "objectId" to signatureId.toLong()))
    return o["result"] as? JsonArray
  }

  private suspend fun sendRequestAndAwaitResponse(method: String, params: Any?): JsonObject {
    val id = nextMessageId.getAndIncrement()
    val deferred: CompletableDeferred<JsonObject> = CompletableDeferred()
    // The deferred is registered before the write, so a response read right after the write always
    // finds its entry.
    pendingInboundMessages[id] = deferred
    val requestStr = gson.toJson(mapOf(
      "jsonrpc" to "2.0",
      "id" to id,
      "method" to method,
      "params" to params
    ))
    lspLogger?.logOutbound(requestStr)
    val requestBytes = requestStr.toByteArray()
    // Content-Length counts the bytes of the UTF-8 body, not its characters. For example, 40 ASCII
    // characters plus one two-byte character give 42.
    val headerBytes = "Content-Length: ${requestBytes.size}\r\n\r\n".toByteArray(Charsets.US_ASCII)
    try {
      // A blocking channel writes the whole buffer in one call, so concurrent requests don't interleave.
      channel!!.write(ByteBuffer.wrap(headerBytes + requestBytes))
    }
    catch (e: Exception) {
      // shutdown fails every pending deferred, including this one, and then the original exception
      // is rethrown to the caller.
      shutdown("Exception while sending a request")
      throw e
    }
    // Suspends until the reader completes the deferred with the matching message, or until
    // shutdown fails it.
    return deferred.await()
  }

  internal fun shutdown(reason: String) {
    // compareAndSet lets the body run only once, whichever of the reader, a failed write or an
    // outside caller gets here first.
    val isAlreadyShutdown = !isShutdown.compareAndSet(false, true)
    if (isAlreadyShutdown) return
    log.info("Shutting down $this, reason: $reason")
    // Cancelling the scope ends the query jobs; closing the input and channel afterwards unblocks
    // any read still waiting on the socket.
    cs.cancel("Cancelling all jobs because the $this is shutting down")
    try {
      input?.close()
    }
    catch (e: Exception) {
      log.warn(e)
    }
    try {
      channel?.close()
    }
    catch (e: Exception) {
      log.warn(e)
    }
    channel = null
    input = null
    // Removes the socket file at the pipe path; if the file is already gone, nothing happens.
    Files.deleteIfExists(Path.of(pipe))
    // Callers awaiting from outside the cancelled scope get this IllegalStateException instead of
    // waiting forever.
    pendingInboundMessages.values.forEach { it.completeExceptionally(IllegalStateException("Client is shutting down")) }
    pendingInboundMessages.clear()
    lspLogger?.let {
      LanguageServiceLoggerService.getInstance().disconnect(it)
    }
  }

  /**
   * value is the number getSignaturesOfType sends as kind.
   */
  enum class SignatureKind(val value: Int) {
    Call(0),
    Construct(1)
  }

  override fun toString(): String {
    return "TypeScriptGoApiClient(sessionId=$sessionId, pipe=$pipe)"
  }
}
