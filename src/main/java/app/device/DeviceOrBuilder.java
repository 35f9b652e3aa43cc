/*
 * Marker interface shared by Device and DeviceBuilder, adding no methods of its own.
 */
package app.device;

public interface DeviceOrBuilder extends
    com.google.b.bg {
}
