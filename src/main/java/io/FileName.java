package io;

import java.io.File;
import java.util.Comparator;

/**
 * File name helper.
 */
public final class FileName
{
    /**
     * Orders files by name ignoring case, e.g. "a.dat", "B.dat", "c.dat". Names that differ only
     * in case keep a fixed order by their case-sensitive comparison.
     */
    public static final Comparator<File> COMPARATOR = new Comparator<File>()
    {
        @Override
        public int compare(File lhs, File rhs)
        {
            int result = lhs.getName().compareToIgnoreCase(rhs.getName());

            return result != 0 ? result : lhs.getName().compareTo(rhs.getName());
        }
    };

    /**
     * Makes a value usable as a file name: each character that file names on FAT storage cannot
     * hold, control characters and \ / : * ? " < > |, becomes '_'. For example "A/B:1" gives
     * "A_B_1"; other characters, Polish letters among them, are kept.
     */
    public static String encode(String value)
    {
        StringBuilder sb = new StringBuilder(value.length());

        for (int i = 0; i < value.length(); i++)
        {
            char c = value.charAt(i);

            sb.append(c < 0x20 || "\\/:*?\"<>|".indexOf(c) >= 0 ? '_' : c);
        }

        return sb.toString();
    }
}
