package net.melviren.android.capture;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the capture SDK's error result: why a capture or analysis failed.
 */
public class GiniCaptureError implements Parcelable {
    private final String message;

    public GiniCaptureError(String message) {
        this.message = message;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(message);
    }

    public static final Creator<GiniCaptureError> CREATOR = new Creator<GiniCaptureError>() {
        @Override
        public GiniCaptureError createFromParcel(Parcel in) {
            return new GiniCaptureError(in.readString());
        }

        @Override
        public GiniCaptureError[] newArray(int size) {
            return new GiniCaptureError[size];
        }
    };
}
