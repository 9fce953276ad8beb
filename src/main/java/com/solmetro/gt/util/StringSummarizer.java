package com.solmetro.gt.util;

import java.util.Locale;

public final class StringSummarizer {
    /**
     * <ul>
     *     <li>if given string is null, it returns an empty string.</li>
     *     <li>if given string's length is 2 characters or lower, it returns it back.</li>
     *     <li>if it's longer than 2 character, it returns given string's first 2 character
     * and total count of character as two parts separated by a semicolon.<br/>
     *     <i>Note:</i>This summarizing only works correctly with ASCII characters.
     *     </li>
     * </ul>
     *
     * <br/>
     *
     * <code>
     *     summarize(null) -> ""<br/>
     *     summarize("") -> ""<br/>
     *     summarize("a") -> "a"<br/>
     *     summarize("ab") -> "ab"<br/>
     *     summarize("abc") -> "ab;3"<br/>
     *     summarize("abcdefghijkl") -> "ab;12".
     * </code>
     *
     * @param input string to summarize.
     * @return simplified representation of given string.
     */
    public static String summarize(String input) {
        if (input == null) {
            return "";
        }

        // Counts code points, so a surrogate pair counts once.
        int inputLength = input.codePointCount(0, input.length());

        // The length test uses UTF-16 units, but the cut is made after two code points, so a pair
        // is never split. For example, "a" plus one emoji gives "a" plus the emoji followed by
        // ";2". Locale.US keeps the digits ASCII.
        if (input.length() > 2) {
            int idx = input.offsetByCodePoints(0, 2);
            input = String.format(Locale.US, "%s;%d", input.substring(0, idx), inputLength);
        }

        return input;
    }
}
