/*
 * Builder for Record, started from the shared default Record instance.
 */
package app.device;

public final class RecordBuilder extends
    com.google.b.ae<Record, RecordBuilder>
    implements RecordOrBuilder {
  RecordBuilder() {
    super(Record.defaultInstance);
  }

}
