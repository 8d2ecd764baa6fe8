package app.player;

/** A period of the player's timeline; uid is null when there is none. */
public final class Period {
  public Object uid;
}
