package net.melviren.android.core.api.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the capture SDK's older extraction type, which older results still carry: a name
 * and a value.
 */
public class SpecificExtraction implements Parcelable {
    private final String name;
    private final String value;

    public SpecificExtraction(String name, String value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(name);
        out.writeString(value);
    }

    public static final Creator<SpecificExtraction> CREATOR = new Creator<SpecificExtraction>() {
        @Override
        public SpecificExtraction createFromParcel(Parcel in) {
            return new SpecificExtraction(in.readString(), in.readString());
        }

        @Override
        public SpecificExtraction[] newArray(int size) {
            return new SpecificExtraction[size];
        }
    };
}
