/*
 * Interface implemented by KeyValue and KeyValueBuilder; it declares no methods itself.
 */
package app.device;

public interface KeyValueOrBuilder extends
    com.google.b.bg {

}
