/*
 * Declares the shared logger, in the go-indexing category, that the vendor file index contributor
 * uses.
 */
@file:JvmName("GoVendorWorkspaceFileIndexContributorKt")

package com.selradex.vendor.workspaceModel

import com.selradex.log.logger
import com.intellij.openapi.diagnostic.Logger

internal val LOG: Logger = logger("#go-indexing", GoVendorWorkspaceFileIndexContributor::class.java)
