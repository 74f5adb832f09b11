// Stand-in for the JSON-schema framework of the host: only the members this project calls.
package com.jetbrains.jsonSchema.ide;

import com.intellij.openapi.components.Service;
import com.intellij.openapi.util.SimpleModificationTracker;

/** The project's JSON schemas; reset makes the providers be asked again. */
@Service(Service.Level.PROJECT)
public final class JsonSchemaService {
  private final SimpleModificationTracker resets = new SimpleModificationTracker();

  /** Forgets the schemas found so far. */
  public void reset() {
    resets.incModificationCount();
  }

}
