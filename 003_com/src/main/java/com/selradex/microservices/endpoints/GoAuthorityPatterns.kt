package com.selradex.microservices.endpoints

/** A host with a port, with or without a scheme, e.g. "example.com:8080" or "http://127.0.0.1:80". */
internal val fullAuthorityPattern = Regex("(https?://)?[\\w.-]+:\\d{1,5}")

/** A port alone, e.g. ":8080"; the server listens on every interface. */
internal val portOnlyPattern = Regex(":\\d{1,5}")
