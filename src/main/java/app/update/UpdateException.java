package app.update;

/** An update failure whose code is both the error code and the message of its reply. */
public final class UpdateException extends Exception {
  public final String code;

  public UpdateException(String code) {
    super(code);
    this.code = code;
  }
}
