/* Stand-in for the NgVoice SDK's settings (outside code, not had here). */
package com.netease.unisdk.ngvoice;

public class NgVoiceSettings {
    public String url;
    public String useragent;
    public String uid;
    public int maxDuration;
}
