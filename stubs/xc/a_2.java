package xc;

/**
 * Stand-in for the capture SDK's handle on a running task.
 */
public interface a_2 {
    void cancel();
}
