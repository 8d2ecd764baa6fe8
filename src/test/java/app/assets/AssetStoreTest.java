/*
 * Runs ActionTask against an AssetStore whose AssetState wraps a shared AssetView. Each test then
 * checks that the store's path, the view's registry index, its contents and its dirty flag all
 * reflect the entry that was passed in.
 */
package app.assets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import app.tasks.ActionTask;

import org.junit.Test;

public class AssetStoreTest {
  private final AssetView view = new AssetView();
  private final AssetStore store = new AssetStore(new AssetState(view));

  @Test
  public void entryUpdateReachesTheView() {
    AssetData data = new AssetData(new byte[] {1, 2});
    new ActionTask(store, "atlas/main", new AssetEntry("icon", data), 6).run();
    assertEquals("atlas/main", store.host.state.path);
    assertSame(data, view.registry.index.entries.get("icon"));
    assertSame(data, view.contents.get("icon"));
    assertFalse(view.dirty);
  }

  @Test
  public void entryWithoutDataLeavesTheIndexButRefreshes() {
    // One seeded entry and a set dirty flag show two things: an entry with null data adds nothing
    // to the index, yet the view still refreshes, so contents end with one entry and dirty is
    // cleared.
    view.registry.index.entries.put("logo", new AssetData(new byte[] {3}));
    view.dirty = true;
    new ActionTask(store, "atlas/other", new AssetEntry("icon", null), 6).run();
    assertEquals("atlas/other", store.host.state.path);
    assertEquals(1, view.registry.index.entries.size());
    assertEquals(1, view.contents.size());
    assertFalse(view.dirty);
  }
}
