package norrirex.shoppinglist;

import java.util.Stack;

/**
 * The BoundedStack is similar to a Stack, except that its max size is fixed.
 * When a new element is added and the number of elements is greater than the
 * specified number, the bottom element is removed.
 */
public class BoundedStack extends Stack {
  private int maxSize;

  public BoundedStack(int size) {
    super();
    maxSize = size;
  }

  /**
   * Index 0 is the bottom, so the oldest entry is dropped. With maxSize 3, pushing a, b, c, d
   * leaves b, c, d.
   */
  public Object push(Object obj) {
    super.push(obj);
    if (size() > maxSize) {
      remove(0);
    }
    return obj;
  }
}
