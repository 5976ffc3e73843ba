/*
 * Turns the probe's JSON text into a MediaBean. parseMediaFormat walks the "streams" array and
 * keeps the first stream of each codec_type, filling the beans' package-private fields directly.
 * It uses profileIdc and rate to turn the profile name and the fraction strings into numbers. A
 * parsing failure gives null instead of an exception.
 */
package com.netease.cc.videoedit.ffmpeg.handler;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the probe's JSON output.
 */
public class JsonParseTool {

    /**
     * The media's first video and audio streams, or null for output that is not a probe result
     * or holds no stream.
     */
    public static MediaBean parseMediaFormat(String json) {
        if (json == null) return null;
        try {
            JSONArray streams = new JSONObject(json).getJSONArray("streams");
            MediaBean bean = new MediaBean();
            for (int i = 0; i < streams.length(); i++) {
                JSONObject s = streams.getJSONObject(i);
                String type = s.optString("codec_type");
                // The null check keeps only the first video stream. A later video stream falls
                // through to the audio test, and since it is not audio it is skipped.
                if ("video".equals(type) && bean.getVideoBean() == null) {
                    MediaBean.VideoBean v = new MediaBean.VideoBean();
                    v.videoCodec = s.optString("codec_name");
                    // A profile name outside the switch becomes "0". So does a missing "profile"
                    // key, since optString then gives an empty string.
                    v.profile = String.valueOf(profileIdc(s.optString("profile")));
                    v.level = s.optInt("level");
                    // For example, "30000/1001" gives about 29.97. A missing key gives an empty
                    // string, which Double.parseDouble rejects, so the rate is 0.
                    v.frameRate = rate(s.optString("r_frame_rate"));
                    v.avgFrameRate = rate(s.optString("avg_frame_rate"));
                    v.width = s.optInt("width");
                    v.height = s.optInt("height");
                    bean.setVideoBean(v);
                } else if ("audio".equals(type) && bean.getAudioBean() == null) {
                    MediaBean.AudioBean a = new MediaBean.AudioBean();
                    a.audioCodec = s.optString("codec_name");
                    a.sampleRate = s.optInt("sample_rate");
                    a.channels = s.optInt("channels");
                    // The fallback is the text "null", not a Java null, so a stream without a
                    // layout still yields a non-null string.
                    a.channelLayout = s.optString("channel_layout", "null");
                    bean.setAudioBean(a);
                }
            }
            // A "streams" array with no video or audio entry, including an empty array, is
            // reported the same way as unreadable input.
            return bean.getVideoBean() == null && bean.getAudioBean() == null ? null : bean;
        } catch (Exception e) {
            // Malformed JSON, a missing "streams" key or a non-object element in the array all end
            // here.
            return null;
        }
    }

    /** H.264 profile_idc of a profile name; 0 for a name that is not an H.264 profile. */
    static int profileIdc(String name) {
        switch (name) {
            case "Constrained Baseline": return 578;
            case "Baseline": return 66;
            case "Main": return 77;
            case "Extended": return 88;
            case "High": return 100;
            case "High 10": return 110;
            case "High 4:2:2": return 122;
            case "High 4:4:4 Predictive": return 244;
            default: return 0;
        }
    }

    /** A rate such as "30000/1001" as a number; 0 when it cannot be read. */
    static double rate(String fraction) {
        try {
            String[] parts = fraction.split("/");
            // With no "/" the whole string is the numerator, so "25" gives 25.0. A zero
            // denominator such as "0/0" returns 0 instead of NaN or infinity.
            double den = parts.length > 1 ? Double.parseDouble(parts[1]) : 1;
            return den == 0 ? 0 : Double.parseDouble(parts[0]) / den;
        } catch (Exception e) {
            return 0;
        }
    }
}
