/*
 * Builder for Metrics, started from the shared default Metrics instance.
 */
package app.device;

public final class MetricsBuilder extends
    com.google.b.ae<Metrics, MetricsBuilder>
    implements MetricsOrBuilder {
  MetricsBuilder() {
    super(Metrics.defaultInstance);
  }

}
