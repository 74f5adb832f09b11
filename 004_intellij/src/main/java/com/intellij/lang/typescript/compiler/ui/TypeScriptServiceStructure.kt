/*
 * Builds the tree model behind a TypeScript service diagnostics view, showing two optional
 * branches: TypeScript server projects and the IDE import-graph cache dump. The caller sets
 * serverProjects and cacheDump; the root node adds a branch only for whichever is non-null. The
 * inner node classes read those fields again each time their children are requested, so replacing
 * a field changes what the next expansion shows. Groups of files are built by the helper functions
 * in TypeScriptServiceStructureNodes.kt, and getEqualityObjects gives each node a stable key.
 */
package com.intellij.lang.typescript.compiler.ui

import com.intellij.lang.javascript.config.graph.JSConfigGraphCacheDump
import com.intellij.lang.javascript.config.graph.JSImportGraph
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.response.TypeScriptIDEGetProjectsInfoResponse
import com.intellij.ui.treeStructure.SimpleNode
import com.intellij.ui.treeStructure.SimpleTreeStructure

class TypeScriptServiceStructure : SimpleTreeStructure() {
    /**
     * Read by GraphCollectionNode when it lists its children. True sorts graphs by ascending node
     * count, false by ascending last build time. A change takes effect the next time children are
     * requested.
     */
    var sortByNodeCount = false
    /**
     * Keyed by project name. ServerProjectsRootNode makes one child per key, and ServerProjectNode
     * looks its entry up again by that key. A null map leaves the server branch out of the root.
     */
    var serverProjects: Map<String, ServerProjectWithGraph>? = null
    /**
     * A null dump leaves the cache branch out of the root, and CacheRootNode returns no children.
     */
    var cacheDump: JSConfigGraphCacheDump? = null

    val rootNode: SimpleNode = object : SimpleNode() {
        override fun getChildren(): Array<SimpleNode> {
            val result = ArrayList<SimpleNode>()
            // Copied to a local so the null check smart-casts, since the property is a mutable
            // var.
            val serverProjects = serverProjects
            if (serverProjects != null) {
                result.add(ServerProjectsRootNode())
            }

            val cacheDump = cacheDump
            if (cacheDump != null) {
                result.add(CacheRootNode())
            }


            return result.toTypedArray()
        }
    }

    override fun getRootElement(): SimpleNode {
        return rootNode
    }

    /**
     * A leaf node. Equality depends only on the file name, so two nodes for the same path compare
     * equal even when they sit in different groups.
     */
    class FileNode(val fileName: String) : SimpleNode() {
        override fun getChildren(): Array<SimpleNode> {
            return emptyArray()
        }

        override fun getName(): String {
            return fileName
        }

        override fun getEqualityObjects(): Array<Any> {
            return arrayOf(fileName)
        }
    }

    inner class CacheRootNode: SimpleNode() {
        override fun getChildren(): Array<SimpleNode> {
            // The dump is re-read here, so if it has been cleared since the root was built, this
            // node simply shows no children.
            val dump = cacheDump ?: return emptyArray()
            val result = ArrayList<SimpleNode>()

            // Only non-empty graph collections get a node, so this list can hold zero to four
            // children.
            if (dump.graphs.isNotEmpty()) {
                result.add(GraphCollectionNode("Config Graphs", dump.graphs))
            }

            if (dump.detachedGraphs.isNotEmpty()) {
                result.add(GraphCollectionNode("Detached File Graphs", dump.detachedGraphs))
            }

            if (dump.detachedInConfigScopeGraphs.isNotEmpty()) {
                result.add(GraphCollectionNode("Detached In Config Scope Graphs", dump.detachedInConfigScopeGraphs))
            }

            if (dump.projectScopeGraphs.isNotEmpty()) {
                result.add(GraphCollectionNode("Project Scope Graphs", dump.projectScopeGraphs))
            }


            return result.toTypedArray()
        }

        override fun getName(): String {
            return "IDE Graph Cache"
        }

        override fun getEqualityObjects(): Array<Any> {
            // A constant key keeps this node's identity across rebuilds even though a new instance
            // is created each time.
            return arrayOf("CacheRootNode")
        }

    }

    inner class GraphCollectionNode(private val collectionName: String, private val graphs: Collection<JSImportGraph>) : SimpleNode() {
        override fun getChildren(): Array<SimpleNode> {
            // Graph nodes are created fresh on every call. For example, with node-count sorting,
            // graphs of 12 and 3 nodes list as 3 then 12.
            return graphs.map {
                GraphNode(it)
            }.sortedBy {
                // order by node count or by build time, depending on the structure's setting
                if (sortByNodeCount) it.nodeCount.toLong() else it.buildTime
            }
                .toTypedArray()
        }

        override fun getName(): String {
            val size = graphs.size
            // Sums the last build times of all graphs in the collection. For example, graphs built
            // in 40 ms and 15 ms show "built time: 55 ms".
            val builtTime = graphs.fold(0L) { acc, g ->
                acc + g.lastBuildTime.get()
            }
            return "$collectionName [$size graphs, built time: $builtTime ms]"
        }

        override fun getEqualityObjects(): Array<Any> {
            return arrayOf(collectionName)
        }
    }

    inner class GraphNode(private val graph: JSImportGraph, private val customNodeName: String? = null) : SimpleNode() {
        val buildTime: Long
            get() = graph.lastBuildTime.get()

        val nodeCount: Int
            get() = if (graph.isInitialized) graph.nodeCount else 0

        val contextName: String
            get() = graph.rootFile.path

        override fun getChildren(): Array<SimpleNode> =
            buildIdeGraphNodes(graph).toTypedArray()


        override fun getName(): String {
            // ServerProjectNode passes "IDE graph" here. Graphs listed under the cache branch fall
            // back to the root file's path.
            val name = customNodeName ?: contextName
            return "$name [nodes: $nodeCount, time: $buildTime ms]"
        }

        override fun getEqualityObjects(): Array<Any> {
            return arrayOf(graph)
        }
    }



    class NamedNode(
        private val nodeName: String,
        private val childrenNodes: Array<SimpleNode>,
        private val size: Int? = null
    ): SimpleNode() {
        override fun getChildren(): Array<SimpleNode> {
            return childrenNodes
        }

        override fun getName(): String {
            // An explicit size, when given, replaces the child count in the label. For example,
            // three children and no size give "Libs [files: 3]".
            return "$nodeName [files: ${size ?: childrenNodes.size}]"
        }

        override fun getEqualityObjects(): Array<Any> {
            return arrayOf(nodeName)
        }
    }

    inner class ServerProjectNode(val projectName: String): SimpleNode() {
        override fun getChildren(): Array<SimpleNode> {
            // If the project's entry has been removed since this node was made, it shows no
            // children.
            val graph = serverProjects?.get(projectName) ?: return emptyArray()
            val resultChildren = ArrayList<SimpleNode>()

            // Groups from the server's file info come first, then the IDE graph node, if one
            // exists.
            val tsGraphNodes = graph.serverInfo
            if (tsGraphNodes != null) {
                resultChildren.addAll(buildTSGraphNodes(tsGraphNodes))
            }

            val ideGraph = graph.configGraph
            if (ideGraph != null) {
                val ideGraphNode = GraphNode(ideGraph, "IDE graph")
                resultChildren.add(ideGraphNode)
            }

            return resultChildren.toTypedArray()
        }

        override fun getName(): String {
            val fileCount = serverProjects?.get(projectName)?.serverInfo?.fileInfos?.size
            return "$projectName [files: $fileCount]"
        }

        override fun getEqualityObjects(): Array<Any> {
            return arrayOf(projectName)
        }
    }

    inner class ServerProjectsRootNode: SimpleNode() {
        override fun getChildren(): Array<SimpleNode> {
            // Children follow the map's key iteration order. A null map yields an empty array.
            return serverProjects?.keys?.map {
                ServerProjectNode(it)
            }?.toTypedArray() ?: emptyArray()
        }

        override fun getName(): String {
            val serverProjectSize = serverProjects?.size ?: 0
            return "TypeScript Server Projects [$serverProjectSize]"
        }

        override fun getEqualityObjects(): Array<Any> {
            return arrayOf("ServerProjectsRootNode")
        }
    }
}
