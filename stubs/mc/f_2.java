package mc;

/**
 * Stand-in for the capture SDK's network callback.
 */
public interface f_2<T, E> {
    void success(T result);

    void failure(E error);

    void cancelled();
}
