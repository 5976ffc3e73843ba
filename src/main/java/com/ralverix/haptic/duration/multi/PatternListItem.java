package com.ralverix.haptic.duration.multi;

import com.ralverix.haptic.duration.common.PatternItem;

import java.util.ArrayList;

/**
 * One list of a version 2 pattern: its start on the common timeline and its entries.
 */
public class PatternListItem {
    public int absoluteTime;
    public ArrayList<PatternItem> pattern;
}
