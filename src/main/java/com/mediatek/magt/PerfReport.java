/*
 * Carries twelve int performance figures through a Parcel as a record with a length prefix.
 * writeToParcel writes a placeholder length, then the fields in declaration order, then goes back
 * and fills in the real length. readFromParcel, which CREATOR uses, reads the same layout. It
 * stops once the recorded length is used up and then seeks to the record's end. In a shorter
 * record the missing fields keep their default of 0, and in a longer record any bytes past the
 * known fields are skipped. New fields can therefore only be added at the end of both methods, in
 * the same order.
 */
package com.mediatek.magt;

import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.Parcelable;

public class PerfReport implements Parcelable {

    public static final Parcelable.Creator<PerfReport> CREATOR
        = new Parcelable.Creator<PerfReport>() {
        public PerfReport createFromParcel(Parcel in) {
            PerfReport r = new PerfReport();
            r.readFromParcel(in);
            return r;
        }

        public PerfReport[] newArray(int size) {
            return new PerfReport[size];
        }
    };

    public final void readFromParcel(Parcel in) {
        int start = in.dataPosition();
        int size = in.readInt();
        // The size counts the size int itself, so a record is at least 4 bytes.
        if (size < 4) throw new BadParcelableException("Parcelable too small");
        try {
            cpuStatus = in.readInt();
            // Each check compares the bytes consumed since start with the recorded size. For a
            // 16-byte record, the header and three ints fill it, so reading stops after targetFps.
            if (in.dataPosition() - start >= size) return;
            gpuStatus = in.readInt();
            if (in.dataPosition() - start >= size) return;
            targetFps = in.readInt();
            if (in.dataPosition() - start >= size) return;
            cpuPerfIndex = in.readInt();
            if (in.dataPosition() - start >= size) return;
            cpuLoadIndex = in.readInt();
            if (in.dataPosition() - start >= size) return;
            gpuPerfIndex = in.readInt();
            if (in.dataPosition() - start >= size) return;
            gpuLoadIndex = in.readInt();
            if (in.dataPosition() - start >= size) return;
            platformSupport = in.readInt();
            if (in.dataPosition() - start >= size) return;
            cpuFrameTime = in.readInt();
            if (in.dataPosition() - start >= size) return;
            gpuFrameTime = in.readInt();
            if (in.dataPosition() - start >= size) return;
            frameId = in.readInt();
            if (in.dataPosition() - start >= size) return;
            curTemperature = in.readInt();
        } finally {
            // This runs on every exit from the try, including the early returns. The guard keeps
            // start + size from wrapping past Integer.MAX_VALUE before the seek.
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
        // Placeholder for the total length, overwritten once all the fields are written.
        dest.writeInt(0);

        dest.writeInt(cpuStatus);
        dest.writeInt(gpuStatus);
        dest.writeInt(targetFps);
        dest.writeInt(cpuPerfIndex);
        dest.writeInt(cpuLoadIndex);
        dest.writeInt(gpuPerfIndex);
        dest.writeInt(gpuLoadIndex);
        dest.writeInt(platformSupport);
        dest.writeInt(cpuFrameTime);
        dest.writeInt(gpuFrameTime);
        dest.writeInt(frameId);
        dest.writeInt(curTemperature);

        int now = dest.dataPosition();
        dest.setDataPosition(start);
        // The length includes this header: 4 + 12 * 4 = 52 bytes for a full record.
        dest.writeInt(now - start);
        dest.setDataPosition(now);
    }

    public int cpuStatus;
    public int gpuStatus;
    public int targetFps;
    public int cpuPerfIndex;
    public int cpuLoadIndex;
    public int gpuPerfIndex;
    public int gpuLoadIndex;
    public int platformSupport;
    public int cpuFrameTime;
    public int gpuFrameTime;
    public int frameId;
    public int curTemperature;
}
