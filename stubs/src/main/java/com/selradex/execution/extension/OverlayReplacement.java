// Stand-in for the Go plug-in's run configurations: only the members this project calls.
package com.selradex.execution.extension;

import java.nio.file.Path;

/** One entry of `go build -overlay`: the build sees [replacement] at [original]. */
public record OverlayReplacement(Path original, Path replacement) {
}
