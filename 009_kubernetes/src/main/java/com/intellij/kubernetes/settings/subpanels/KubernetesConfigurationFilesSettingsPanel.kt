package com.intellij.kubernetes.settings.subpanels

import com.intellij.openapi.fileChooser.FileChooser
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

/**
 * Lets the user pick several files; hidden files are shown because kubeconfig files usually live
 * in a dot-directory. Returns an empty array when the dialog is cancelled.
 */
fun chooseKubeConfigFiles(project: Project): Array<VirtualFile> {
  val fileChooserDescriptorCreator = FileChooserDescriptorFactory.createMultipleFilesNoJarsDescriptor()
  val fileChooserDescriptor = fileChooserDescriptorCreator.withShowHiddenFiles(true)
  return FileChooser.chooseFiles(fileChooserDescriptor, project, null)
}
