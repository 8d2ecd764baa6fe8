package app.assets;

/** The store's state: the path it was last updated for, and its view. */
public final class AssetState {
  public final AssetView view;
  public String path;

  public AssetState(AssetView view) {
    this.view = view;
  }
}
