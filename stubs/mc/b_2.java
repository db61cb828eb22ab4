package mc;

/**
 * Stand-in for the capture SDK's network error: b() is its message.
 */
public class b_2 {
    private final String message;

    public b_2(String message) {
        this.message = message;
    }

    public String b() {
        return message;
    }
}
