// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.execution.impl;

import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessListener;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;

import java.awt.BorderLayout;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * A console over a read-only text area; an attached process's output is appended as it comes, and
 * a line typed in the input field below goes to the process's input.
 */
public class ConsoleViewImpl implements ConsoleView {
  private final StringBuffer text = new StringBuffer();
  private final JTextArea area = new JTextArea();
  private final JTextField input = new JTextField();
  private final JPanel component = new JPanel(new BorderLayout());
  private volatile ProcessHandler processHandler;

  public ConsoleViewImpl(Project project) {
    area.setEditable(false);
    component.add(new JScrollPane(area), BorderLayout.CENTER);
    component.add(input, BorderLayout.SOUTH);
    input.addActionListener(e -> {
      OutputStream stream = processHandler == null ? null : processHandler.getProcessInput();
      if (stream == null) return;
      try {
        stream.write((input.getText() + "\n").getBytes(StandardCharsets.UTF_8));
        stream.flush();
        input.setText("");
      }
      catch (IOException ignored) {
        // the process has ended
      }
    });
  }

  /** Everything printed so far. */
  public String getText() {
    return text.toString();
  }

  @Override
  public void print(String text, ConsoleViewContentType contentType) {
    this.text.append(text);
    SwingUtilities.invokeLater(() -> area.append(text));
  }

  @Override
  public void clear() {
    text.setLength(0);
    SwingUtilities.invokeLater(() -> area.setText(""));
  }

  @Override
  public void attachToProcess(ProcessHandler processHandler) {
    this.processHandler = processHandler;
    processHandler.addProcessListener(new ProcessListener() {
      @Override
      public void onTextAvailable(ProcessEvent event, Key<?> outputType) {
        print(event.getText(), ConsoleViewContentType.NORMAL_OUTPUT);
      }
    });
  }

  @Override
  public JComponent getComponent() {
    return component;
  }

  @Override
  public void dispose() {
  }
}
