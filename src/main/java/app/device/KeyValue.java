/*
 * Holds an optional key and value string pair that can be written to an output stream, sized, and
 * rebuilt from an input stream. Each field has a bit in presence. Parsing sets the bit when it
 * reads that field, and the bit decides whether a(output) and D() include the field, so an empty
 * string that was set still goes out while an unset one does not. The dispatch method a(method,
 * arg0, arg1) handles creating instances, building, visiting fields, parsing streams and looking
 * up the parser for the shared default instance.
 */
package app.device;

import java.io.IOException;

public final class KeyValue extends
    com.google.b.ac<KeyValue, KeyValueBuilder>
    implements KeyValueOrBuilder {
  /**
   * Both strings start empty, so the getters never return null, even before any field is read.
   */
  private KeyValue() {
    key_ = "";
    value_ = "";
  }
  // One bit per field that has been set.
  private int presence;
  private String key_;
  public boolean hasKey() {
    return ((presence & 0x00000001) == 0x00000001);
  }
  public String getKey() {
    return key_;
  }

  private String value_;
  public boolean hasValue() {
    return ((presence & 0x00000002) == 0x00000002);
  }
  public String getValue() {
    return value_;
  }

  @Override
  public void a(com.google.b.s output)
                      throws IOException {
    // Fields go out in field-number order, 1 then 2, and only those whose presence bit is set.
    if (((presence & 0x00000001) == 0x00000001)) {
      output.a(1, getKey());
    }
    if (((presence & 0x00000002) == 0x00000002)) {
      output.a(2, getValue());
    }
    b.a(output);
  }

  @Override
  public int D() {
    // The inherited c holds a cached total, and -1 there means it is not yet computed, so the sum
    // below runs once and is stored back.
    int size = c;
    if (size != -1) return size;

    size = 0;
    if (((presence & 0x00000001) == 0x00000001)) {
      size += com.google.b.s
        .b(1, getKey());
    }
    if (((presence & 0x00000002) == 0x00000002)) {
      size += com.google.b.s
        .b(2, getValue());
    }
    size += b.e();
    c = size;
    return size;
  }

  @Override
  protected final Object a(
      com.google.b.an method,
      Object arg0, Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new KeyValue();
      }
      case IS_INITIALIZED: {
        return defaultInstance;
      }
      case MAKE_IMMUTABLE: {
        return null;
      }
      case NEW_BUILDER: {
        return new KeyValueBuilder();
      }
      case VISIT: {
        com.google.b.ao visitor = (com.google.b.ao) arg0;
        KeyValue other = (KeyValue) arg1;
        key_ = visitor.a(
            hasKey(), key_,
            other.hasKey(), other.key_);
        value_ = visitor.a(
            hasValue(), value_,
            other.hasValue(), other.value_);
        // Presence bits are OR'd in only for the visitor am.a; for any other visitor the strings
        // take what the visitor returns, but the bits stay as they were.
        if (visitor == com.google.b.am.a) {
          presence |= other.presence;
        }
        return this;
      }
      case MERGE_FROM_STREAM: {
        com.google.b.q input =
            (com.google.b.q) arg0;
        com.google.b.y extensionRegistry =
            (com.google.b.y) arg1;
        
        boolean done = false;
        while (!done) {
          try {
            // Each tag is the field number times eight plus a type code: 10 is field 1 plus 2, and
            // 18 is field 2 plus 2. Tag 0 ends the loop; any other tag goes to a(tag, input) and
            // stops the loop when that returns false.
            int tag = input.a();
            switch (tag) {
              case 0: {
                done = true;
                break;
              }
              default: {
                if (!a(tag, input)) {
                  done = true;
                }
                break;
              }
              case 10: {
                String s = input.j();
                presence |= 0x00000001;
                key_ = s;
                break;
              }
              case 18: {
                String s = input.j();
                presence |= 0x00000002;
                value_ = s;
                break;
              }
            }
          } catch (com.google.b.ax e) {
            throw new RuntimeException(e.a(this));
          } catch (IOException e) {
            throw new RuntimeException(
                new com.google.b.ax(
                    e.getMessage()).a(this));
          }
        }
        // Falls through: parsing returns the default instance.
      }
      case GET_DEFAULT_INSTANCE: {
        return defaultInstance;
      }
      case GET_PARSER: {
        // Double-checked locking on the class, with a volatile field, so concurrent first calls
        // create just one af parser.
        if (parser == null) {              synchronized (KeyValue.class) {
            if (parser == null) {
              parser = 
                new com.google.b.af<KeyValue>(
                    defaultInstance);
            }
          }
        }
        return parser;
      }
    }
    throw new UnsupportedOperationException();
  }
  private static volatile com.google.b.bi<KeyValue> parser;
  static final KeyValue defaultInstance;

  static { defaultInstance = new KeyValue(); defaultInstance.R();
    }

  public static KeyValue getDefaultInstance() {
    return defaultInstance;
  }

  public static com.google.b.bi<KeyValue> getParser() {
    return defaultInstance.O();
  }
}
