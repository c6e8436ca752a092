package norrirex.shoppinglist;

/**
 * Defines start and finish callbacks.
 */
public interface Printable2
{
  /**
   * Neither callback takes arguments or returns a result, so any job state must live in the
   * implementing object.
   */
  public void start();
  public void finish();
}
