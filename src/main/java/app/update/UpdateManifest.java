package app.update;

/** What the Dart side knows of one update: where it is, its version, size and SHA-256. */
public final class UpdateManifest {
  public final String url;
  public final String version;
  public final String sha256;
  public final Long totalBytes;

  public UpdateManifest(String url, String version, String sha256, Long totalBytes) {
    this.url = url;
    this.version = version;
    this.sha256 = sha256;
    this.totalBytes = totalBytes;
  }

  /** Names this update: the same version with other content is another update. */
  public String identity() {
    return version + "@" + sha256;
  }
}
