package com.intellij.lang.typescript.kolar.service
