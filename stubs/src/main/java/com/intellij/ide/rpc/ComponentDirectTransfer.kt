// Stand-in for the host's RPC layer between front end and back end: only the members this project calls.
package com.intellij.ide.rpc

import com.intellij.openapi.Disposable
import javax.swing.JComponent

/**
 * The id of a Swing component handed from the back end to the front end: a serialized id when the
 * front end runs in another process, else the component itself.
 */
class ComponentDirectTransferId(val serializedValue: String?, val localValue: ComponentDirectTransferLocalValue?)

/** A component handed over within one process. */
class ComponentDirectTransferLocalValue(val component: JComponent)

/**
 * Hands [component] to the front end until [disposable] is disposed. The stand-in host runs front
 * and back end in one process, so the component goes over as it is.
 */
@Suppress("UNUSED_PARAMETER")
fun setupTransfer(component: JComponent, disposable: Disposable): ComponentDirectTransferId =
  ComponentDirectTransferId(null, ComponentDirectTransferLocalValue(component))
