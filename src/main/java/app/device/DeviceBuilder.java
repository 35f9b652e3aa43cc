/*
 * Builder for Device that starts from Device's shared default instance as its base.
 */
package app.device;

public final class DeviceBuilder extends
    com.google.b.ae<Device, DeviceBuilder> implements
    DeviceOrBuilder {
  DeviceBuilder() {
    super(Device.DEFAULT_INSTANCE);
  }
}
