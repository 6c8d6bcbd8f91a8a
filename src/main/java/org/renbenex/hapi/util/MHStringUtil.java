/*
 * Maps every non-letter, digits and spaces included, to an underscore: "sleep-quality" becomes
 * "sleep_quality", and "a1 b" becomes "a__b".
 */
package org.renbenex.hapi.util;

public class MHStringUtil {

    /**
     * Every character that is not a letter becomes "_", so "blood-pressure" gives
     * "blood_pressure". MHResourceUtil uses this to turn ids into resource names.
     */
    public static String replaceNonAlphabetic(String input) {
        return input.replaceAll("[^a-zA-Z]", "_");
    }
}
