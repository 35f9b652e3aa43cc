/*
 * Holds fourteen optional session values (ten strings, one long, two ints and one boolean), each
 * with its own bit in presence, from 0x1 for name up to 0x2000 for enabled. Setters are private or
 * package-private, and static ...Of helpers reach the private ones, so code outside the package
 * changes values only through SessionBuilder. a(output) and D() walk the set fields in
 * field-number order from 1 to 14. The stream case of the dispatcher parses those fields back,
 * setting the matching bits. Both parsing and building start from the shared DEFAULT_INSTANCE.
 */
package app.device;

public final class Session 
    extends com.google.b.ac<Session, SessionBuilder>
    implements SessionOrBuilder
{
  /**
   * Private, so instances come only from the static block, the NEW_MUTABLE_INSTANCE case and the
   * builder path.
   */
  private Session() {}
  // Bit set of the fields that have been set.
  private int presence;
  public boolean hasName() {
    return ((presence & 0x00000001) == 0x00000001);
  }
  /**
   * An unset name reads as an empty string; hasName() is the only way to tell it apart from a name
   * set to empty.
   */
  private java.lang.String name_ = "";

  public static com.google.b.bi<Session> parser() {
    return DEFAULT_INSTANCE.O();
  }

  /**
   * The bit is set even for 0, so setPriority(0) makes hasPriority() true, and field 8 is then
   * written and counted.
   */
  private void setPriority(int value) {
    presence |= 0x00000080;
    priority_ = value;
  }
  private int priority_;

  /**
   * Bit 0x40 sits between token's 0x20 and priority's 0x80, so the bits follow field numbers 6, 7
   * and 8 even though the setters are declared out of order.
   */
  private void setCreatedAt(long value) {
    presence |= 0x00000040;
    createdAt_ = value;
  }
  private long createdAt_;

  // Let the builder reach the private setters.
  static void setPriorityOf(Session session, int value) {
    session.setPriority(value);
  }

  static void setCreatedAtOf(Session session, long value) {
    session.setCreatedAt(value);
  }

  static void setNameOf(Session session, java.lang.String value) {
    session.setName(value);
  }

  static void setEnabledOf(Session session, boolean value) {
    session.setEnabled(value);
  }

  /**
   * Null is rejected before the bit or value changes, so a failed call leaves the Session as it
   * was; every string setter below follows the same rule.
   */
  private void setName(
      java.lang.String value) {
    if (value == null) {
      throw new NullPointerException();
    }
    presence |= 0x00000001;
    name_ = value;
  }
  /**
   * Setting false still marks the field present, so field 14 is written with false; 0x2000 is the
   * highest bit in use.
   */
  private void setEnabled(boolean value) {
    presence |= 0x00002000;
    enabled_ = value;
  }
  private boolean enabled_;

  /**
   * Like setPriority, any int value, including 0 or a negative one, marks rank present at bit
   * 0x200.
   */
  private void setRank(int value) {
    presence |= 0x00000200;
    rank_ = value;
  }
  private int rank_;

  static void setRankOf(Session session, int value) {
    session.setRank(value);
  }

  static void setTitleOf(Session session, java.lang.String value) {
    session.setTitle(value);
  }

  public boolean hasTitle() {
    return ((presence & 0x00000002) == 0x00000002);
  }
  private java.lang.String title_ = "";

  private void setTitle(
      java.lang.String value) {
    if (value == null) {
      throw new NullPointerException();
    }
    presence |= 0x00000002;
    title_ = value;
  }
  public boolean hasRegion() {
    return ((presence & 0x00000004) == 0x00000004);
  }
  private java.lang.String region_ = "";

  /**
   * Package-private rather than private, so SessionBuilder calls it directly without a static
   * helper; host, owner, token, tag, address, zone and endpoint work the same way.
   */
  final void setRegion(
      java.lang.String value) {
    if (value == null) {
      throw new NullPointerException();
    }
    presence |= 0x00000004;
    region_ = value;
  }
  public boolean hasHost() {
    return ((presence & 0x00000008) == 0x00000008);
  }
  private java.lang.String host_ = "";

  final void setHost(
      java.lang.String value) {
    if (value == null) {
      throw new NullPointerException();
    }
    presence |= 0x00000008;
    host_ = value;
  }
  public boolean hasOwner() {
    return ((presence & 0x00000010) == 0x00000010);
  }
  private java.lang.String owner_ = "";

  final void setOwner(
      java.lang.String value) {
    if (value == null) {
      throw new NullPointerException();
    }
    presence |= 0x00000010;
    owner_ = value;
  }
  public boolean hasToken() {
    return ((presence & 0x00000020) == 0x00000020);
  }
  private java.lang.String token_ = "";

  final void setToken(
      java.lang.String value) {
    if (value == null) {
      throw new NullPointerException();
    }
    presence |= 0x00000020;
    token_ = value;
  }

  /**
   * Backed by the bit that setCreatedAt sets, with no getter for the value; only the writer, D()
   * and the visitor read createdAt_.
   */
  public boolean hasCreatedAt() {
    return ((presence & 0x00000040) == 0x00000040);
  }

  public boolean hasPriority() {
    return ((presence & 0x00000080) == 0x00000080);
  }

  public boolean hasTag() {
    return ((presence & 0x00000100) == 0x00000100);
  }
  private java.lang.String tag_ = "";

  final void setTag(
      java.lang.String value) {
    if (value == null) {
      throw new NullPointerException();
    }
    presence |= 0x00000100;
    tag_ = value;
  }

  public boolean hasRank() {
    return ((presence & 0x00000200) == 0x00000200);
  }


  public boolean hasAddress() {
    return ((presence & 0x00000400) == 0x00000400);
  }
  private java.lang.String address_ = "";

  final void setAddress(
      java.lang.String value) {
    if (value == null) {
      throw new NullPointerException();
    }
    presence |= 0x00000400;
    address_ = value;
  }

  public boolean hasZone() {
    return ((presence & 0x00000800) == 0x00000800);
  }
  private java.lang.String zone_ = "";

  final void setZone(
      java.lang.String value) {
    if (value == null) {
      throw new NullPointerException();
    }
    presence |= 0x00000800;
    zone_ = value;
  }

  public boolean hasEndpoint() {
    return ((presence & 0x00001000) == 0x00001000);
  }
  private java.lang.String endpoint_ = "";

  final void setEndpoint(
      java.lang.String value) {
    if (value == null) {
      throw new NullPointerException();
    }
    presence |= 0x00001000;
    endpoint_ = value;
  }

  public boolean hasEnabled() {
    return ((presence & 0x00002000) == 0x00002000);
  }

  /**
   * Constructors are not public, so this is the way for outside code to obtain a SessionBuilder.
   */
  public static SessionBuilder newBuilder() {
    return DEFAULT_INSTANCE.T();
  }

  public static Session getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  @Override
  public int D() {
    // -1 in c means the size has not been computed; any other value is returned without rechecking
    // presence.
    int size = c;
    if (size == -1) {
      // For example, with only name and enabled set (presence 0x2001), only the field 1 and field
      // 14 terms are added, plus b.e().
      size = 0;
      if (((presence & 0x00000001) == 0x00000001)) {
        size += com.google.b.s
          .b(1, getName());
      }
      if (((presence & 0x00000002) == 0x00000002)) {
        size += com.google.b.s
          .b(2, getTitle());
      }
      if (((presence & 0x00000004) == 0x00000004)) {
        size += com.google.b.s
          .b(3, getRegion());
      }
      if (((presence & 0x00000008) == 0x00000008)) {
        size += com.google.b.s
          .b(4, getHost());
      }
      if (((presence & 0x00000010) == 0x00000010)) {
        size += com.google.b.s
          .b(5, getOwner());
      }
      if (((presence & 0x00000020) == 0x00000020)) {
        size += com.google.b.s
          .b(6, getToken());
      }
      if (((presence & 0x00000040) == 0x00000040)) {
        size += com.google.b.s
          .d(7, createdAt_);
      }
      if (((presence & 0x00000080) == 0x00000080)) {
        size += com.google.b.s
          .d(8, priority_);
      }
      if (((presence & 0x00000100) == 0x00000100)) {
        size += com.google.b.s
          .b(9, getTag());
      }
      if (((presence & 0x00000200) == 0x00000200)) {
        size += com.google.b.s
          .d(10, rank_);
      }
      if (((presence & 0x00000400) == 0x00000400)) {
        size += com.google.b.s
          .b(11, getAddress());
      }
      if (((presence & 0x00000800) == 0x00000800)) {
        size += com.google.b.s
          .b(12, getZone());
      }
      if (((presence & 0x00001000) == 0x00001000)) {
        size += com.google.b.s
          .b(13, getEndpoint());
      }
      if (((presence & 0x00002000) == 0x00002000)) {
        size += com.google.b.s
          .b(14, enabled_);
      }
      // Matches the b.a(output) call that ends the writer, so the total covers everything
      // a(output) emits.
      size += b.e();
      // Once stored, later calls return this total directly.
      c = size;
    }
    return size;
  }

  /**
   * Same dispatch scheme as Device, extended to fourteen fields; a method value with no case
   * reaches the UnsupportedOperationException at the end.
   */
  @Override
  protected final java.lang.Object a(
      com.google.b.an method,
      java.lang.Object arg0, java.lang.Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new Session();
      }
      case IS_INITIALIZED: {
        return DEFAULT_INSTANCE;
      }
      case MAKE_IMMUTABLE: {
        return null;
      }
      case NEW_BUILDER: {
        return new SessionBuilder();
      }
      case VISIT: {
        com.google.b.ao visitor = 
            (com.google.b.ao) arg0;
        Session other = (Session) arg1;
        // Fields are visited in field-number order, and visitor.a returns the value this Session
        // keeps, given both presence flags and both values.
        name_ = visitor.a(
            hasName(), name_,
            other.hasName(), other.name_);
        title_ = visitor.a(
            hasTitle(), title_,
            other.hasTitle(), other.title_);
        region_ = visitor.a(
            hasRegion(), region_,
            other.hasRegion(), other.region_);
        host_ = visitor.a(
            hasHost(), host_,
            other.hasHost(), other.host_);
        owner_ = visitor.a(
            hasOwner(), owner_,
            other.hasOwner(), other.owner_);
        token_ = visitor.a(
            hasToken(), token_,
            other.hasToken(), other.token_);
        createdAt_ = visitor.a(
            hasCreatedAt(), createdAt_,
            other.hasCreatedAt(), other.createdAt_);
        priority_ = visitor.a(
            hasPriority(), priority_,
            other.hasPriority(), other.priority_);
        tag_ = visitor.a(
            hasTag(), tag_,
            other.hasTag(), other.tag_);
        rank_ = visitor.a(
            hasRank(), rank_,
            other.hasRank(), other.rank_);
        address_ = visitor.a(
            hasAddress(), address_,
            other.hasAddress(), other.address_);
        zone_ = visitor.a(
            hasZone(), zone_,
            other.hasZone(), other.zone_);
        endpoint_ = visitor.a(
            hasEndpoint(), endpoint_,
            other.hasEndpoint(), other.endpoint_);
        enabled_ = visitor.a(
            hasEnabled(), enabled_,
            other.hasEnabled(), other.enabled_);
        // Only with visitor am.a are other's presence bits merged in, so fields set on other then
        // also read as set here.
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
          // Reads until input.a() returns 0, or until a(tag, input) returns false for an unmatched
          // tag; a field that repeats keeps its last value.
          while (!done) {
            int tag = input.a();
            // Case values are field number times eight plus a remainder: the string fields use
            // remainder 2 (10 for field 1, 106 for 13), and createdAt, priority, rank and enabled
            // use 0 (56, 64, 80 and 112).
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
              case 10: {
                // The read comes before the bit is set, so a failed read leaves hasName() false.
                java.lang.String s = input.j();
                presence |= 0x00000001;
                name_ = s;
                break;
              }
              case 18: {
                java.lang.String s = input.j();
                presence |= 0x00000002;
                title_ = s;
                break;
              }
              case 26: {
                java.lang.String s = input.j();
                presence |= 0x00000004;
                region_ = s;
                break;
              }
              case 34: {
                java.lang.String s = input.j();
                presence |= 0x00000008;
                host_ = s;
                break;
              }
              case 42: {
                java.lang.String s = input.j();
                presence |= 0x00000010;
                owner_ = s;
                break;
              }
              case 50: {
                java.lang.String s = input.j();
                presence |= 0x00000020;
                token_ = s;
                break;
              }
              case 56: {
                presence |= 0x00000040;
                createdAt_ = input.e();
                break;
              }
              case 64: {
                presence |= 0x00000080;
                priority_ = input.f();
                break;
              }
              case 74: {
                java.lang.String s = input.j();
                presence |= 0x00000100;
                tag_ = s;
                break;
              }
              case 80: {
                presence |= 0x00000200;
                rank_ = input.f();
                break;
              }
              case 90: {
                java.lang.String s = input.j();
                presence |= 0x00000400;
                address_ = s;
                break;
              }
              case 98: {
                java.lang.String s = input.j();
                presence |= 0x00000800;
                zone_ = s;
                break;
              }
              case 106: {
                java.lang.String s = input.j();
                presence |= 0x00001000;
                endpoint_ = s;
                break;
              }
              case 112: {
                presence |= 0x00002000;
                enabled_ = input.i();
                break;
              }
            }
          }
        } catch (com.google.b.ax e) {
          // Both failure kinds surface as RuntimeException; an IOException is first wrapped in an
          // ax with its message.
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
        // The volatile PARSER field, rechecked under the lock on Session.class, means racing
        // threads create at most one af.
        if (PARSER == null) {
          synchronized (Session.class) {
            if (PARSER == null) {
              PARSER = 
                  new com.google.b.af<Session>(
                      DEFAULT_INSTANCE);
            }
          }
        }
        return PARSER;
      }
    }
    throw new UnsupportedOperationException();
  }
  static final Session DEFAULT_INSTANCE;
  static {
    // The default instance has no presence bits, so every has*() on it returns false;
    // SessionBuilder and the parser start from it.
    Session defaultInstance = new Session();
    DEFAULT_INSTANCE = defaultInstance;
    defaultInstance.R();
  }
  private static volatile com.google.b.bi<Session> PARSER;

  @Override
  public void a(com.google.b.s output)
      throws java.io.IOException {
    // Uses the same bits and field order as D(), so the sizing there and what is written here stay
    // in step.
    if (((presence & 0x00000001) == 0x00000001)) {
      output.a(1, getName());
    }
    if (((presence & 0x00000002) == 0x00000002)) {
      output.a(2, getTitle());
    }
    if (((presence & 0x00000004) == 0x00000004)) {
      output.a(3, getRegion());
    }
    if (((presence & 0x00000008) == 0x00000008)) {
      output.a(4, getHost());
    }
    if (((presence & 0x00000010) == 0x00000010)) {
      output.a(5, getOwner());
    }
    if (((presence & 0x00000020) == 0x00000020)) {
      output.a(6, getToken());
    }
    if (((presence & 0x00000040) == 0x00000040)) {
      output.a(7, createdAt_);
    }
    if (((presence & 0x00000080) == 0x00000080)) {
      output.b(8, priority_);
    }
    if (((presence & 0x00000100) == 0x00000100)) {
      output.a(9, getTag());
    }
    if (((presence & 0x00000200) == 0x00000200)) {
      output.b(10, rank_);
    }
    if (((presence & 0x00000400) == 0x00000400)) {
      output.a(11, getAddress());
    }
    if (((presence & 0x00000800) == 0x00000800)) {
      output.a(12, getZone());
    }
    if (((presence & 0x00001000) == 0x00001000)) {
      output.a(13, getEndpoint());
    }
    if (((presence & 0x00002000) == 0x00002000)) {
      output.a(14, enabled_);
    }
    // Emitted after all fourteen known fields.
    b.a(output);
  }

  /**
   * Getters exist only for the ten string fields; createdAt, priority, rank and enabled have no
   * getters in this class.
   */
  public java.lang.String getName() {
    return name_;
  }

  public java.lang.String getTitle() {
    return title_;
  }

  public java.lang.String getRegion() {
    return region_;
  }

  public java.lang.String getHost() {
    return host_;
  }

  public java.lang.String getOwner() {
    return owner_;
  }

  public java.lang.String getToken() {
    return token_;
  }

  public java.lang.String getTag() {
    return tag_;
  }

  public java.lang.String getAddress() {
    return address_;
  }

  public java.lang.String getZone() {
    return zone_;
  }

  public java.lang.String getEndpoint() {
    return endpoint_;
  }
}
