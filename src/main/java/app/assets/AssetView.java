package app.assets;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What the store shows: a snapshot of its registry's index, rebuilt by refresh while the view is
 * dirty.
 */
public final class AssetView {
  public final Registry registry = new Registry();
  public boolean dirty;
  /** The asset data by id, as of the last refresh. */
  public Map<Object, AssetData> contents = Collections.emptyMap();

  public void refresh() {
    if (!dirty) {
      return;
    }
    contents = Collections.unmodifiableMap(new LinkedHashMap<Object, AssetData>(registry.index.entries));
    dirty = false;
  }

  public static final class Registry {
    public final Index index = new Index();
  }

  public static final class Index {
    public final Map entries = new HashMap();
  }
}
