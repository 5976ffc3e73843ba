/*
 * Carries a mix of ints, strings, byte arrays and a binder through a Parcel as a record with a
 * length prefix. Strings and arrays have a variable encoded length, so writeToParcel only knows
 * the record length after writing the fields. It reserves an int, writes the fields, then returns
 * to fill it in. readFromParcel reads in the same order, stops when the recorded length runs out,
 * and then seeks past it. Fields it does not reach keep null or 0, so new fields go at the end of
 * both methods.
 */
package com.mediatek.magt;

import android.os.IBinder;
import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.Parcelable;

public class SystemInit implements Parcelable {

    public static final Parcelable.Creator<SystemInit> CREATOR
        = new Parcelable.Creator<SystemInit>() {
        public SystemInit createFromParcel(Parcel in) {
            SystemInit r = new SystemInit();
            r.readFromParcel(in);
            return r;
        }

        public SystemInit[] newArray(int size) {
            return new SystemInit[size];
        }
    };

    public final void readFromParcel(Parcel in) {
        int start = in.dataPosition();
        int size = in.readInt();
        if (size < 4) throw new BadParcelableException("Parcelable too small");
        try {
            pid = in.readInt();
            if (in.dataPosition() - start >= size) return;
            tid = in.readInt();
            if (in.dataPosition() - start >= size) return;
            // readString returns null when the writer passed a null string, so packageName and the
            // other strings may be null after reading.
            packageName = in.readString();
            if (in.dataPosition() - start >= size) return;
            clientVersion = in.readString();
            if (in.dataPosition() - start >= size) return;
            systemVersion = in.readString();
            if (in.dataPosition() - start >= size) return;
            render_tid = in.readInt();
            if (in.dataPosition() - start >= size) return;
            // createByteArray allocates a new array from the encoded length, and returns null for
            // an array that was written as null.
            signature = in.createByteArray();
            if (in.dataPosition() - start >= size) return;
            appLicense = in.createByteArray();
            if (in.dataPosition() - start >= size) return;
            clientDeathListener = in.readStrongBinder();
            if (in.dataPosition() - start >= size) return;
            featureReq = in.readInt();
            if (in.dataPosition() - start >= size) return;
            featureInst = in.readInt();
        } finally {
            // As in the other records, this guard keeps start + size within int range before
            // seeking to the record's end.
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
        dest.writeInt(0);

        dest.writeInt(pid);
        dest.writeInt(tid);
        dest.writeString(packageName);
        dest.writeString(clientVersion);
        dest.writeString(systemVersion);
        dest.writeInt(render_tid);
        dest.writeByteArray(signature);
        dest.writeByteArray(appLicense);
        dest.writeStrongBinder(clientDeathListener);
        dest.writeInt(featureReq);
        dest.writeInt(featureInst);

        int now = dest.dataPosition();
        dest.setDataPosition(start);
        // now - start covers the header and every variable-length field just written.
        dest.writeInt(now - start);
        dest.setDataPosition(now);
    }

    public int pid;
    public int tid;
    public String packageName;
    public String clientVersion;
    public String systemVersion;
    public int render_tid;
    public byte[] signature;
    public byte[] appLicense;
    public IBinder clientDeathListener;
    public int featureReq;
    public int featureInst;
}
