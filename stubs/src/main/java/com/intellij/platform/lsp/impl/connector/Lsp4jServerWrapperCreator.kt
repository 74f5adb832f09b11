// Stand-in for the host IDE platform's LSP client API: only the members this project calls.
package com.intellij.platform.lsp.impl.connector

import org.eclipse.lsp4j.services.LanguageServer

/** A descriptor that puts its own wrapper around the server proxy the client talks to. */
interface Lsp4jServerWrapperCreator {
  fun wrapLsp4jServer(lsp4jServer: LanguageServer): LanguageServer
}
