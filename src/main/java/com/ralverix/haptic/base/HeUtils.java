/*
 * Converts HE haptic pattern text to and from the parsed model objects, and reads and writes such
 * text as UTF-8 files. getHeVersion peeks at Metadata.Version so a caller can choose between
 * parseHe10 and parseHe20. Both parsers hand each Pattern array to parseItems, which builds one
 * PatternItem per Event. toJson walks the same model back out through itemsToJson, so the key
 * names in the two directions must stay in step. Parse and serialize failures come back as null
 * rather than as exceptions.
 */
package com.ralverix.haptic.base;

import com.ralverix.haptic.duration.common.PatternItem;
import com.ralverix.haptic.duration.multi.MultiPatternDuration;
import com.ralverix.haptic.duration.multi.PatternListItem;
import com.ralverix.haptic.duration.multi.PatternListMetadata;
import com.ralverix.haptic.duration.single.PatternDuration;
import com.ralverix.haptic.duration.single.PatternMetadata;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * Reads and writes HE files: JSON with Metadata.Version, and Pattern[] of Event (version 1) or
 * PatternList[] of {AbsoluteTime, Pattern[]} (version 2).
 */
public class HeUtils {
    /** When set, the codec writes its intermediate patterns to files. */
    public static boolean debug = false;

    /** The HE version of text, or -1 when it cannot be read. */
    public static int getHeVersion(String text) {
        try {
            // Any failure lands in the catch, whether the JSON is malformed, Metadata is missing
            // or Version is not an integer, so -1 covers both unreadable text and a missing
            // version.
            return new JSONObject(text).getJSONObject("Metadata").getInt("Version");
        } catch (Exception e) {
            return -1;
        }
    }

    public static PatternDuration parseHe10(String text) {
        try {
            JSONObject root = new JSONObject(text);
            PatternDuration pd = new PatternDuration();
            pd.metadata = new PatternMetadata();
            // The version is stored as read and is not compared with 1. The caller picks this
            // parser, for example from getHeVersion.
            pd.metadata.version = root.getJSONObject("Metadata").getInt("Version");
            pd.pattern = parseItems(root.getJSONArray("Pattern"));
            return pd;
        } catch (JSONException e) {
            return null;
        }
    }

    public static MultiPatternDuration parseHe20(String text) {
        try {
            JSONObject root = new JSONObject(text);
            MultiPatternDuration mpd = new MultiPatternDuration();
            mpd.metadata = new PatternListMetadata();
            mpd.metadata.version = root.getJSONObject("Metadata").getInt("Version");
            mpd.patternList = new ArrayList<>();
            JSONArray lists = root.getJSONArray("PatternList");
            // Lists keep their JSON array order, and each list must carry AbsoluteTime and Pattern
            // or the whole parse fails.
            for (int i = 0; i < lists.length(); i++) {
                JSONObject l = lists.getJSONObject(i);
                PatternListItem item = new PatternListItem();
                item.absoluteTime = l.getInt("AbsoluteTime");
                item.pattern = parseItems(l.getJSONArray("Pattern"));
                mpd.patternList.add(item);
            }
            return mpd;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Type and RelativeTime are required on every Event, as are Intensity and Frequency when
     * Parameters is present. Duration and WaveType use optInt, so a missing value becomes 0. A
     * missing Parameters leaves parameters null, and a missing Curve leaves curve null, which is
     * not the same as an empty list.
     */
    private static ArrayList<PatternItem> parseItems(JSONArray array) throws JSONException {
        ArrayList<PatternItem> items = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject e = array.getJSONObject(i).getJSONObject("Event");
            PatternItem item = new PatternItem();
            item.event = new PatternItem.Event();
            item.event.type = e.getString("Type");
            item.event.relativeTime = e.getInt("RelativeTime");
            item.event.duration = e.optInt("Duration");
            item.event.waveType = e.optInt("WaveType");
            JSONObject p = e.optJSONObject("Parameters");
            if (p != null) {
                item.event.parameters = new PatternItem.Parameters();
                item.event.parameters.intensity = p.getInt("Intensity");
                item.event.parameters.frequency = p.getInt("Frequency");
                JSONArray curve = p.optJSONArray("Curve");
                if (curve != null) {
                    item.event.parameters.curve = new ArrayList<>();
                    for (int k = 0; k < curve.length(); k++) {
                        JSONObject c = curve.getJSONObject(k);
                        PatternItem.CurvePoint point = new PatternItem.CurvePoint();
                        point.time = c.getInt("Time");
                        // The curve intensity is read as a double and narrowed to float.
                        point.intensity = (float) c.getDouble("Intensity");
                        point.frequency = c.getInt("Frequency");
                        item.event.parameters.curve.add(point);
                    }
                }
            }
            items.add(item);
        }
        return items;
    }

    /** HE text of a parsed pattern (PatternDuration or MultiPatternDuration), or null. */
    public static String toJson(Object pattern) {
        // Any other type gives null, and so does a null pattern, because instanceof is false for
        // null.
        try {
            JSONObject root = new JSONObject();
            if (pattern instanceof PatternDuration) {
                PatternDuration pd = (PatternDuration) pattern;
                // pd.metadata and pd.pattern must be set. A null in either throws
                // NullPointerException, which the JSONException catch does not handle.
                root.put("Metadata", new JSONObject().put("Version", pd.metadata.version));
                root.put("Pattern", itemsToJson(pd.pattern));
            } else if (pattern instanceof MultiPatternDuration) {
                MultiPatternDuration mpd = (MultiPatternDuration) pattern;
                root.put("Metadata", new JSONObject().put("Version", mpd.metadata.version));
                JSONArray lists = new JSONArray();
                for (PatternListItem l : mpd.patternList) {
                    lists.put(new JSONObject().put("AbsoluteTime", l.absoluteTime).put("Pattern", itemsToJson(l.pattern)));
                }
                root.put("PatternList", lists);
            } else {
                return null;
            }
            return root.toString();
        } catch (JSONException e) {
            return null;
        }
    }

    private static JSONArray itemsToJson(ArrayList<PatternItem> items) throws JSONException {
        JSONArray array = new JSONArray();
        for (PatternItem item : items) {
            // Duration and WaveType are always written. An event that had neither in its source
            // parsed them as 0, so a round trip adds both keys with value 0.
            JSONObject e = new JSONObject().put("Type", item.event.type).put("RelativeTime", item.event.relativeTime)
                    .put("Duration", item.event.duration).put("WaveType", item.event.waveType);
            // A null parameters or curve writes no key at all, which mirrors parseItems, so their
            // absence survives a round trip.
            if (item.event.parameters != null) {
                JSONObject p = new JSONObject().put("Intensity", item.event.parameters.intensity)
                        .put("Frequency", item.event.parameters.frequency);
                if (item.event.parameters.curve != null) {
                    JSONArray curve = new JSONArray();
                    for (PatternItem.CurvePoint c : item.event.parameters.curve) {
                        // The float is widened to double for JSON, so 0.1f is written as
                        // 0.10000000149011612.
                        curve.put(new JSONObject().put("Time", c.time).put("Intensity", (double) c.intensity)
                                .put("Frequency", c.frequency));
                    }
                    p.put("Curve", curve);
                }
                e.put("Parameters", p);
            }
            array.put(new JSONObject().put("Event", e));
        }
        return array;
    }

    /** The file's text, or null when it cannot be read. */
    public static String readFile(File file) {
        try {
            // The whole file is read into memory and decoded as UTF-8. A missing or unreadable
            // file gives null.
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    public static void writeFile(String path, String text) {
        try {
            File file = new File(path);
            File parent = file.getParentFile();
            // getParentFile is null for a bare name such as "out.he", so there is then no folder
            // to create. The mkdirs result is not checked, and a failure shows up as an exception
            // from Files.write.
            if (parent != null) parent.mkdirs();
            // Files.write with no options creates the file or truncates an existing one.
            Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            // Errors are only printed, so the caller cannot tell whether the write succeeded.
            e.printStackTrace();
        }
    }
}
