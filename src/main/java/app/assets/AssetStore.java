package app.assets;

/** A store of assets; its host holds the state that the store's tasks update. */
public final class AssetStore {
  public final Host host;

  public AssetStore(AssetState state) {
    this.host = new Host(state);
  }

  public static final class Host {
    public final AssetState state;

    public Host(AssetState state) {
      this.state = state;
    }
  }
}
