/*
 * Transfers three ints, tid, tidGroup and priority, through a Parcel as a record with a length
 * prefix. writeToParcel fills in the length after writing the fields. readFromParcel reads in the
 * same order until the length is consumed, then seeks to the record's end.
 */
package com.mediatek.magt;

import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.Parcelable;

public class ThreadLoad implements Parcelable {

    public static final Parcelable.Creator<ThreadLoad> CREATOR
        = new Parcelable.Creator<ThreadLoad>() {
        public ThreadLoad createFromParcel(Parcel in) {
            ThreadLoad r = new ThreadLoad();
            r.readFromParcel(in);
            return r;
        }

        public ThreadLoad[] newArray(int size) {
            return new ThreadLoad[size];
        }
    };

    public final void readFromParcel(Parcel in) {
        int start = in.dataPosition();
        int size = in.readInt();
        if (size < 4) throw new BadParcelableException("Parcelable too small");
        try {
            tid = in.readInt();
            if (in.dataPosition() - start >= size) return;
            tidGroup = in.readInt();
            // A 12-byte record holds only tid and tidGroup, so this check returns and priority
            // stays 0.
            if (in.dataPosition() - start >= size) return;
            priority = in.readInt();
        } finally {
            if (start > Integer.MAX_VALUE - size) throw new BadParcelableException("Overflow in the size of parcelable");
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
        // Reserves the length slot; the full record comes to 4 + 3 * 4 = 16 bytes.
        dest.writeInt(0);

        dest.writeInt(tid);
        dest.writeInt(tidGroup);
        dest.writeInt(priority);

        int now = dest.dataPosition();
        dest.setDataPosition(start);
        dest.writeInt(now - start);
        // Restoring the position leaves dest ready for whatever is written after this record.
        dest.setDataPosition(now);
    }

    public int tid;
    public int tidGroup;
    public int priority;
}
