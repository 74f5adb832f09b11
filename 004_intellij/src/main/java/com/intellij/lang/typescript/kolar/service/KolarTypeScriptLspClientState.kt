/*
 * Rewrites the document-sync commands sent to a TypeScript language server so that source files
 * handled by the Kolar transpiler appear to the server as their generated service-script code,
 * under the generated file's own URI. Opens and closes are counted per server-side URI: a file is
 * opened on the server by its first open and closed only by its last close, and openUriMappings
 * records which URI each source was opened under. URIs seen while indexing is running are queued,
 * and a smart-mode job later bumps their documents' modification sequence and requests a client
 * state update. State changes are not applied at once; they are returned with the commands as
 * deferred lambdas.
 */
package com.intellij.lang.typescript.kolar.service

import com.intellij.lang.typescript.kolar.KolarTranspilerService
import com.intellij.lang.typescript.lsp.TypeScriptLspClientCommandExecutor
import com.intellij.lang.typescript.lsp.TypeScriptLspClientCommandExecutor.LspServerCommand
import com.intellij.lang.typescript.lsp.TypeScriptLspClientCommandExecutor.LspServerDidChangeNotification
import com.intellij.lang.typescript.lsp.TypeScriptLspClientCommandExecutor.LspServerDidCloseNotification
import com.intellij.lang.typescript.lsp.TypeScriptLspClientCommandExecutor.LspServerDidOpenNotification
import com.intellij.lang.typescript.lsp.TypeScriptLspClientCommandExecutor.LspServerUpdateCommand
import com.intellij.lang.typescript.lsp.TypeScriptLspClientState
import com.intellij.lang.typescript.lsp.TypeScriptLspClientState.CommandFactory
import com.intellij.lang.typescript.lsp.TypeScriptLspClientState.CommandsWithStateUpdate
import com.intellij.openapi.application.smartReadAction
import com.intellij.openapi.components.service
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.impl.DocumentImpl
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.platform.lsp.api.LspClient
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.eclipse.lsp4j.DidChangeTextDocumentParams
import org.eclipse.lsp4j.DidCloseTextDocumentParams
import org.eclipse.lsp4j.TextDocumentContentChangeEvent
import org.eclipse.lsp4j.TextDocumentIdentifier
import org.eclipse.lsp4j.VersionedTextDocumentIdentifier
import org.eclipse.lsp4j.services.LanguageServer

/**
 * Hooks into the base state's command computation; coroutineScope is used only to launch the
 * smart-mode reload job.
 */
open class KolarTypeScriptLspClientState(
    client: LspClient,
    commandFactory: CommandFactory,
    private val coroutineScope: CoroutineScope,
) : TypeScriptLspClientState(client, commandFactory) {

    private val transpilerService: KolarTranspilerService by lazy { project.service<KolarTranspilerService>() }

    /**
     * Pending opens per server-side URI; an entry exists only while its count is at least 1,
     * because the close path removes it at 0 or below.
     */
    private val openCountMap = ConcurrentHashMap<String, Int>()
    /**
     * Source URI to the URI it was opened under on the server; an empty value marks a source
     * without a service script, whose close is then dropped.
     */
    private val openUriMappings = ConcurrentHashMap<String, String>()

    /**
     * Guarded, together with reloadJobScheduled, by synchronizing on this set.
     */
    private val toReloadInSmartMode = mutableSetOf<String>()
    /**
     * True from launching a reload job until that job takes the pending set, so at most one job
     * waits at a time.
     */
    private var reloadJobScheduled: Boolean = false

    override fun getCommandsWithStateUpdate(command: LspServerUpdateCommand): CommandsWithStateUpdate {
        val commands = super.getCommandsWithStateUpdate(command)

        return commands.remapCommands()
    }

    /**
     * Example: two sources that map to one generated URI; the first open takes the count to 1 and
     * is sent, the second takes it to 2 and is not.
     */
    private inner class LspServerDidOpenNotificationOnce(
        uri: String,
        languageId: String,
        version: Int,
        text: String
    ) : LspServerDidOpenNotification(uri, languageId, version, text) {

        override fun sendNotification(lsp4jServer: LanguageServer) {
            // compute runs atomically per key, so concurrent opens of one URI cannot both see a
            // count of 1.
            val value = openCountMap.compute(uri) { _, oldValue -> oldValue?.plus(1) ?: 1 }

            if (value == 1) {
                super.sendNotification(lsp4jServer)
            }
        }
    }

    private inner class LspServerDidCloseNotificationOnce(
        uri: String,
    ) : LspServerDidCloseNotification(uri) {
        override fun sendNotification(lsp4jServer: LanguageServer) {
            val uri = uri

            // Removing the mapping here means a later reopen of the same source records its target
            // again.
            val mapped = openUriMappings.remove(uri)

            // an empty mapping means the file was never opened in the server
            if (mapped?.isEmpty() == true) return

            // Without a mapping the source was opened under its own URI.
            val actualUri = mapped ?: uri

            // Returning null removes the entry. Example: count 2 becomes 1 and no close is sent;
            // count 1 becomes 0, the entry is removed and the close goes out. A URI with no entry
            // also yields null and is closed.
            val value = openCountMap.compute(actualUri) { _, value ->
                val newValue = value?.minus(1)
                if (newValue?.let { it <= 0 } == true) null else newValue
            }

            // Sent straight through textDocumentService because the server knows the file by
            // actualUri, which can differ from the command's uri.
            if (value == null) {
                lsp4jServer.textDocumentService.didClose(
                    DidCloseTextDocumentParams(
                        TextDocumentIdentifier(actualUri),
                    )
                )
            }
        }
    }


    /**
     * Maps each command to its replacement and collects the state updates that go with them; dumb
     * mode is read once for the whole batch.
     */
    fun CommandsWithStateUpdate.remapCommands(): CommandsWithStateUpdate {
        val newList = mutableListOf<LspServerCommand>()
        val newStateUpdates = mutableListOf<() -> Unit>()

        val isDumbMode = DumbService.isDumb(project)

        for (lspServerCommand in commands) {
            when (lspServerCommand) {
                is LspServerDidOpenNotification -> {
                    // A non-null sourceScript means the transpiler handles this URI; serviceScript
                    // holds the generated code when there is any.
                    val (serviceScript, sourceScript) = transpilerService.getScriptContextForLspUri(
                        lspServerCommand.uri
                    )

                    val srcUri = lspServerCommand.uri

                    // During indexing the URI is queued so its version is bumped again once smart
                    // mode returns.
                    if (isDumbMode) {
                        reloadInSmartMode(srcUri)
                    }

                    val newCommand = when {
                        // source file handled by the transpiler
                        sourceScript != null -> {

                            // no service script for this source file
                            if (serviceScript == null) {
                                // mark the uri so that its close notification is skipped
                                newStateUpdates.add { openUriMappings[srcUri] = "" }

                                // The open is skipped entirely, so the server never sees this
                                // source.
                                continue
                            } else {

                                val code = serviceScript.code
                                // open the generated code under its own uri

                                val uri = normalizeIdeUriForLsp(code.fsVirtualFile.path)

                                // No mapping is needed when the URIs match, because close falls
                                // back to the source URI.
                                if (srcUri != uri) {
                                    newStateUpdates.add {
                                        openUriMappings[srcUri] = uri
                                    }
                                }
                                val lspServerDidChangeNotification = run {
                                    val document = serviceScript.sourceDocument
                                    // The version sent is the source document's, read after its
                                    // modification sequence has been bumped.
                                    incModStamp(document, serviceScript.sourceVirtualFile, newStateUpdates)
                                    // The language id is fixed because the text sent is generated
                                    // TypeScript, not the source's own language.
                                    LspServerDidOpenNotificationOnce(
                                        uri,
                                        "typescript",
                                        client.getDocumentVersion(document),
                                        code.snapshot.text
                                    )
                                }

                                lspServerDidChangeNotification
                            }
                        }

                        // not a transpiled source file
                        else -> {
                            LspServerDidOpenNotificationOnce(
                                lspServerCommand.uri,
                                lspServerCommand.languageId,
                                lspServerCommand.version,
                                lspServerCommand.text
                            )
                        }
                    }

                    newList.add(newCommand)
                }

                is LspServerDidChangeNotification -> {
                    val srcUri = lspServerCommand.params.textDocument.uri

                    val (serviceScript, sourceScript) = transpilerService.getScriptContextForLspUri(
                        srcUri
                    )

                    if (isDumbMode) {
                        reloadInSmartMode(srcUri)
                    }

                    val newCommand = when {
                        // source file handled by the transpiler
                        sourceScript != null -> {

                            // no service script for this source file
                            if (serviceScript == null) {
                                // Changes to a source without a service script are dropped, in
                                // line with its skipped open.
                                continue
                            }

                            val code = serviceScript.code

                            val document = serviceScript.sourceDocument
                            this@KolarTypeScriptLspClientState.incModStamp(document, serviceScript.sourceVirtualFile, newStateUpdates)

                            // Full-text sync: a single range-less change carrying the whole
                            // generated text, addressed to the generated file's URI.
                            LspServerDidChangeNotification(
                                DidChangeTextDocumentParams(
                                    VersionedTextDocumentIdentifier(
                                        run {
                                            normalizeIdeUriForLsp(code.fsVirtualFile.path)
                                        },
                                        client.getDocumentVersion(document)
                                    ),
                                    listOf(
                                        TextDocumentContentChangeEvent(code.snapshot.text)
                                    )
                                )
                            )
                        }

                        // not a transpiled source file
                        else -> {
                            // Changes to files the transpiler does not handle pass through
                            // unchanged.
                            lspServerCommand
                        }
                    }

                    newList.add(newCommand)
                }

                is LspServerDidCloseNotification -> {
                    // Every close is wrapped so that counting and URI mapping apply to it.
                    newList.add(LspServerDidCloseNotificationOnce(lspServerCommand.uri))
                }

                else -> {
                    newList.add(lspServerCommand)
                }
            }
        }

        // The base state updates come first, then those queued by this pass.
        return CommandsWithStateUpdate(newList, stateUpdates + newStateUpdates)
    }

    /**
     * Many dumb-mode commands share one job: the URI is always queued, but a job is launched only
     * if none is waiting.
     */
    private fun reloadInSmartMode(uri: String) {
        synchronized(toReloadInSmartMode) {
            this.toReloadInSmartMode.add(uri)

            if (!reloadJobScheduled) {
                reloadJobScheduled = true
                scheduleReloadJob()
            }
        }
    }

    private fun scheduleReloadJob() {
        // smartReadAction waits until indexing ends and runs the block under a read lock.
        coroutineScope.launch {
            smartReadAction(project) {
                val toReload = synchronized(toReloadInSmartMode) {
                    // The flag is cleared inside the lock before the set is taken, so URIs queued
                    // after this point schedule a new job instead of being missed.
                    reloadJobScheduled = false

                    val toReload = toReloadInSmartMode.toList()
                    toReloadInSmartMode.clear()
                    toReload
                }

                // filter, unlike any, visits every URI, so each resolvable document is bumped; the
                // deferred state update goes into a fresh list and is not applied here.
                val any = toReload.filter {
                    val file = findFileByLspUri(it) ?: return@filter false

                    val doc = FileDocumentManager.getInstance().getDocument(file) ?: return@filter false

                    incModStamp(doc, file, mutableListOf())

                    true
                }.isNotEmpty()

                if (any) {
                    // A client state update is requested only if at least one document was bumped.
                    TypeScriptLspClientCommandExecutor.tsScheduleClientStateUpdate(client, null)
                }
            }
        }
    }

    /**
     * The cast means a Document that is not a DocumentImpl throws ClassCastException. The sequence
     * read after the increment is captured, so the deferred update records exactly this value for
     * the file.
     */
    private fun incModStamp(document: Document, virtualFile: VirtualFile, newStateUpdates: MutableList<() -> Unit>) {
        (document as DocumentImpl).incrementModificationSequence()
        val modificationSequence = (document as DocumentImpl).getModificationSequence()
        newStateUpdates.add {
            this.updateModStampFor(virtualFile, modificationSequence)
        }
    }
}
