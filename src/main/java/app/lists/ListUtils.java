/*
 * Wraps a string array in a fixed-size list that writes through to the array.
 */
package app.lists;

import java.util.Arrays;
import java.util.List;

public final class ListUtils {
  private ListUtils() {}

  public static List<String> asList(String[] items) {
    return Arrays.asList(items);
  }
}
