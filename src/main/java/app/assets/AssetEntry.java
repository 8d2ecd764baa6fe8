package app.assets;

/** An asset's id and its data, which may be absent. */
public final class AssetEntry {
  private final Object id;
  private final AssetData data;

  public AssetEntry(Object id, AssetData data) {
    this.id = id;
    this.data = data;
  }

  public Object id() {
    return id;
  }

  public AssetData data() {
    return data;
  }
}
