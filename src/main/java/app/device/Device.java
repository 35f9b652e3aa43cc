/*
 * Holds five optional device values (a version, name, label, size and timestamp), each paired with
 * its own bit in presence that records whether it was set. a(output) writes and D() sizes only the
 * fields whose bits are set, using field numbers 1 to 5 in order. The stream case of the
 * dispatcher a(method, ...) reads those fields back and sets the same bits. A shared
 * DEFAULT_INSTANCE with no bits set backs getDefaultInstance, DeviceBuilder and the parser.
 */
package app.device;

public final class Device 
    extends com.google.b.ac<Device, DeviceBuilder>
    implements DeviceOrBuilder
{
  /**
   * Instances are created only inside the class, by the static block and by the
   * NEW_MUTABLE_INSTANCE case.
   */
  private Device() {}
  // Bit set of the fields that have been set.
  private int presence;
  /**
   * Version owns bit 0x1, and each later has*() tests the next bit up to 0x10 for timestamp; the
   * same masks guard writing, sizing and reading, so the five must stay distinct.
   */
  public boolean hasVersion() {
    return ((presence & 0x00000001) == 0x00000001);
  }
  private int version_;

  public boolean hasName() {
    return ((presence & 0x00000002) == 0x00000002);
  }
  /**
   * Starts as an empty string, so an unset name reads as empty rather than null; only hasName()
   * tells unset apart from set-to-empty.
   */
  private java.lang.String name_ = "";

  public boolean hasLabel() {
    return ((presence & 0x00000004) == 0x00000004);
  }
  private java.lang.String label_ = "";

  public boolean hasSize() {
    return ((presence & 0x00000008) == 0x00000008);
  }
  private int size_;

  public boolean hasTimestamp() {
    return ((presence & 0x00000010) == 0x00000010);
  }
  private long timestamp_;

  /**
   * Unset fields are skipped entirely, so a field set to 0 is still written while one never set is
   * not.
   */
  @Override
  public void a(com.google.b.s output)
      throws java.io.IOException {
    if (((presence & 0x00000001) == 0x00000001)) {
      output.b(1, version_);
    }
    if (((presence & 0x00000002) == 0x00000002)) {
      output.a(2, getName());
    }
    if (((presence & 0x00000004) == 0x00000004)) {
      output.a(3, getLabel());
    }
    if (((presence & 0x00000008) == 0x00000008)) {
      output.b(4, size_);
    }
    if (((presence & 0x00000010) == 0x00000010)) {
      output.a(5, timestamp_);
    }
    // Called after all five known fields, so whatever b holds is emitted last.
    b.a(output);
  }

  public java.lang.String getName() {
    return name_;
  }

  public java.lang.String getLabel() {
    return label_;
  }

  @Override
  public int D() {
    // c acts as a cache, with -1 meaning not yet computed; any other value is returned at once
    // without rechecking presence.
    int size = c;
    if (size == -1) {
      size = 0;
      if (((presence & 0x00000001) == 0x00000001)) {
        size += com.google.b.s
          .d(1, version_);
      }
      if (((presence & 0x00000002) == 0x00000002)) {
        size += com.google.b.s
          .b(2, getName());
      }
      if (((presence & 0x00000004) == 0x00000004)) {
        size += com.google.b.s
          .b(3, getLabel());
      }
      if (((presence & 0x00000008) == 0x00000008)) {
        size += com.google.b.s
          .d(4, size_);
      }
      if (((presence & 0x00000010) == 0x00000010)) {
        size += com.google.b.s
          .d(5, timestamp_);
      }
      // Mirrors the b.a(output) call at the end of the writer, so the total covers everything
      // a(output) emits.
      size += b.e();
      c = size;
    }
    return size;
  }

  /**
   * A single entry point chooses behaviour by method: new instances and builders, field-by-field
   * visiting, stream merging, and the shared default and parser. A method value with no case
   * reaches the UnsupportedOperationException at the end.
   */
  @Override
  protected final java.lang.Object a(
      com.google.b.an method,
      java.lang.Object arg0, java.lang.Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new Device();
      }
      case IS_INITIALIZED: {
        return DEFAULT_INSTANCE;
      }
      case MAKE_IMMUTABLE: {
        return null;
      }
      case NEW_BUILDER: {
        return new DeviceBuilder();
      }
      case VISIT: {
        com.google.b.ao visitor = 
            (com.google.b.ao) arg0;
        Device other = (Device) arg1;
        // For each field, visitor.a receives both objects' presence flags and values and returns
        // the value this object keeps.
        version_ = visitor.a(
            hasVersion(), version_,
            other.hasVersion(), other.version_);
        name_ = visitor.a(
            hasName(), name_,
            other.hasName(), other.name_);
        label_ = visitor.a(
            hasLabel(), label_,
            other.hasLabel(), other.label_);
        size_ = visitor.a(
            hasSize(), size_,
            other.hasSize(), other.size_);
        timestamp_ = visitor.a(
            hasTimestamp(), timestamp_,
            other.hasTimestamp(), other.timestamp_);
        // Only for the visitor am.a are other's presence bits ORed in, so any field set on other
        // also reads as set here afterward; with other visitors presence is left unchanged.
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
        try {
          boolean done = false;
          // Loops until input.a() returns 0, or until a(tag, input) returns false for a tag with
          // no case. A repeated tag overwrites the earlier value, so the last occurrence wins.
          while (!done) {
            int tag = input.a();
            // Each case value is eight times a field number plus a small remainder, matching the
            // numbers the writer uses: 8 for field 1, 18 for 2, 26 for 3, 32 for 4 and 40 for 5.
            switch (tag) {
              case 0:
                done = true;
                break;
              default: {
                if (!a(tag, input)) {
                  done = true;
                }
                break;
              }
              case 8: {
                presence |= 0x00000001;
                version_ = input.f();
                break;
              }
              case 18: {
                // The string is read before the bit is set, so if the read throws, hasName() stays
                // false.
                java.lang.String s = input.j();
                presence |= 0x00000002;
                name_ = s;
                break;
              }
              case 26: {
                java.lang.String s = input.j();
                presence |= 0x00000004;
                label_ = s;
                break;
              }
              case 32: {
                presence |= 0x00000008;
                size_ = input.f();
                break;
              }
              case 40: {
                presence |= 0x00000010;
                timestamp_ = input.e();
                break;
              }
            }
          }
        } catch (com.google.b.ax e) {
          // Both kinds of failure leave as RuntimeException; an IOException is first wrapped in an
          // ax carrying its message.
          throw new RuntimeException(
              e.a(this));
        } catch (java.io.IOException e) {
          throw new RuntimeException(
              new com.google.b.ax(
                  e.getMessage()).a(this));
        }
      }
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        // PARSER is volatile and checked again inside the lock on Device.class, so threads that
        // race here create at most one af and all of them return it.
        if (PARSER == null) {
          synchronized (Device.class) {
            if (PARSER == null) {
              PARSER = 
                  new com.google.b.af<Device>(
                      DEFAULT_INSTANCE);
            }
          }
        }
        return PARSER;
      }
    }
    throw new UnsupportedOperationException();
  }
  static final Device DEFAULT_INSTANCE;
  static {
    // The default instance has no presence bits, so every has*() on it is false and its strings
    // are empty; DeviceBuilder and the parser start from it.
    Device defaultInstance = new Device();
    DEFAULT_INSTANCE = defaultInstance;
    defaultInstance.R();
  }

  public static Device getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static volatile com.google.b.bi<Device> PARSER;

  public static com.google.b.bi<Device> parser() {
    return DEFAULT_INSTANCE.O();
  }
}
