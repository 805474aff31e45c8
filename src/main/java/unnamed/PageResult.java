package unnamed;

import java.util.Collections;
import java.util.List;

/**
 * Result of a page load: the loaded data, placeholder counts and offset.
 *
 * @param <T> Type of the loaded items.
 */
public class PageResult<T>
  {
    /**
     * One shared raw instance backs every empty() call, whatever the element type.
     */
    public static final PageResult sEmptyResult =
        new PageResult<>(Collections.<Object>emptyList(), 0);

    /**
     * The unchecked cast lets that single shared object serve any T.
     */
    @SuppressWarnings("unchecked")
    public static <T> PageResult<T> empty()
      {
        return sEmptyResult;
      }

    public final List<T> data;
    public final int placeholdersBefore;
    public final int placeholdersAfter;
    public final int offset;

    /**
     * Identity, not content: a new result with an empty list and zero offset still reports false.
     */
    public boolean isEmpty()
      {
        return this == sEmptyResult;
      }

    @Override
    public String toString()
      {
        return "Result " + placeholdersBefore
               + ", " + data
               + ", " + placeholdersAfter
               + ", offset " + offset;
      }

    /**
     * Creates a result without placeholders.
     *
     * @param data List of loaded items.
     */
    public PageResult(List<T> data, int offset)
      {
        this.data = data;
        this.placeholdersBefore = 0;
        this.placeholdersAfter = 0;
        this.offset = offset;
      }

    public PageResult(List<T> data, int placeholdersBefore, int placeholdersAfter, int offset)
      {
        this.data = data;
        this.placeholdersBefore = placeholdersBefore;
        this.placeholdersAfter = placeholdersAfter;
        this.offset = offset;
      }

    /**
     * Receives a loaded {@link PageResult}.
     *
     * @param <T> Type of the loaded items.
     */
    public abstract static class Callback2<T>
      {
        public abstract void onResult(int position, PageResult<T> pageResult);
      }
  }
