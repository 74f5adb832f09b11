// Stand-in for the YAML language framework (parser): builds the PSI tree from snakeyaml's node tree and its marks.
package org.jetbrains.yaml.psi.impl;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.nodes.*;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

/** Parses YAML text into a tree of YAML PSI elements whose leaves hold every character of the text. */
public final class YAMLTreeBuilder {
  private final String text;
  private int[] offsets; // code point index -> char offset

  private YAMLTreeBuilder(String text) {
    this.text = text;
  }

  public static YAMLFileImpl parse(Project project, VirtualFile file, String name, String text) {
    YAMLFileImpl yamlFile = new YAMLFileImpl(project, file, name);
    new YAMLTreeBuilder(text).fill(yamlFile);
    return yamlFile;
  }

  private void fill(YAMLFileImpl file) {
    offsets = text.codePoints().toArray();
    int[] map = new int[offsets.length + 1];
    int charOffset = 0;
    for (int i = 0; i < offsets.length; i++) {
      map[i] = charOffset;
      charOffset += Character.charCount(offsets[i]);
    }
    map[offsets.length] = charOffset;
    offsets = map;

    List<Node> roots = new ArrayList<>();
    // On a syntax error snakeyaml stops, so the text after it gets no structure and ends up in one
    // plain leaf; the real plugin's parser recovers and builds elements for the whole file.
    try {
      for (Node root : new Yaml(new LoaderOptions()).composeAll(new StringReader(text))) roots.add(root);
    }
    catch (RuntimeException e) {
      // text that does not parse (e.g. with template code) keeps the documents read so far
    }
    if (roots.isEmpty()) {
      YAMLDocumentImpl document = new YAMLDocumentImpl();
      if (!text.isEmpty()) document.add(leaf(0, text.length()));
      file.add(document);
      return;
    }
    int docStart = 0;
    for (int i = 0; i < roots.size(); i++) {
      int docEnd = i + 1 < roots.size() ? documentStart(start(roots.get(i + 1))) : text.length();
      YAMLDocumentImpl document = new YAMLDocumentImpl();
      Built value = build(roots.get(i));
      int pos = docStart;
      if (value != null && value.start >= docStart && value.end <= docEnd) {
        if (value.start > pos) document.add(leaf(pos, value.start));
        document.add(value.element);
        pos = value.end;
      }
      if (docEnd > pos) document.add(leaf(pos, docEnd));
      file.add(document);
      docStart = docEnd;
    }
  }

  /** The offset of the "---" line before a document's root node, or the root's own start. */
  private int documentStart(int rootStart) {
    int i = text.lastIndexOf("---", rootStart);
    while (i > 0 && text.charAt(i - 1) != '\n') i = text.lastIndexOf("---", i - 1);
    return i < 0 ? rootStart : i;
  }

  private record Built(YAMLPsiElementImpl element, int start, int end) {
  }

  private int start(Node node) {
    return offsets[Math.min(node.getStartMark().getIndex(), offsets.length - 1)];
  }

  private int end(Node node) {
    return offsets[Math.min(node.getEndMark().getIndex(), offsets.length - 1)];
  }

  private YAMLPsiElementImpl leaf(int start, int end) {
    return new YAMLPsiElementImpl(text.substring(start, end));
  }

  private static boolean isEmptyNull(Node node, int start, int end) {
    return node instanceof ScalarNode && start == end;
  }

  private Built build(Node node) {
    int start = start(node);
    int end = end(node);
    if (node instanceof ScalarNode scalar) {
      if (isEmptyNull(node, start, end)) return null;
      return new Built(new YAMLScalarImpl(text.substring(start, end), scalar.getValue()), start, end);
    }
    boolean flow = node instanceof CollectionNode<?> collection && collection.getFlowStyle() == DumperOptions.FlowStyle.FLOW;
    YAMLPsiElementImpl element;
    List<Built> children = new ArrayList<>();
    if (node instanceof MappingNode mapping) {
      element = flow ? new YAMLHashImpl() : new YAMLBlockMappingImpl();
      for (NodeTuple tuple : mapping.getValue()) {
        Node keyNode = tuple.getKeyNode();
        int keyStart = start(keyNode);
        int keyEnd = end(keyNode);
        String keyText = keyNode instanceof ScalarNode s ? s.getValue() : text.substring(keyStart, keyEnd);
        YAMLKeyValueImpl keyValue = new YAMLKeyValueImpl(keyText);
        keyValue.add(leaf(keyStart, keyEnd));
        Built value = build(tuple.getValueNode());
        int kvEnd = keyEnd;
        if (value != null && value.start >= keyEnd) {
          keyValue.add(leaf(keyEnd, value.start), value.element);
          kvEnd = value.end;
        }
        else {
          int colon = text.indexOf(':', keyEnd);
          if (colon >= 0 && colon < text.length()) {
            keyValue.add(leaf(keyEnd, colon + 1));
            kvEnd = colon + 1;
          }
        }
        children.add(new Built(keyValue, keyStart, kvEnd));
      }
    }
    else if (node instanceof SequenceNode sequence) {
      element = flow ? new YAMLArrayImpl() : new YAMLBlockSequenceImpl();
      int searchFrom = start;
      for (Node itemNode : sequence.getValue()) {
        Built value = build(itemNode);
        int valueStart = value != null ? value.start : start(itemNode);
        int itemStart = valueStart;
        if (!flow) {
          int dash = text.lastIndexOf('-', valueStart == start(itemNode) && value == null ? valueStart : valueStart - 1);
          if (dash >= searchFrom) itemStart = dash;
        }
        YAMLSequenceItemImpl item = new YAMLSequenceItemImpl();
        int itemEnd = itemStart + (flow ? 0 : 1);
        if (value != null) {
          if (value.start > itemStart) item.add(leaf(itemStart, value.start));
          item.add(value.element);
          itemEnd = value.end;
        }
        else if (!flow) item.add(leaf(itemStart, itemEnd));
        else continue;
        children.add(new Built(item, itemStart, itemEnd));
        searchFrom = itemEnd;
      }
    }
    else {
      return null;
    }
    if (children.isEmpty()) {
      element.add(leaf(start, end));
      return new Built(element, start, end);
    }
    int pos = Math.min(start, children.get(0).start);
    int realStart = pos;
    for (Built child : children) {
      // snakeyaml resolves an alias to its anchored node, so the alias's own text stays inside a
      // leaf here, unlike the real plugin, which gives an alias its own element.
      if (child.start < pos) continue; // an alias pointing back at its anchor
      if (child.start > pos) element.add(leaf(pos, child.start));
      element.add(child.element);
      pos = child.end;
    }
    if (flow && end > pos) {
      element.add(leaf(pos, end));
      pos = end;
    }
    return new Built(element, realStart, pos);
  }
}
