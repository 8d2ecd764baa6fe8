package app.assets;

/** The bytes of one asset. */
public final class AssetData {
  public final byte[] bytes;

  public AssetData(byte[] bytes) {
    this.bytes = bytes;
  }
}
