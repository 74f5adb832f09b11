package com.intellij.lang.typescript.lsp
