/*
 * Holds one record made of several parts: scalar fields such as timestamp, title, count, level and
 * version; nested Detail and Meta messages; a repeated list of tags; and a repeated list of child
 * Records, so records can form a tree. Singular fields use the same presence-bit scheme as the
 * smaller messages, and only fields that were set are written or sized. The two lists carry no
 * bits and are written one element at a time whenever they are non-empty. When Detail or Meta
 * appears again in the input, the new value goes through a builder made from the value already
 * held.
 */
package app.device;

import java.io.IOException;
import java.util.List;

public final class Record extends
    com.google.b.ac<Record, RecordBuilder>
    implements RecordOrBuilder {
  /**
   * Strings start empty and both lists start from Y(), so getters and the list loops never meet
   * null; detail_ and meta_ stay null until they are read.
   */
  private Record() {
    title_ = "";
    description_ = "";
    children_ = Y();
    label_ = "";
    tags_ = com.google.b.ac.Y();
    author_ = "";
    source_ = "";
    notes_ = "";
  }
  // One bit per singular field that has been set.
  private int presence;
  private long timestamp_;
  public boolean hasTimestamp() {
    return ((presence & 0x00000001) == 0x00000001);
  }

  private String title_;
  public boolean hasTitle() {
    return ((presence & 0x00000002) == 0x00000002);
  }
  public String getTitle() {
    return title_;
  }

  private String description_;
  public boolean hasDescription() {
    return ((presence & 0x00000004) == 0x00000004);
  }
  public String getDescription() {
    return description_;
  }

  /**
   * Children have no presence bit; an empty list means none, and each element is written as its
   * own field 4 entry.
   */
  private com.google.b.aw<Record> children_;

  private boolean enabled_;
  public boolean hasEnabled() {
    return ((presence & 0x00000008) == 0x00000008);
  }

  private long count_;
  public boolean hasCount() {
    return ((presence & 0x00000010) == 0x00000010);
  }

  private String label_;
  public boolean hasLabel() {
    return ((presence & 0x00000020) == 0x00000020);
  }
  public String getLabel() {
    return label_;
  }

  private int level_;
  public boolean hasLevel() {
    return ((presence & 0x00000040) == 0x00000040);
  }

  /**
   * Presence for detail_ is bit 0x80, checked only inside this class, and a null field reads as
   * the default Detail instance.
   */
  private Detail detail_;
  public Detail getDetail() {
    return detail_ == null ? Detail.getDefaultInstance() : detail_;
  }

  private long version_;
  public boolean hasVersion() {
    return ((presence & 0x00000100) == 0x00000100);
  }

  /**
   * Tags keep their parse order, duplicates included, and getTagsList returns this list field
   * itself.
   */
  private com.google.b.aw<String> tags_;
  public List<String>
      getTagsList() {
    return tags_;
  }

  /**
   * meta_ uses bit 0x200 and, like detail_, falls back to the default Meta instance when it is
   * null.
   */
  private Meta meta_;
  public Meta getMeta() {
    return meta_ == null ? Meta.getDefaultInstance() : meta_;
  }

  private String author_;
  public boolean hasAuthor() {
    return ((presence & 0x00000400) == 0x00000400);
  }
  public String getAuthor() {
    return author_;
  }

  private String source_;
  public boolean hasSource() {
    return ((presence & 0x00000800) == 0x00000800);
  }
  public String getSource() {
    return source_;
  }

  private String notes_;
  public boolean hasNotes() {
    return ((presence & 0x00001000) == 0x00001000);
  }
  public String getNotes() {
    return notes_;
  }

  @Override
  public void a(com.google.b.s output)
                      throws IOException {
    // Fields are written in field-number order, and the numbers jump from 14 to 31 for notes.
    if (((presence & 0x00000001) == 0x00000001)) {
      output.a(1, timestamp_);
    }
    if (((presence & 0x00000002) == 0x00000002)) {
      output.a(2, getTitle());
    }
    if (((presence & 0x00000004) == 0x00000004)) {
      output.a(3, getDescription());
    }
    for (int i = 0; i < children_.size(); i++) {
      output.a(4, children_.get(i));
    }
    if (((presence & 0x00000008) == 0x00000008)) {
      output.a(5, enabled_);
    }
    if (((presence & 0x00000010) == 0x00000010)) {
      output.a(6, count_);
    }
    if (((presence & 0x00000020) == 0x00000020)) {
      output.a(7, getLabel());
    }
    if (((presence & 0x00000040) == 0x00000040)) {
      output.b(8, level_);
    }
    if (((presence & 0x00000080) == 0x00000080)) {
      output.a(9, getDetail());
    }
    if (((presence & 0x00000100) == 0x00000100)) {
      output.a(10, version_);
    }
    for (int i = 0; i < tags_.size(); i++) {
      output.a(11, tags_.get(i));
    }
    if (((presence & 0x00000200) == 0x00000200)) {
      output.a(12, getMeta());
    }
    if (((presence & 0x00000400) == 0x00000400)) {
      output.a(13, getAuthor());
    }
    if (((presence & 0x00000800) == 0x00000800)) {
      output.a(14, getSource());
    }
    if (((presence & 0x00001000) == 0x00001000)) {
      output.a(31, getNotes());
    }
    b.a(output);
  }

  @Override
  public int D() {
    // The inherited c holds the total once it is computed, and -1 means not yet, so this sum over
    // all fields and children runs once and is stored in c.
    int size = c;
    if (size != -1) return size;

    size = 0;
    if (((presence & 0x00000001) == 0x00000001)) {
      size += com.google.b.s
        .d(1, timestamp_);
    }
    if (((presence & 0x00000002) == 0x00000002)) {
      size += com.google.b.s
        .b(2, getTitle());
    }
    if (((presence & 0x00000004) == 0x00000004)) {
      size += com.google.b.s
        .b(3, getDescription());
    }
    for (int i = 0; i < children_.size(); i++) {
      size += com.google.b.s
        .b(4, children_.get(i));
    }
    if (((presence & 0x00000008) == 0x00000008)) {
      size += com.google.b.s
        .b(5, enabled_);
    }
    if (((presence & 0x00000010) == 0x00000010)) {
      size += com.google.b.s
        .d(6, count_);
    }
    if (((presence & 0x00000020) == 0x00000020)) {
      size += com.google.b.s
        .b(7, getLabel());
    }
    if (((presence & 0x00000040) == 0x00000040)) {
      size += com.google.b.s
        .d(8, level_);
    }
    if (((presence & 0x00000080) == 0x00000080)) {
      size += com.google.b.s
        .b(9, getDetail());
    }
    if (((presence & 0x00000100) == 0x00000100)) {
      size += com.google.b.s
        .d(10, version_);
    }
    {
      // Tags are first summed without field keys, then one is added per element for the field 11
      // key. For example, three tags with a dataSize of 12 make size grow by 15.
      int dataSize = 0;
      for (int i = 0; i < tags_.size(); i++) {
        dataSize += com.google.b.s
          .a(tags_.get(i));
      }
      size += dataSize;
      size += 1 * getTagsList().size();
    }
    if (((presence & 0x00000200) == 0x00000200)) {
      size += com.google.b.s
        .b(12, getMeta());
    }
    if (((presence & 0x00000400) == 0x00000400)) {
      size += com.google.b.s
        .b(13, getAuthor());
    }
    if (((presence & 0x00000800) == 0x00000800)) {
      size += com.google.b.s
        .b(14, getSource());
    }
    if (((presence & 0x00001000) == 0x00001000)) {
      size += com.google.b.s
        .b(31, getNotes());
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
        return new Record();
      }
      case IS_INITIALIZED: {
        return defaultInstance;
      }
      case MAKE_IMMUTABLE: {
        // Only the two repeated lists are touched here; every singular field is left as it is.
        children_.b();
        tags_.b();
        return null;
      }
      case NEW_BUILDER: {
        return new RecordBuilder();
      }
      case VISIT: {
        com.google.b.ao visitor = (com.google.b.ao) arg0;
        Record other = (Record) arg1;
        timestamp_ = visitor.a(
            hasTimestamp(), timestamp_,
            other.hasTimestamp(), other.timestamp_);
        title_ = visitor.a(
            hasTitle(), title_,
            other.hasTitle(), other.title_);
        description_ = visitor.a(
            hasDescription(), description_,
            other.hasDescription(), other.description_);
        // Lists and nested messages are passed without has flags, unlike the scalar fields around
        // them.
        children_= visitor.a(children_, other.children_);
        enabled_ = visitor.a(
            hasEnabled(), enabled_,
            other.hasEnabled(), other.enabled_);
        count_ = visitor.a(
            hasCount(), count_,
            other.hasCount(), other.count_);
        label_ = visitor.a(
            hasLabel(), label_,
            other.hasLabel(), other.label_);
        level_ = visitor.a(
            hasLevel(), level_,
            other.hasLevel(), other.level_);
        detail_ = visitor.a(detail_, other.detail_);
        version_ = visitor.a(
            hasVersion(), version_,
            other.hasVersion(), other.version_);
        tags_= visitor.a(tags_, other.tags_);
        meta_ = visitor.a(meta_, other.meta_);
        author_ = visitor.a(
            hasAuthor(), author_,
            other.hasAuthor(), other.author_);
        source_ = visitor.a(
            hasSource(), source_,
            other.hasSource(), other.source_);
        notes_ = visitor.a(
            hasNotes(), notes_,
            other.hasNotes(), other.notes_);
        // Presence bits come over from the other record only for the am.a visitor.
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
            // Tags are the field number times eight plus a type code: 8 is field 1 with 0, 34 is
            // field 4 with 2, and 250 is field 31 with 2.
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
                timestamp_ = input.e();
                break;
              }
              case 18: {
                String s = input.j();
                presence |= 0x00000002;
                title_ = s;
                break;
              }
              case 26: {
                String s = input.j();
                presence |= 0x00000004;
                description_ = s;
                break;
              }
              case 34: {
                // add is only called on a list that passed children_.a() or was just replaced by
                // ac.a(children_).
                if (!children_.a()) {
                  children_ =
                    com.google.b.ac.a(children_);
                }
                // Child entries are read through Record.getParser() with the same registry, so a
                // child can hold children of its own.
                children_.add(input.a(Record.getParser(), extensionRegistry));
                break;
              }
              case 40: {
                presence |= 0x00000008;
                enabled_ = input.i();
                break;
              }
              case 48: {
                presence |= 0x00000010;
                count_ = input.e();
                break;
              }
              case 58: {
                String s = input.j();
                presence |= 0x00000020;
                label_ = s;
                break;
              }
              case 64: {
                presence |= 0x00000040;
                // level_ is an int read with input.f(), unlike the longs, which are read with e().
                level_ = input.f();
                break;
              }
              case 74: {
                // The first field 9 is stored as parsed. A later one is passed to b() on a
                // DetailBuilder that T() made from the held value, and detail_ becomes that
                // builder's d() result. The bit is set only after this step, so the first
                // occurrence skips the builder.
                DetailBuilder subBuilder = null;
                if (((presence & 0x00000080) == 0x00000080)) {
                  subBuilder = detail_.T();
                }
                detail_ = input.a(Detail.getParser(), extensionRegistry);
                if (subBuilder != null) {
                  subBuilder.b(detail_);
                  detail_ = (Detail) subBuilder.d();
                }
                presence |= 0x00000080;
                break;
              }
              case 80: {
                presence |= 0x00000100;
                version_ = input.e();
                break;
              }
              // Each field 11 entry appends one string, so a tag appears in the list as often as
              // it appears in the input.
              case 90: {
                String s = input.j();
                if (!tags_.a()) {
                  tags_ =
                    com.google.b.ac.a(tags_);
                }
                tags_.add(s);
                break;
              }
              case 98: {
                // Same handling as Detail at tag 74, using bit 0x200 and a MetaBuilder.
                MetaBuilder subBuilder = null;
                if (((presence & 0x00000200) == 0x00000200)) {
                  subBuilder = meta_.T();
                }
                meta_ = input.a(Meta.getParser(), extensionRegistry);
                if (subBuilder != null) {
                  subBuilder.b(meta_);
                  meta_ = (Meta) subBuilder.d();
                }
                presence |= 0x00000200;
                break;
              }
              case 106: {
                String s = input.j();
                presence |= 0x00000400;
                author_ = s;
                break;
              }
              case 114: {
                String s = input.j();
                presence |= 0x00000800;
                source_ = s;
                break;
              }
              case 250: {
                String s = input.j();
                presence |= 0x00001000;
                notes_ = s;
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
        // Double-checked locking on Record.class with a volatile field lets concurrent first calls
        // share a single af parser.
        if (parser == null) {              synchronized (Record.class) {
            if (parser == null) {
              parser = 
                new com.google.b.af<Record>(
                    defaultInstance);
            }
          }
        }
        return parser;
      }
    }
    throw new UnsupportedOperationException();
  }
  private static volatile com.google.b.bi<Record> parser;
  static final Record defaultInstance;

  static { defaultInstance = new Record(); defaultInstance.R();
    }

  public static Record getDefaultInstance() {
    return defaultInstance;
  }

  /**
   * Goes through the default instance's O() rather than reading the parser field directly.
   */
  public static com.google.b.bi<Record> getParser() {
    return defaultInstance.O();
  }
}
