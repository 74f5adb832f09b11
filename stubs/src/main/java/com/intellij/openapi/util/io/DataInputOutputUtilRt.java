// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.util.io;

import com.intellij.openapi.util.ThrowableComputable;
import com.intellij.util.ThrowableConsumer;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** Sequences written as their size followed by their elements. */
public final class DataInputOutputUtilRt {
  private DataInputOutputUtilRt() {
  }

  public static <T> void writeSeq(DataOutput out, Collection<? extends T> collection, ThrowableConsumer<? super T, ? extends IOException> writeElement)
    throws IOException {
    out.writeInt(collection.size());
    for (T t : collection) {
      writeElement.consume(t);
    }
  }

  public static <T> List<T> readSeq(DataInput in, ThrowableComputable<? extends T, ? extends IOException> readElement) throws IOException {
    int size = in.readInt();
    List<T> result = new ArrayList<>(size);
    for (int i = 0; i < size; i++) {
      result.add(readElement.compute());
    }
    return result;
  }
}
