package norrirex.shoppinglist;

/**
 * Told when a recipe list enters (start) or leaves (finish) search mode.
 */
public interface SearchModeListener
{
  /**
   * Neither callback takes arguments or returns a result, so any job state must live in the
   * implementing object.
   */
  public void start();
  public void finish();
}
