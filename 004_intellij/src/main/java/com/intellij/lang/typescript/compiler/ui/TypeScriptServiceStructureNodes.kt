/*
 * Turns raw file listings into grouped child nodes for the service structure tree, each group
 * being a NamedNode of FileNode leaves. buildTSGraphNodes sorts a TypeScript server project's file
 * infos into groups, keeping only non-empty ones. buildIdeGraphNodes does the same for an IDE
 * import graph but always emits four groups. The JvmName annotation gives the file's Kotlin facade
 * class the same JVM name as the class compiled for TypeScriptServiceStructure.kt.
 */
@file:JvmName("TypeScriptServiceStructureKt")

package com.intellij.lang.typescript.compiler.ui

import com.intellij.lang.javascript.config.graph.JSImportGraph
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.response.TypeScriptIDEGetProjectsInfoResponse
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.ui.treeStructure.SimpleNode

internal fun buildTSGraphNodes(structure: TypeScriptIDEGetProjectsInfoResponse.IDEGetProjectsInfo): List<SimpleNode> {
    val openFiles = ArrayList<SimpleNode>()
    val nodeModulesFiles = ArrayList<SimpleNode>()
    val projectFiles = ArrayList<SimpleNode>()
    val externalFiles = ArrayList<SimpleNode>()
    val libs = ArrayList<SimpleNode>()

    // The first matching rule wins: open, then external, then a file name starting with "lib.",
    // then any path containing "node_modules". For example, a closed, non-external
    // "/p/node_modules/typescript/lib/lib.dom.d.ts" lands in Libs, not Node modules.
    for (fileInfo in structure.fileInfos) {
        val fileNode = TypeScriptServiceStructure.FileNode(fileInfo.fileName)
        if (fileInfo.isOpen) {
            openFiles.add(fileNode)
        } else if (fileInfo.isExternal) {
            externalFiles.add(fileNode)
        } else if (VfsUtil.extractFileName(fileInfo.fileName)!!.startsWith("lib.")) {
            libs.add(fileNode)
        } else if (fileInfo.fileName.contains("node_modules")) {
            nodeModulesFiles.add(fileNode)
        } else {
            projectFiles.add(fileNode)
        }
    }

    // Group order is fixed: Open, Project, External, Node modules, Libs. Empty groups are left
    // out.
    return buildList {
        if (openFiles.isNotEmpty()) {
            add(TypeScriptServiceStructure.NamedNode("Open files", openFiles.toTypedArray()))
        }

        if (projectFiles.isNotEmpty()) {
            add(TypeScriptServiceStructure.NamedNode("Project files", projectFiles.toTypedArray()))
        }

        if (externalFiles.isNotEmpty()) {
            add(TypeScriptServiceStructure.NamedNode("External files", externalFiles.toTypedArray()))
        }

        if (nodeModulesFiles.isNotEmpty()) {
            add(TypeScriptServiceStructure.NamedNode("Node modules", nodeModulesFiles.toTypedArray()))
        }

        if (libs.isNotEmpty()) {
            add(TypeScriptServiceStructure.NamedNode("Libs", libs.toTypedArray()))
        }
    }
}


internal fun buildIdeGraphNodes(graph: JSImportGraph): List<SimpleNode> {
    val graphRoots = graph.roots
    val graphNodes = graph.nodes
    val graphRootsNode = graphRoots.map { file ->
        TypeScriptServiceStructure.FileNode(file.path)
    }
    val nodeModulesFiles = ArrayList<SimpleNode>()
    val projectFiles = ArrayList<SimpleNode>()
    val libs = ArrayList<SimpleNode>()

    // Same rules as buildTSGraphNodes minus the open and external checks, with the lib test using
    // the node's name rather than a name taken from the path.
    for (node in graphNodes) {
        val fileNode = TypeScriptServiceStructure.FileNode(node.path)
        val name = node.name

        if (name.startsWith("lib.")) {
            libs.add(fileNode)
        } else if (node.path.contains("node_modules")) {
            nodeModulesFiles.add(fileNode)
        } else {
            projectFiles.add(fileNode)
        }
    }

    // All four groups are added even when empty, each labelled with its own count, for example
    // "Libs [files: 0]".
    return buildList {
        add(TypeScriptServiceStructure.NamedNode("Roots", graphRootsNode.toTypedArray()))
        add(TypeScriptServiceStructure.NamedNode("Project files", projectFiles.toTypedArray()))
        add(TypeScriptServiceStructure.NamedNode("Node modules", nodeModulesFiles.toTypedArray()))
        add(TypeScriptServiceStructure.NamedNode("Libs", libs.toTypedArray()))
    }
}
