package app.routing;

/** Where an event goes: the name of the backend that sends it. */
public final class RouteContext {
  public final String backendName;

  public RouteContext(String backendName) {
    this.backendName = backendName;
  }
}
