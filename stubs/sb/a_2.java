package sb;

/**
 * Stand-in for the capture SDK's asynchronous result callback.
 */
public interface a_2<R, E> {
    void onSuccess(R result);

    void onError(E error);

    void onCancelled();
}
