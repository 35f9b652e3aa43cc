/*
 * Interface implemented by Record and RecordBuilder; it declares no members itself.
 */
package app.device;

public interface RecordOrBuilder extends
    com.google.b.bg {

}
