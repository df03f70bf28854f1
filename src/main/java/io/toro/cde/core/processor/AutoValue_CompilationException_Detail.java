/*
 * Immutable implementation of CompilationException.Detail with a Builder that builds only once all
 * five properties are set. equals accepts any Detail and compares it through its accessors, so it
 * can match instances of other Detail subclasses. hashCode folds the same five values. Jackson
 * writes line as "row" and message as "text", following the annotations on the abstract type.
 */
package io.toro.cde.core.processor;

import com.fasterxml.jackson.annotation.JsonProperty;

final class AutoValue_CompilationException_Detail extends CompilationException.Detail {

  private final int column;
  private final int line;
  private final String message;
  private final int status;
  private final String type;

  /**
   * Only Builder.build calls this, after its checks, so message and type are never null here. This
   * is why equals and hashCode call methods on them without null checks.
   */
  private AutoValue_CompilationException_Detail(
      int column,
      int line,
      String message,
      int status,
      String type) {
    this.column = column;
    this.line = line;
    this.message = message;
    this.status = status;
    this.type = type;
  }

  @Override
  public int column() {
    return column;
  }

  @JsonProperty(value = "row")
  @Override
  public int line() {
    return line;
  }

  @JsonProperty(value = "text")
  @Override
  public String message() {
    return message;
  }

  @Override
  public int status() {
    return status;
  }

  @Override
  public String type() {
    return type;
  }

  @Override
  public String toString() {
    return "Detail{"
        + "column=" + column + ", "
        + "line=" + line + ", "
        + "message=" + message + ", "
        + "status=" + status + ", "
        + "type=" + type
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // A null argument fails this instanceof test, so equals(null) returns false.
    if (o instanceof CompilationException.Detail) {
      CompilationException.Detail that = (CompilationException.Detail) o;
      return (this.column == that.column())
           && (this.line == that.line())
           && (this.message.equals(that.message()))
           && (this.status == that.status())
           && (this.type.equals(that.type()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Multiplies, then xors each field in declaration order, and int overflow simply wraps. For
    // column -1, h goes 1, then 1000003, then -1000004 before line is mixed in.
    int h = 1;
    h *= 1000003;
    h ^= column;
    h *= 1000003;
    h ^= line;
    h *= 1000003;
    h ^= message.hashCode();
    h *= 1000003;
    h ^= status;
    h *= 1000003;
    h ^= type.hashCode();
    return h;
  }

  /**
   * Keeps the int properties as boxed Integer so that null means "not yet set", which build
   * checks.
   */
  static final class Builder extends CompilationException.Detail.Builder {
    private Integer column;
    private Integer line;
    private String message;
    private Integer status;
    private String type;
    Builder() {
    }
    @Override
    public CompilationException.Detail.Builder column(int column) {
      this.column = column;
      return this;
    }
    @Override
    public CompilationException.Detail.Builder line(int line) {
      this.line = line;
      return this;
    }
    @Override
    public CompilationException.Detail.Builder message(String message) {
      // A null message is rejected here at once, not deferred to build, and the same applies to
      // type below.
      if (message == null) {
        throw new NullPointerException("Null message");
      }
      this.message = message;
      return this;
    }
    @Override
    public CompilationException.Detail.Builder status(int status) {
      this.status = status;
      return this;
    }
    @Override
    public CompilationException.Detail.Builder type(String type) {
      if (type == null) {
        throw new NullPointerException("Null type");
      }
      this.type = type;
      return this;
    }
    @Override
    public CompilationException.Detail build() {
      // Collects the name of each unset property with a leading space. For example, if only line
      // and type are unset, build throws "Missing required properties: line type".
      String missing = "";
      if (column == null) {
        missing += " column";
      }
      if (line == null) {
        missing += " line";
      }
      if (message == null) {
        missing += " message";
      }
      if (status == null) {
        missing += " status";
      }
      if (type == null) {
        missing += " type";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_CompilationException_Detail(
          column,
          line,
          message,
          status,
          type);
    }
  }

}
