package net.melviren.android.capture.network.model;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the capture SDK's extraction: one named value read from a document, with its
 * entity, its place on the page and the other values it could have been.
 */
public class GiniCaptureSpecificExtraction implements Parcelable {
    private final String name;
    private String value;
    private final String entity;
    private final Rect box;
    private final List<String> candidates;

    public GiniCaptureSpecificExtraction(String name, String value, String entity, Rect box, List<String> candidates) {
        this.name = name;
        this.value = value;
        this.entity = entity;
        this.box = box;
        this.candidates = candidates;
    }

    public String getEntity() {
        return entity;
    }

    /** The value. */
    public String e() {
        return value;
    }

    /** Sets the value, as the user corrected it. */
    public void i(String value) {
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
        out.writeString(entity);
        out.writeParcelable(box, flags);
        out.writeStringList(candidates);
    }

    public static final Creator<GiniCaptureSpecificExtraction> CREATOR = new Creator<GiniCaptureSpecificExtraction>() {
        @Override
        public GiniCaptureSpecificExtraction createFromParcel(Parcel in) {
            String name = in.readString();
            String value = in.readString();
            String entity = in.readString();
            Rect box = in.readParcelable(Rect.class.getClassLoader());
            List<String> candidates = new ArrayList<>();
            in.readStringList(candidates);
            return new GiniCaptureSpecificExtraction(name, value, entity, box, candidates);
        }

        @Override
        public GiniCaptureSpecificExtraction[] newArray(int size) {
            return new GiniCaptureSpecificExtraction[size];
        }
    };
}
