/*
 * Turns haptic pattern descriptions, given as strings or files and parsed by HeUtils, into byte
 * packets that start with a two-byte header, and renders such bytes as readable text. Version 1
 * input becomes a single packet from encodeHeRoot10. Version 2 input is first flattened and
 * re-split by reorganizePatternDuration into groups whose encoded body fits MAX_PATTERN_BYTES.
 * Each group is then encoded by encodePatternList and keyed by its start time. Multi-byte numbers
 * are written big-endian by intToBytes and read back by readUnsigned, and every method is static.
 */
package com.ralverix.haptic.joystick;

import android.util.Log;

import com.ralverix.haptic.duration.common.PatternItem;
import com.ralverix.haptic.duration.multi.MultiPatternDuration;
import com.ralverix.haptic.duration.multi.PatternListItem;
import com.ralverix.haptic.duration.single.PatternDuration;
import com.ralverix.haptic.base.HeUtils;
import com.ralverix.haptic.player.PatternValidator;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

public class JoystickDataCodec {

    public static final String TAG = "JoystickData";

    /**
     * Two-byte prefix placed in front of every version 1 packet built by encodeHeRoot10.
     */
    public static byte[] HEAD_V1 = new byte[] {(byte)0xE1, (byte)0xE1};
    /**
     * Two-byte prefix placed in front of every version 2 packet built by encodePatternList.
     */
    public static byte[] HEAD_V2 = new byte[] {(byte)0xE2, (byte)0xE2};

    /**
     * Type byte that opens each encoded event and lets describeBytes pick which field layout to
     * read.
     */
    public static final byte TYPE_TRANSIENT                 = 0x10;
    public static final byte TYPE_CONTINUOUS                = 0x11;

    public static final int HE_VERSION_1 = 1;

    /**
     * Bytes per event in the version 1 layout. A transient event is the type, a 2-byte time,
     * frequency and intensity. A continuous event adds a 2-byte duration and a fixed four-point
     * curve, so it takes 1+2+2+1+2+1+1+2+1+1+1 = 15 bytes.
     */
    public static final int TRANSIENT_BODY_SIZE         = 5; //1 byte for type + 4 bytes for event
    public static final int CONTINUOUS_BODY_SIZE        = 15;

    /**
     * Size of the scratch buffer each packet body is built in, count byte included. Sixteen
     * continuous version 1 events need 1 + 16*15 = 241 bytes, which is exactly this size.
     */
    public static final int MAX_PATTERN_BYTES           = 241;

    /**
     * Allowed curve point count for a version 2 continuous event; encodePatternList drops any
     * event outside 4..16.
     */
    public static final int MIN_CURVE_POINTS            = 4;
    public static final int MAX_CURVE_POINTS            = 16;

    public static final int MIN_CURVE_INTENSITY         = -50;
    public static final int TRANSIENT_CHUNK_SIZE        = 6;
    /**
     * Size of a version 2 transient event: the 5 version 1 bytes plus a wave type byte.
     */
    public static final int TRANSIENT_EVENT_SIZE        = 6;

    /**
     * Clamps a frequency sum to -50..150 and shifts it down by 50 into -100..100, which fits a
     * signed byte. For example, 60 gives 10, 200 gives 100 and -80 gives -100.
     */
    private static byte encodeCurveValue(int value){
        int tmpVal = value;
        if (tmpVal > 150) {
            tmpVal = 150;
        }else if (tmpVal < -50){
            tmpVal = -50;
        }
        return (byte) (tmpVal - 50);
    }

    /**
     * Reads length bytes from start as an unsigned big-endian number, the inverse of intToBytes.
     * Bytes {0x01, 0x2C} give 1*256 + 44 = 300.
     */
    private static int readUnsigned(final byte[] array, final int start, final int length) {
        int result = 0;
        int tmp = length;
        for (int idx = start; idx < start + length; ++idx) {
            result += (array[idx] & 0x00FF) << (8 * --tmp);
        }
        return result;
    }

    /**
     * Flattens all groups of a version 2 pattern into one list of events with absolute times. It
     * then cuts that list into new groups whose estimated encoded size stays below
     * MAX_PATTERN_BYTES, and rebases each group to its first event's time. Returns null when
     * PatternValidator rejects the input.
     */
    private static MultiPatternDuration reorganizePatternDuration(final MultiPatternDuration multiPattern) {

        MultiPatternDuration multiPatternDurationNew =  new MultiPatternDuration();


        if (!PatternValidator.isValid(multiPattern))
            return null;


        ArrayList<PatternItem> pdItemList = new ArrayList<>();

        for (PatternListItem patternList : multiPattern.patternList) {
            for (PatternItem patternItem : patternList.pattern) {
                if (null == patternItem.event || null == patternItem.event.parameters){
                    Log.w(TAG, "null == patternItem.Event or null == patternItem.Event.Parameters");
                    continue;
                }

                // Only the wrapper is new; the event object is reused, so the input's relativeTime
                // values are overwritten with absolute times.
                PatternItem current = new PatternItem();
                current.event = patternItem.event;
                current.event.relativeTime = patternList.absoluteTime + patternItem.event.relativeTime;
                pdItemList.add(current);
            }
        }
        multiPatternDurationNew.metadata = multiPattern.metadata;
        multiPatternDurationNew.patternList = new ArrayList<>();

        int startEventIdx = 0;
        int accuByteSize = 0;
        int itemToDurationBytes = 0;
        for (int idx = 0; idx < pdItemList.size(); ++idx) {
            PatternItem patternItem = pdItemList.get(idx);
            itemToDurationBytes = 0;
            if ("transient".equals(patternItem.event.type)) {
                itemToDurationBytes = TRANSIENT_EVENT_SIZE;
                accuByteSize += itemToDurationBytes; //event
            } else if("continuous".equals(patternItem.event.type)) {
                // Matches encodePatternList: 7 header bytes (type, time, duration, wave type,
                // point count) plus 4 bytes per point, so 4 points cost 23 and 16 cost 71. Events
                // of unknown type add nothing.
                itemToDurationBytes = patternItem.event.parameters.curve.size() * 4 + 4 + 3;
                accuByteSize += itemToDurationBytes; //event
            }

            // With the count byte, a body holds 240 event bytes. Forty transients total 240 and
            // stay together; the 41st makes 246, so it starts a new group seeded with its own 6
            // bytes.
            if (accuByteSize >= MAX_PATTERN_BYTES) {
                //the current item no longer fits: close the list before it
                PatternListItem patternList = new PatternListItem();
                patternList.absoluteTime = pdItemList.get(startEventIdx).event.relativeTime; //the first item's absolute time
                patternList.pattern = new ArrayList<>();
                for (int k = startEventIdx; k < idx; ++k) {
                    // Turns the absolute time into an offset from the group start. Events at 1000
                    // and 1250 in a group starting at 1000 become 0 and 250.
                    pdItemList.get(k).event.relativeTime -= patternList.absoluteTime;
                    patternList.pattern.add(pdItemList.get(k));
                }
                multiPatternDurationNew.patternList.add(patternList);
                startEventIdx = idx;
                accuByteSize = itemToDurationBytes;
            }
        }

        //the remaining items, the last one included, form the final list
        if (startEventIdx < pdItemList.size()) {
            PatternListItem patternList = new PatternListItem();
            patternList.absoluteTime = pdItemList.get(startEventIdx).event.relativeTime;
            patternList.pattern = new ArrayList<>();
            for (int k = startEventIdx; k < pdItemList.size(); ++k) {
                pdItemList.get(k).event.relativeTime -= patternList.absoluteTime;
                patternList.pattern.add(pdItemList.get(k));
            }
            multiPatternDurationNew.patternList.add(patternList);
        }

        // Debug-only dump of the regrouped pattern as JSON to a fixed path on external storage.
        if (HeUtils.debug) {
            String reorgFilename = "/sdcard/aac/reorgHeRoo20Obj.HE";
            String jsonStr = HeUtils.toJson(multiPatternDurationNew);
            HeUtils.writeFile(reorgFilename, jsonStr);
        }

        return multiPatternDurationNew;
    }

    /**
     * Renders a version 1 event body as text for logging. Byte 0 is taken as the event count, and
     * each event is read at headOffset, with its type byte choosing the transient or continuous
     * field layout. Single-byte fields print as signed Java bytes. Returns an empty string for
     * null or empty input.
     */
    public static String describeBytes(final byte[] heRoot10) {
        int eventCount = 0;
        StringBuilder sb = new StringBuilder();

        if (null == heRoot10 || heRoot10.length == 0) {
            return "";
        }

        eventCount = heRoot10[0];
        sb.append("\n He10Bytes length:" + heRoot10.length + ",event count:" + eventCount);

        int idx = 0;
        int headOffset = 1;
        while (idx < eventCount) {
            byte type = heRoot10[headOffset];
            ++idx;
            sb.append("\n " + idx  + ":\t Type:" + type);
            if (JoystickDataCodec.TYPE_TRANSIENT == type) {
                sb.append(
                        "\t RelativeTime:"  + readUnsigned(heRoot10, headOffset + 1, 2)
                                + "\t Frequency:"         + heRoot10[headOffset + 3]
                                + "\t Intensity:"         + heRoot10[headOffset + 4]
                );
                headOffset += JoystickDataCodec.TRANSIENT_BODY_SIZE;

            } else if (JoystickDataCodec.TYPE_CONTINUOUS == type) {
                sb.append(
                        "\t RelativeTime:" + readUnsigned(heRoot10, headOffset + 1, 2)
                                + "\t Duration:"        + readUnsigned(heRoot10, headOffset + 3, 2)
                                + "\t Frequency0:"       + heRoot10[headOffset + 5]
                                + "\t Time1:"            + readUnsigned(heRoot10, headOffset + 6, 2)
                                + "\t Frequency1:"       + heRoot10[headOffset + 8]
                                + "\t Intensity1:"       + heRoot10[headOffset + 9]
                                + "\t Time2:"            + readUnsigned(heRoot10, headOffset + 10, 2)
                                + "\t Frequency2:"       + heRoot10[headOffset + 12]
                                + "\t Intensity2:"       + heRoot10[headOffset + 13]
                                + "\t Frequency3:"       + heRoot10[headOffset + 14]
                );
                headOffset += JoystickDataCodec.CONTINUOUS_BODY_SIZE;
            }
        }
        return sb.toString();
    }

    /**
     * Converts a pattern string into packets keyed by start time, with the LinkedHashMap keeping
     * the group order. Version 1 yields one entry at key 0, and version 2 yields one entry per
     * regrouped list. Returns null for an unknown version, a version 1 string that fails to
     * encode, or a version 2 pattern with no groups.
     */
    public static LinkedHashMap<Long, byte[]> parseDataPackages(final String haString) {

        int heVersion = HeUtils.getHeVersion(haString);
        LinkedHashMap<Long, byte[]> infos = null;
        switch (heVersion) {
            case HE_VERSION_1:
                if (null != parseHe10String(haString)) {
                    infos = new LinkedHashMap<>();
                    // parseHe10String is evaluated again here, so the string is parsed and encoded
                    // twice.
                    infos.put(new Long(0), parseHe10String(haString));
                }
                break;

            case 2:
                MultiPatternDuration multiPatternDuration = reorganizePatternDuration(HeUtils.parseHe20(haString));
                if (null == multiPatternDuration || null == multiPatternDuration.patternList || multiPatternDuration.patternList.size() <= 0) {
                    return null;
                }

                infos = new LinkedHashMap<>();
                for (PatternListItem pl : multiPatternDuration.patternList) {
                    // The value is null for any group that encodePatternList rejects, such as an
                    // empty one.
                    infos.put(new Long(pl.absoluteTime), encodePatternList(pl));
                }
                break;

            default:
                Log.w(TAG, "getDataPackagesFromHEString invalid HE version");
                break;
        }
        return infos;
    }

    /**
     * Writes the low size bytes of integer in big-endian order, so 300 with size 2 gives {0x01,
     * 0x2C}. Higher bits are dropped: 70000 becomes 70000 - 65536 = 4464.
     */
    private static byte[] intToBytes(int integer, int size) {
        byte[] bytes = new byte[size];
        for (int idx = 0; idx < size; ++idx) {
            bytes[size - idx - 1] = (byte)(((integer >> (idx * 8)) & 0x000000FF) & 0xFF);
        }
        return bytes;
    }

    /**
     * Encodes a version 1 pattern of 1 to 16 events as HEAD_V1, a count byte, then 5-byte
     * transient or 15-byte continuous events. Any other input returns null.
     */
    private static byte[] encodeHeRoot10(final PatternDuration heRoot10) {

        if (null != heRoot10 && null != heRoot10.pattern && heRoot10.pattern.size() >= 1 && heRoot10.pattern.size() <= 16
        ) {
            byte[] body = new byte[MAX_PATTERN_BYTES];
            int curr_offset = 0;
            body[0] = (byte)(heRoot10.pattern.size() & 0x000000FF);
            curr_offset += 1;

            for (PatternItem patternItem: heRoot10.pattern) {
                if (null == patternItem.event || null == patternItem.event.parameters) {
                    Log.w(TAG, "null == patternItem.Event or null == patternItem.Event.Parameters");
                    // The count byte is set up front from the list size and lowered for each
                    // skipped event, so it matches the events actually written.
                    --body[0];
                    continue;
                }
                if ("transient".equals(patternItem.event.type)) {
                    body[curr_offset] = TYPE_TRANSIENT; ++curr_offset;
                    System.arraycopy(intToBytes(patternItem.event.relativeTime, 2), 0, body, curr_offset, 2); curr_offset += 2;
                    body[curr_offset] = (byte)(patternItem.event.parameters.frequency & 0x000000FF); ++curr_offset;
                    body[curr_offset] = (byte)(patternItem.event.parameters.intensity & 0x000000FF); ++curr_offset;
                } else if("continuous".equals(patternItem.event.type)) {
                    body[curr_offset] = TYPE_CONTINUOUS; ++curr_offset;
                    System.arraycopy(intToBytes(patternItem.event.relativeTime, 2), 0, body, curr_offset, 2); curr_offset += 2;
                    System.arraycopy(intToBytes(patternItem.event.duration, 2), 0, body, curr_offset, 2); curr_offset += 2;
                    // Only the frequency of points 0 and 3 and the time of points 1 and 2 are
                    // written. Each frequency is the event frequency plus the point's offset, so
                    // 50 + 10 = 60 encodes as 10.
                    if (null != patternItem.event.parameters.curve && 4 == patternItem.event.parameters.curve.size()) {
                        body[curr_offset] = encodeCurveValue(patternItem.event.parameters.frequency + patternItem.event.parameters.curve.get(0).frequency); ++curr_offset;
                        System.arraycopy(intToBytes(patternItem.event.parameters.curve.get(1).time, 2), 0, body, curr_offset, 2); curr_offset += 2;
                        body[curr_offset] = encodeCurveValue(patternItem.event.parameters.frequency + patternItem.event.parameters.curve.get(1).frequency); ++curr_offset;
                        // Point intensity times event intensity, truncated to int, keeps its low 8
                        // bits; for example, 0.5 * 80 gives 40.
                        body[curr_offset] = (byte)((int)(patternItem.event.parameters.curve.get(1).intensity * patternItem.event.parameters.intensity) & 0x000000FF); ++curr_offset;
                        System.arraycopy(intToBytes(patternItem.event.parameters.curve.get(2).time, 2), 0, body, curr_offset, 2); curr_offset += 2;
                        body[curr_offset] = encodeCurveValue(patternItem.event.parameters.frequency + patternItem.event.parameters.curve.get(2).frequency); ++curr_offset;
                        body[curr_offset] = (byte)((int)(patternItem.event.parameters.curve.get(2).intensity * patternItem.event.parameters.intensity) & 0x000000FF); ++curr_offset;
                        body[curr_offset] = encodeCurveValue(patternItem.event.parameters.frequency + patternItem.event.parameters.curve.get(3).frequency); ++curr_offset;
                    }else{
                        //drop the bytes already written for this event
                        curr_offset -= 5;
                        // The 5 bytes rolled back are the type, time and duration just written, so
                        // the next event overwrites them.
                        --body[0];
                        Log.w(TAG, "null == patternItem.Event.Parameters.Curve or POINT_COUNT != patternItem.Event.Parameters.Curve.size()");
                    }

                }else {
                    Log.w(TAG, "unknown event type.");
                    --body[0];
                }
            }
            // Only the used part of the 241-byte buffer is copied behind the header.
            byte[] data = new byte[curr_offset + 2]; //2 bytes for header
            System.arraycopy(HEAD_V1, 0, data, 0, 2);
            System.arraycopy(body, 0, data, HEAD_V1.length, curr_offset);

            return data;
        }else{
            Log.w(TAG, "invalid heRoot10");
            return null;
        }
    }

    /**
     * Returns null when the string is not version 1; otherwise returns the result of
     * encodeHeRoot10, which is also null for an invalid pattern.
     */
    public static byte[] parseHe10String(final String string) {
        if (HE_VERSION_1 != HeUtils.getHeVersion(string)){
            Log.w(TAG, "convertHe10StringTobytes()   1 != heVersion");
            return null;
        } else {
            PatternDuration pv1 = HeUtils.parseHe10(string);
            return encodeHeRoot10(pv1);
        }

    }

    /**
     * Encodes one version 2 group as HEAD_V2, a count byte, then its events. Transients take 6
     * bytes ending in a wave type; continuous events take 7 bytes plus 4 per curve point (time,
     * frequency, intensity). Needs a non-negative absolute time and a non-empty list, or returns
     * null.
     */
    private static byte[] encodePatternList(PatternListItem patternListItem) {
        if (null == patternListItem || patternListItem.absoluteTime < 0 || 0 ==  patternListItem.pattern.size()) {
            Log.e(TAG, "null == patternListItem || patternListItem.AbsoluteTime < 0 || 0 == patternListItem.Pattern.size()");
            return null;
        }

        byte[] body = new byte[MAX_PATTERN_BYTES];
        int curr_offset = 0;
        body[0] = (byte)(patternListItem.pattern.size() & 0x000000FF); ++curr_offset;

        for (PatternItem patternItem: patternListItem.pattern) {
            if (null == patternItem.event || null == patternItem.event.parameters) {
                Log.w(TAG, "null == patternItem.Event or null == patternItem.Event.Parameters");
                --body[0];
                continue;
            }
            if ("transient".equals(patternItem.event.type)) {
                body[curr_offset] = TYPE_TRANSIENT; ++curr_offset;
                System.arraycopy(intToBytes(patternItem.event.relativeTime, 2), 0, body, curr_offset, 2); curr_offset += 2;  //Time
                body[curr_offset] = (byte)(patternItem.event.parameters.frequency & 0x000000FF); ++curr_offset;   //Freq
                body[curr_offset] = (byte)(patternItem.event.parameters.intensity & 0x000000FF); ++curr_offset;   //Intensity
                body[curr_offset] = (byte)(patternItem.event.waveType & 0x000000FF); ++curr_offset;   //Wavetype
            } else if("continuous".equals(patternItem.event.type)) {
                body[curr_offset] = TYPE_CONTINUOUS; ++curr_offset;
                System.arraycopy(intToBytes(patternItem.event.relativeTime, 2), 0, body, curr_offset, 2); curr_offset += 2; //Time
                System.arraycopy(intToBytes(patternItem.event.duration, 2), 0, body, curr_offset, 2); curr_offset += 2; //Duration
                // Unlike version 1, all 4..16 points are written with their times, after the wave
                // type and point count.
                if (null != patternItem.event.parameters.curve && patternItem.event.parameters.curve.size() >= MIN_CURVE_POINTS && patternItem.event.parameters.curve.size() <= MAX_CURVE_POINTS) {
                    body[curr_offset] = (byte)(patternItem.event.waveType & 0x000000FF); ++curr_offset;
                    body[curr_offset] = (byte)(patternItem.event.parameters.curve.size() & 0x000000FF); ++curr_offset;
                    for (int i = 0; i < patternItem.event.parameters.curve.size(); i ++) {
                        System.arraycopy(intToBytes(patternItem.event.parameters.curve.get(i).time, 2), 0, body, curr_offset, 2); curr_offset += 2;
                        body[curr_offset] = encodeCurveValue(patternItem.event.parameters.frequency + patternItem.event.parameters.curve.get(i).frequency); ++curr_offset;
                        body[curr_offset] = (byte)((int)(patternItem.event.parameters.curve.get(i).intensity * patternItem.event.parameters.intensity) & 0x000000FF); ++curr_offset;
                    }
                }else{
                    //drop the bytes already written for this event
                    curr_offset -= 5;
                    // Same rollback as in encodeHeRoot10: the 5 bytes of type, time and duration
                    // are discarded.
                    --body[0];
                    Log.w(TAG, "null == patternItem.Event.Parameters.Curve || patternItem.Event.Parameters.Curve.size() < 4 || patternItem.Event.Parameters.Curve.size() > 16 ");
                }

            }else {
                Log.w(TAG, "unknown event type.");
                --body[0];
            }
        }

        byte[] data = new byte[curr_offset + HEAD_V2.length]; //2 bytes for header
        System.arraycopy(HEAD_V2, 0, data, 0, HEAD_V2.length);
        System.arraycopy(body, 0, data, HEAD_V2.length, curr_offset);
        return data;
    }

    /**
     * Reads the whole file as a string and encodes it as version 1, returning null if it is not
     * version 1 or does not encode.
     */
    public static byte[] loadHe10File(final File file) {
        // read whole file
        final String string = HeUtils.readFile(file);

        // detect content format
        return parseHe10String(string);
    }

}
