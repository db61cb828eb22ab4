package sb;

/**
 * Stand-in for the capture SDK's failure to import a file: the message, and a() the kind of
 * validation failure, or null when the file could not be read at all.
 */
public class f_2 extends Exception {
    private final String kind;

    public f_2(String message, String kind) {
        super(message);
        this.kind = kind;
    }

    public String a() {
        return kind;
    }
}
