/*
 * Interface implemented by Metrics and MetricsBuilder; it declares no methods itself.
 */
package app.device;

public interface MetricsOrBuilder extends
    com.google.b.bg {

}
