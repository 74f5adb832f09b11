// Stand-in for the JSON schema framework: only the members this project calls.
package com.jetbrains.jsonSchema.extension;

public enum SchemaType {
  schema, userSchema, remoteSchema, embeddedSchema
}
