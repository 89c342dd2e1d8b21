package com.xt.ocr.vision;

import java.util.Arrays;

/**
 * One recognised image: a box of 8 ints (the four corners x,y clockwise from the top left) and a
 * text per line, plus the two texts the parsers read, built by initialized().
 */
public final class OCRResult {
    public int[][] mBoxes;
    public String[] mText;

    /**
     * Every line followed by "###", the field end the parsers' patterns look for.
     */
    public String mResult;

    /**
     * The lines joined with nothing between them, ending in "##end##", so that a field is cut
     * between two labels and the last one up to the end marker.
     */
    public String mIdResult;

    /**
     * Call this after mText is set. For {"A","B"} it gives mResult "A###B###" and mIdResult
     * "AB##end##". A null mText gives "" and "##end##".
     */
    public void initialized() {
        StringBuilder result = new StringBuilder();
        StringBuilder idResult = new StringBuilder();
        if (mText != null) {
            for (String line : mText) {
                result.append(line).append("###");
                idResult.append(line);
            }
        }
        mResult = result.toString();
        mIdResult = idResult.append("##end##").toString();
    }

    @Override
    public String toString() {
        return "OCRResult" + Arrays.toString(mText);
    }
}
