package net.melviren.android.capture.network.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the capture SDK's compound extraction, such as "lineItems": a list of rows, each
 * a map of named extractions ("description", "grossPrice", "quantity" ...).
 */
public class GiniCaptureCompoundExtraction implements Parcelable {
    private final String name;
    private final List<Map<String, GiniCaptureSpecificExtraction>> specificExtractionMaps;

    public GiniCaptureCompoundExtraction(String name, List<Map<String, GiniCaptureSpecificExtraction>> specificExtractionMaps) {
        this.name = name;
        this.specificExtractionMaps = specificExtractionMaps;
    }

    public List<Map<String, GiniCaptureSpecificExtraction>> getSpecificExtractionMaps() {
        return specificExtractionMaps;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(name);
        out.writeInt(specificExtractionMaps.size());
        for (Map<String, GiniCaptureSpecificExtraction> row : specificExtractionMaps) {
            Bundle bundle = new Bundle();
            for (Map.Entry<String, GiniCaptureSpecificExtraction> entry : row.entrySet()) {
                bundle.putParcelable(entry.getKey(), entry.getValue());
            }
            out.writeBundle(bundle);
        }
    }

    public static final Creator<GiniCaptureCompoundExtraction> CREATOR = new Creator<GiniCaptureCompoundExtraction>() {
        @Override
        public GiniCaptureCompoundExtraction createFromParcel(Parcel in) {
            String name = in.readString();
            List<Map<String, GiniCaptureSpecificExtraction>> rows = new ArrayList<>();
            for (int i = in.readInt(); i > 0; i--) {
                Bundle bundle = in.readBundle(GiniCaptureSpecificExtraction.class.getClassLoader());
                Map<String, GiniCaptureSpecificExtraction> row = new LinkedHashMap<>();
                for (String key : bundle.keySet()) {
                    row.put(key, bundle.getParcelable(key));
                }
                rows.add(row);
            }
            return new GiniCaptureCompoundExtraction(name, rows);
        }

        @Override
        public GiniCaptureCompoundExtraction[] newArray(int size) {
            return new GiniCaptureCompoundExtraction[size];
        }
    };
}
