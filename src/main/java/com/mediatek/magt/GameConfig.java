package com.mediatek.magt;

import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Game Mode configuration entry: a configuration id and its integer value.
 */
public class GameConfig implements Parcelable {

    /**
     * Configuration id.
     * @hide
     */
    public int configId;

    /**
     * Configuration value.
     * @hide
     */
    public int value;

    /**
     * Read data from parcelable.
     * @hide
     */
    public final void readFromParcel(Parcel in) {
        // make sure it reads all bytes in parcel
        int begin = in.dataPosition();
        // The length prefix counts the whole record including itself, so it is at least 4.
        int length = in.readInt();
        if (length < 4) throw new BadParcelableException("Parcelable too small");
        try {
            configId = in.readInt();
            // Each field is read only if the record still has bytes left. With 12 bytes, configId
            // ends at 8 < 12 so value is read; after value, 12 is not < 12.
            if (in.dataPosition() - begin >= length) return;
            value = in.readInt();
            if (in.dataPosition() - begin >= length) return;
        } finally {
            // Jumps to the recorded end whether fewer or more fields were read, so extra trailing
            // fields are skipped.
            if (begin > Integer.MAX_VALUE - length) throw new BadParcelableException("Overflow in the size of parcelable");
            in.setDataPosition(begin + length);
        }
    }

    /**
     * Write data to parcelable.
     * @hide
     */
    @Override
    public final void writeToParcel(Parcel out, int flags) {
        // leave room for the length
        int begin = out.dataPosition();
        out.writeInt(0);
        out.writeInt(configId);
        out.writeInt(value);
        int end = out.dataPosition();
        // Writes the record size over the placeholder; three ints give 12.
        out.setDataPosition(begin);
        out.writeInt(end - begin);
        out.setDataPosition(end);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<GameConfig> CREATOR =
            new Parcelable.Creator<GameConfig>() {
                @Override
                public GameConfig createFromParcel(Parcel in) {
                    GameConfig object = new GameConfig();
                    object.readFromParcel(in);
                    return object;
                }

                @Override
                public GameConfig[] newArray(int size) {
                    return new GameConfig[size];
                }
            };
}
