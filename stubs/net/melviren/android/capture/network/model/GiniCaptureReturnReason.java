package net.melviren.android.capture.network.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the capture SDK's reason a customer gives for returning a line item.
 */
public class GiniCaptureReturnReason implements Parcelable {
    private final String id;
    private final String label;

    public GiniCaptureReturnReason(String id, String label) {
        this.id = id;
        this.label = label;
    }

    public String getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(id);
        out.writeString(label);
    }

    public static final Creator<GiniCaptureReturnReason> CREATOR = new Creator<GiniCaptureReturnReason>() {
        @Override
        public GiniCaptureReturnReason createFromParcel(Parcel in) {
            return new GiniCaptureReturnReason(in.readString(), in.readString());
        }

        @Override
        public GiniCaptureReturnReason[] newArray(int size) {
            return new GiniCaptureReturnReason[size];
        }
    };
}
