/*
 * Builds a Session by changing the instance held in a_3, cast to Session. Each setter calls b()
 * first, applies one value and returns this so that calls can chain.
 */
package app.device;

public final class SessionBuilder extends
    com.google.b.ae<Session, SessionBuilder> implements
    SessionOrBuilder {
  SessionBuilder() {
    super(Session.DEFAULT_INSTANCE);
  }
  /**
   * Goes through Session.setNameOf because setName is private; a null value throws
   * NullPointerException from Session after b() has already run.
   */
  public SessionBuilder setName(
      java.lang.String value) {
    b();
    Session.setNameOf((Session) a_3, value);
    return this;
  }
  public SessionBuilder setEnabled(boolean value) {
    b();
    Session.setEnabledOf((Session) a_3, value);
    return this;
  }

  public SessionBuilder setAddress(
      java.lang.String value) {
    // setAddress is package-private in Session, so it is called on the cast instance directly.
    b();
    ((Session) a_3).setAddress(value);
    return this;
  }
  public SessionBuilder setToken(
      java.lang.String value) {
    b();
    ((Session) a_3).setToken(value);
    return this;
  }
  public SessionBuilder setZone(
      java.lang.String value) {
    b();
    ((Session) a_3).setZone(value);
    return this;
  }
  public SessionBuilder setHost(
      java.lang.String value) {
    b();
    ((Session) a_3).setHost(value);
    return this;
  }
  public SessionBuilder setEndpoint(
      java.lang.String value) {
    b();
    ((Session) a_3).setEndpoint(value);
    return this;
  }
  public SessionBuilder setOwner(
      java.lang.String value) {
    b();
    ((Session) a_3).setOwner(value);
    return this;
  }
  public SessionBuilder setRegion(
      java.lang.String value) {
    b();
    ((Session) a_3).setRegion(value);
    return this;
  }
  /**
   * Any int, including 0, marks priority present, so it will be written.
   */
  public SessionBuilder setPriority(int value) {
    b();
    Session.setPriorityOf((Session) a_3, value);
    return this;
  }
  public SessionBuilder setTag(
      java.lang.String value) {
    b();
    ((Session) a_3).setTag(value);
    return this;
  }

  /**
   * Routed through a static helper, like name, enabled, priority, rank and createdAt, because
   * Session keeps these setters private.
   */
  public SessionBuilder setTitle(
      java.lang.String value) {
    b();
    Session.setTitleOf((Session) a_3, value);
    return this;
  }
  public SessionBuilder setRank(int value) {
    b();
    Session.setRankOf((Session) a_3, value);
    return this;
  }
  /**
   * Any long, including 0, marks createdAt present.
   */
  public SessionBuilder setCreatedAt(long value) {
    b();
    Session.setCreatedAtOf((Session) a_3, value);
    return this;
  }
}
