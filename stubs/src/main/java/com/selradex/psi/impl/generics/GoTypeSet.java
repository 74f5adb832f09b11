// Stand-in for the Go language framework: only the members this project calls.
package com.selradex.psi.impl.generics;

import com.selradex.psi.GoType;

import java.util.List;

/** The set of types a constraint admits. */
public abstract class GoTypeSet {
  /** A union of terms: T or ~T. */
  public static final class Terms extends GoTypeSet {
    private final List<Term> terms;

    public Terms(List<Term> terms) {
      this.terms = List.copyOf(terms);
    }

    public List<Term> getTerms() {
      return terms;
    }
  }

  /** No type. */
  public static final class Empty extends GoTypeSet {
    public static final Empty INSTANCE = new Empty();
  }

  /** Every type (a constraint of methods only). */
  public static final class All extends GoTypeSet {
    public static final All INSTANCE = new All();
  }

  public record Term(GoType type, boolean tilde) {
    public GoType getType() {
      return type;
    }
  }
}
