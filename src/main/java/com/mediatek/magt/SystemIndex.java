/*
 * Moves three int values through a Parcel using the same length-prefixed record as the other types
 * here. writeToParcel fills in the byte length after writing the fields. readFromParcel reads
 * fields until that length is consumed, then seeks to start + size.
 */
package com.mediatek.magt;

import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.Parcelable;

public class SystemIndex implements Parcelable {

    public static final Parcelable.Creator<SystemIndex> CREATOR
        = new Parcelable.Creator<SystemIndex>() {
        public SystemIndex createFromParcel(Parcel in) {
            SystemIndex r = new SystemIndex();
            r.readFromParcel(in);
            return r;
        }

        public SystemIndex[] newArray(int size) {
            return new SystemIndex[size];
        }
    };

    public final void readFromParcel(Parcel in) {
        int start = in.dataPosition();
        int size = in.readInt();
        // Rejects a length too short to cover its own header; a full record is 4 + 3 * 4 = 16
        // bytes.
        if (size < 4) throw new BadParcelableException("Parcelable too small");
        try {
            indexId = in.readInt();
            if (in.dataPosition() - start >= size) return;
            value0 = in.readInt();
            if (in.dataPosition() - start >= size) return;
            value1 = in.readInt();
        } finally {
            if (start > Integer.MAX_VALUE - size) throw new BadParcelableException("Overflow in the size of parcelable");
            // Seeking to the recorded end skips any trailing fields this reader does not know, and
            // lets the next read in the Parcel begin after this record.
            in.setDataPosition(start + size);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int parcelableFlags) {
        int start = dest.dataPosition();
        dest.writeInt(0);

        dest.writeInt(indexId);
        dest.writeInt(value0);
        dest.writeInt(value1);

        int now = dest.dataPosition();
        dest.setDataPosition(start);
        dest.writeInt(now - start);
        dest.setDataPosition(now);
    }

    public int indexId;
    public int value0;
    public int value1;
}
