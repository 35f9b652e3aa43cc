/*
 * Holds five optional values about a run: start and end times, an active flag, and sent and error
 * counts, with the same write, size and parse steps used for the key-value pair. A bit in presence
 * marks each field read from input, and only marked fields are written or counted in D(). This
 * keeps a zero count that was set apart from one never set. The values have no getters of their
 * own; they are reached through the has checks and through the visit and parse cases of the
 * dispatch method.
 */
package app.device;

import java.io.IOException;

public final class Metrics extends
    com.google.b.ac<Metrics, MetricsBuilder>
    implements MetricsOrBuilder {
  /**
   * Leaves every field at the Java default, zero or false, with no bits set.
   */
  private Metrics() {
  }
  // One bit per field that has been set.
  private int presence;
  private long startTime_;
  public boolean hasStartTime() {
    return ((presence & 0x00000001) == 0x00000001);
  }

  private long endTime_;
  public boolean hasEndTime() {
    return ((presence & 0x00000002) == 0x00000002);
  }

  private boolean active_;
  public boolean hasActive() {
    return ((presence & 0x00000004) == 0x00000004);
  }

  private long sentCount_;
  public boolean hasSentCount() {
    return ((presence & 0x00000008) == 0x00000008);
  }

  private long errorCount_;
  public boolean hasErrorCount() {
    return ((presence & 0x00000010) == 0x00000010);
  }

  @Override
  public void a(com.google.b.s output)
                      throws IOException {
    // Fields go out in ascending field number, 1 to 5, each guarded by its own bit from 0x01 to
    // 0x10.
    if (((presence & 0x00000001) == 0x00000001)) {
      output.a(1, startTime_);
    }
    if (((presence & 0x00000002) == 0x00000002)) {
      output.a(2, endTime_);
    }
    if (((presence & 0x00000004) == 0x00000004)) {
      output.a(3, active_);
    }
    if (((presence & 0x00000008) == 0x00000008)) {
      output.a(4, sentCount_);
    }
    if (((presence & 0x00000010) == 0x00000010)) {
      output.a(5, errorCount_);
    }
    b.a(output);
  }

  @Override
  public int D() {
    // The inherited c caches the size, and -1 means unset, so the five guarded terms plus b.e()
    // are summed once and kept.
    int size = c;
    if (size != -1) return size;

    size = 0;
    if (((presence & 0x00000001) == 0x00000001)) {
      size += com.google.b.s
        .d(1, startTime_);
    }
    if (((presence & 0x00000002) == 0x00000002)) {
      size += com.google.b.s
        .d(2, endTime_);
    }
    if (((presence & 0x00000004) == 0x00000004)) {
      size += com.google.b.s
        .b(3, active_);
    }
    if (((presence & 0x00000008) == 0x00000008)) {
      size += com.google.b.s
        .d(4, sentCount_);
    }
    if (((presence & 0x00000010) == 0x00000010)) {
      size += com.google.b.s
        .d(5, errorCount_);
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
        return new Metrics();
      }
      case IS_INITIALIZED: {
        return defaultInstance;
      }
      case MAKE_IMMUTABLE: {
        return null;
      }
      case NEW_BUILDER: {
        return new MetricsBuilder();
      }
      case VISIT: {
        com.google.b.ao visitor = (com.google.b.ao) arg0;
        Metrics other = (Metrics) arg1;
        // Each scalar is passed with both sides' has flags next to both values, so the visitor
        // sees whether each side was set.
        startTime_ = visitor.a(
            hasStartTime(), startTime_,
            other.hasStartTime(), other.startTime_);
        endTime_ = visitor.a(
            hasEndTime(), endTime_,
            other.hasEndTime(), other.endTime_);
        active_ = visitor.a(
            hasActive(), active_,
            other.hasActive(), other.active_);
        sentCount_ = visitor.a(
            hasSentCount(), sentCount_,
            other.hasSentCount(), other.sentCount_);
        errorCount_ = visitor.a(
            hasErrorCount(), errorCount_,
            other.hasErrorCount(), other.errorCount_);
        // Only the am.a visitor brings the other message's bits over; other visitors leave
        // presence alone.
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
            // Tags are the field number times eight: 8, 16, 24, 32 and 40 stand for fields 1 to 5
            // with type 0. The time and count longs are read with input.e() and the flag with
            // input.i(). An unmatched tag goes to a(tag, input), and a false return ends the loop
            // just as tag 0 does.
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
              case 8: {
                presence |= 0x00000001;
                startTime_ = input.e();
                break;
              }
              case 16: {
                presence |= 0x00000002;
                endTime_ = input.e();
                break;
              }
              case 24: {
                presence |= 0x00000004;
                active_ = input.i();
                break;
              }
              case 32: {
                presence |= 0x00000008;
                sentCount_ = input.e();
                break;
              }
              case 40: {
                presence |= 0x00000010;
                errorCount_ = input.e();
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
        // Double-checked locking on Metrics.class with a volatile field means concurrent first
        // calls build only one af parser.
        if (parser == null) {              synchronized (Metrics.class) {
            if (parser == null) {
              parser = 
                new com.google.b.af<Metrics>(
                    defaultInstance);
            }
          }
        }
        return parser;
      }
    }
    throw new UnsupportedOperationException();
  }
  private static volatile com.google.b.bi<Metrics> parser;
  static final Metrics defaultInstance;

  static { defaultInstance = new Metrics(); defaultInstance.R();
    }

  public static Metrics getDefaultInstance() {
    return defaultInstance;
  }

  public static com.google.b.bi<Metrics> getParser() {
    return defaultInstance.O();
  }
}
