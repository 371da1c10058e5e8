/*
 * Spatial index that files CachedNode buckets in a quadtree. A node holding a CachedNode acts as a
 * leaf for the lookups; otherwise it has up to four children, one per quadrant. addEntry prepends
 * entries to leaf buckets. When a bucket reaches capacity, addEntry pushes its entries one level
 * down and uses the EntryLoader to discard and release bucket data. findNode and findEntry walk
 * down from this node by point, loading entries on demand. Each child's name extends its parent's
 * prefix with the quadrant digit.
 */
package unnamed;

import java.util.Vector;

public final class QuadTreeNode {

  private QuadTreeNode[] children = new QuadTreeNode[4];
  private Bounds bounds;
  private CachedNode node;
  private int capacity;
  private String prefix;
  private boolean dirty  = false;

  public QuadTreeNode(int minX, int minY, int maxX, int maxY, int cap,
      String prefix) {
    children[0] = children[1] = children[2] = children[3] = null;
    // Throughout the class, bounds.x1 and y1 serve as the minimum corner and x2 and y2 as the
    // maximum, as in createChild.
    bounds = new Bounds(maxX, minX, maxY, minY);
    capacity = cap;
    this.prefix = prefix;
  }

  public final boolean insertNode(CachedNode n) {
    // A node whose extent equals these bounds is stored right here. Otherwise its center picks the
    // child to descend into.
    if (n.minX == bounds.x1 && n.maxX == bounds.x2 && n.minY == bounds.y1 && n.maxY == bounds.y2) {
      node = n;
      return true;
    }

    // Each bound is halved before adding, which keeps large coordinates from overflowing int. For
    // example, minX 10 and maxX 30 give 5 + 15 = 20.
    int centerX = n.maxX / 2 + n.minX / 2;
    int centerY = n.maxY / 2 + n.minY / 2;
    // quadrant index: bit 0 = above the vertical center, bit 1 = left of the horizontal center
    int quadIdx = 0;

    if (centerY > bounds.centerY()) {
      quadIdx = 1;
    }

    if (centerX < bounds.centerX()) {
      quadIdx |= 2;
    }

    if (children[quadIdx] == null) {
      createChild(quadIdx);
    }

    children[quadIdx].insertNode(n);
    return true;
  }

  public final boolean addEntry(CacheItem entry, EntryLoader loader) {
    int quadIdx = 0;

    // Entries are placed using getWidth as the x value and getHeight as the y value, compared
    // against this node's center.
    if (entry.getHeight() > bounds.centerY()) {
      quadIdx = 1;
    }

    if (entry.getWidth() < bounds.centerX()) {
      quadIdx |= 2;
    }

    if (children[quadIdx] == null) {
      createChild(quadIdx);
    }

    QuadTreeNode target = children[quadIdx];
    // A target that already has children takes the entry by recursion. Otherwise the target is a
    // leaf bucket, created on first use.
    boolean pathExists = target.children[0] != null || target.children[1] != null || target.children[2] != null || target.children[3] != null;

    if (pathExists) {
      target.dirty = target.addEntry(entry, loader);
    } else {
      if (target.node == null) {
        target.dirty = true;
        target.node = new CachedNode(target.prefix, target.bounds.x1, target.bounds.y1, target.bounds.x2, target.bounds.y2);
      } else if (target.node.entries == null && target.node.loaded && loader != null) {
        CacheItem head = loader.load(target.node);
        target.node.entries = head;
      }

      if (target.node.entries == null) {
        if (target.node.loaded) {
          System.out.println("ERROR: QuadTreeNode.addEntry(), entrys hasn't been loaded even if they exist!! ######## " + "name= " + "" + entry.getName() + " name: " + target.node.name);
        }
        target.node.entries = entry;
      } else {
        // Entries form a chain via addChild and getParent, and the new entry becomes the head.
        entry.addChild(target.node.entries);
        target.node.entries = entry;
      }

      target.node.dirty = true;
      target.node.count++;
      target.node.loaded = true;

      // node is full: push its entries down into child quadrants
      if (target.node.count >= target.capacity) {
        target.dirty = true;
        CacheItem iterator = target.node.entries;

        // Each entry is unlinked, then re-added through target.addEntry. Because that call
        // descends into target's children, the entries move one level down and may split again
        // there. For example, with capacity 4, the fourth entry triggers a split into up to four
        // child buckets.
        do {
          CacheItem current = iterator;
          iterator = iterator.getParent();
          current.addChild(null);
          target.addEntry(current, loader);
        } while (iterator != null);

        if (loader != null) {
          loader.discardName(target.node.name);
        }

        // Once its bucket is gone, the target is no longer a leaf, so lookups descend into its
        // children.
        target.node.clear();
        target.node = null;

        if (loader != null) {
          // Child buckets filled by the split are passed to loader.release and then cleared in
          // memory.
          for (int k = 0; k < 4; k++) {
            if (target.children[k] != null && target.children[k].node != null && target.children[k].node.entries != null) {
              loader.release(target.children[k].node);
              target.children[k].node.clear();
            }
          }
        }
      }
    }
    // The dirty flag reports a change somewhere below; collectEntries resets it.
    return target.dirty;
  }

  private void createChild(int idx) {
    switch (idx) {
      case 0: children[0] = new QuadTreeNode(bounds.centerX(), bounds.y1, bounds.x2, bounds.centerY(), capacity, prefix + "0"); break;
      case 1: children[1] = new QuadTreeNode(bounds.centerX(), bounds.centerY(), bounds.x2, bounds.y2, capacity, prefix + "1"); break;
      case 2: children[2] = new QuadTreeNode(bounds.x1, bounds.y1, bounds.centerX(), bounds.centerY(), capacity, prefix + "2"); break;
      case 3: children[3] = new QuadTreeNode(bounds.x1, bounds.centerY(), bounds.centerX(), bounds.y2, capacity, prefix + "3"); break;
    }
  }

  public final CachedNode findNode(int refLon, int refLat) {
    QuadTreeNode current = this;

    // A value equal to the center counts as neither above nor left. For example, refLat equal to
    // centerY with refLon equal to centerX goes to index 0. A missing child gives null.
    while (current.node == null) {
      int idx = 0;
      if (refLat > current.bounds.centerY()) {
        idx = 1;
      }
      if (refLon < current.bounds.centerX()) {
        idx |= 2;
      }
      if (current.children[idx] == null) {
        return null;
      }
      current = current.children[idx];
    }
    return current.node;
  }

  public final void collectEntries(Vector result) {
    // Only this node's own flag is reset. A node with a bucket stops the walk, so no children
    // below it are visited.
    dirty = false;
    if (node != null) {
      result.addElement(node);
    } else {
      for (int i = 0; i < 4; i++) {
        if (children[i] != null) {
          children[i].collectEntries(result);
        }
      }
    }
  }

  public final CacheItem findEntry(int refLon, int refLat, String name, EntryLoader loader) {
    QuadTreeNode current = this;

    while (true) {
      if (current.node != null) {
        if (current.node.entries == null) {
          // Without a loader, a bucket whose entries are not in memory yields null.
          if (loader != null) {
            CacheItem head = loader.load(current.node);
            current.node.entries = head;
          } else {
            return null;
          }
        }

        if (current.node.entries == null) {
          return null;
        }

        CacheItem iterator = current.node.entries;
        // Searches the bucket's chain in order by exact name and returns the first match.
        do {
          CacheItem item = iterator;
          iterator = iterator.getParent();
          if (item.getName().equals(name)) {
            return item;
          }
        } while (iterator != null);
        return null;
      }

      int idx = 0;
      if (refLat > current.bounds.centerY()) {
        idx = 1;
      }
      if (refLon < current.bounds.centerX()) {
        idx |= 2;
      }
      if (current.children[idx] == null) {
        return null;
      }
      current = current.children[idx];
    }
  }

  public final boolean removeEntry(int refLon, int refLat, String name) {
    CachedNode target = findNode(refLon, refLat);
    if (target != null && target.entries != null) {
      CacheItem head = target.entries;
      // Removing a head that has no successor clears the whole bucket rather than decrementing
      // count.
      if (head.getName().equals(name)) {
        if (head.getParent() != null) {
          target.entries = head.getParent();
          target.count--;
        } else {
          target.clear();
        }
        return true;
      }

      while (head.getParent() != null) {
        if (head.getParent().getName().equals(name)) {
          System.out.println("2. QTCache.removeFromCache() " + "name= " + "" + name);
          // A middle entry is unlinked by linking its predecessor to its successor.
          head.addChild(head.getParent().getParent());
          target.count--;
          return true;
        }
        head = head.getParent();
      }
    }
    return false;
  }

  public final void collectInRange(Bounds range, Vector result) {
    // A node with a bucket adds it without checking the range.
    if (node != null) {
      result.addElement(node);
    } else {
      for (int i = 0; i < 4; i++) {
        // A child that does not contain the range is skipped when the two are disjoint on either
        // axis. The comparisons are inclusive, so a child spanning y 0 to 100 still overlaps a
        // range spanning y 100 to 200.
        if (children[i] != null && !children[i].bounds.contains(range)) {
          if (!((range.y1 >= children[i].bounds.y1 && range.y1 <= children[i].bounds.y2) || (range.y2 >= children[i].bounds.y1 && range.y2 <= children[i].bounds.y2) || (range.y1 <= children[i].bounds.y1 && range.y2 >= children[i].bounds.y2)) || !((range.x1 >= children[i].bounds.x1 && range.x1 <= children[i].bounds.x2) || (range.x2 >= children[i].bounds.x1 && range.x2 <= children[i].bounds.x2) || (range.x1 <= children[i].bounds.x1 && range.x2 >= children[i].bounds.x2))) {
            continue;
          }
        }
        if (children[i] != null) {
          children[i].collectInRange(range, result);
        }
      }
    }
  }
}
