/*
 * Formats a byte size and a download count as "size / count", both cut to whole numbers.
 */
package com.lorretra.launcher.utils;

public class SizeCountFormatter {

    public static String formatSizeAndCount(String size, String downloadTimes) {
        String result = "";
        // If either value is null, the result is an empty string. A non-numeric string makes
        // parseDouble throw.
        if (size != null && downloadTimes != null) {
            String countResult = "<1万";
            // For example, "5242880" bytes gives 5M.
            double sizeDouble = Double.parseDouble(size) / 1024 / 1024;
            String sizeResult = String.valueOf((int) sizeDouble) + "M";
            double count = Double.parseDouble(downloadTimes);
            // Counts are divided by 10,000 for 万 and again for 亿. For example, 25,000 gives 2万,
            // 250,000,000 gives 2亿, and 9,999 stays <1万.
            if (count >= 10000) {
                count = count / 10000;
                countResult = String.valueOf((int) count) + "万";
                if (count >= 10000) {
                    count = count / 10000;
                    countResult = String.valueOf((int) count) + "亿";
                }
            }
            result = sizeResult + " / " + countResult;
        }

        return result;
    }
}
