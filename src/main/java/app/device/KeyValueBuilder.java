/*
 * Builder for KeyValue, started from the shared default KeyValue instance.
 */
package app.device;

public final class KeyValueBuilder extends
    com.google.b.ae<KeyValue, KeyValueBuilder>
    implements KeyValueOrBuilder {
  KeyValueBuilder() {
    super(KeyValue.defaultInstance);
  }

}
