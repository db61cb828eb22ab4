package sb;

/**
 * Stand-in for the capture SDK's importable file types.
 */
public enum b_2 {
    NONE,
    PDF,
    PDF_AND_IMAGES;

    /** Whether a document of this MIME type may be imported. */
    public boolean accepts(String mimeType) {
        return mimeType != null && (this == PDF && mimeType.equals("application/pdf")
                || this == PDF_AND_IMAGES && (mimeType.equals("application/pdf") || mimeType.startsWith("image/")));
    }
}
