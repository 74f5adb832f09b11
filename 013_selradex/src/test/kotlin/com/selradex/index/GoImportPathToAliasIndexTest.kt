/*
 * Writes two Go files and a text file into a project folder and checks the lookups of aliases,
 * usage counts and import paths over the project scope. Only .go files count. An import without an
 * alias adds no alias but still counts as a path, as os shows.
 */
package com.selradex.index

import com.intellij.ide.host.HostProject
import com.intellij.psi.search.GlobalSearchScope
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import kotlin.io.path.writeText

class GoImportPathToAliasIndexTest {
  @Test
  fun `aliases and usage counts come from the import declarations of the project's go files`(@TempDir dir: Path) {
    dir.resolve("a.go").writeText("package a\n\nimport (\n\tf \"fmt\"\n\t\"os\"\n)\n")
    dir.resolve("b.go").writeText("package a\n\nimport out \"fmt\"\n")
    dir.resolve("notes.txt").writeText("import x \"fmt\"\n")
    val project = HostProject(dir)
    val scope = GlobalSearchScope.projectScope(project)

    assertEquals(setOf("f", "out"), getAliasesByImportPath(scope, "fmt"))
    assertEquals(emptySet<String>(), getAliasesByImportPath(scope, "os"))
    // fmt is imported once in a.go and once in b.go, giving 2; the import line in notes.txt does
    // not count.
    assertEquals(2, getImportPathUsageCount(scope, "fmt"))
    assertEquals(setOf("fmt", "os"), getAllImportPaths(project).toSet())
  }
}
