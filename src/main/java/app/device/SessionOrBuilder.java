/*
 * Marker interface shared by Session and SessionBuilder, adding no methods of its own.
 */
package app.device;

public interface SessionOrBuilder extends
    com.google.b.bg {
}
