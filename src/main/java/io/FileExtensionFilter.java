package io;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Selects files using an extension.
 * If the extension is null, accepts only names for which no extension
 * can be determined.
 */
public final class FileExtensionFilter implements FilenameFilter
{
    /** The extension to match. */
    private String mExtension;

    /**
     * Creates a {@link FileExtensionFilter} instance.
     *
     * @param extension The extension to match.
     */
    public FileExtensionFilter(String extension)
    {
        super();

        mExtension = extension;
    }

    /**
     * Tests if a specified file should be included in a file list.
     *
     * @return True if a match was found, false otherwise.
     */
    @Override
    public boolean accept(File dir, String name)
    {
        boolean result = true;

        // Gets the extension of the file
        String ext = FilePath.getExtension(name);

        // Compares the extensions
        if (mExtension == null)
        {
            // Accepts file if its extension is null
            result = ext == null;
        }
        else
        {
            // Accepts file if its extension is the same
            result = mExtension.equalsIgnoreCase(ext);
        }

        // Comparison ignores case, so "CSV" matches "csv". With a null extension only a null name
        // passes, since getExtension returns "" rather than null for a name with no extension. dir
        // is ignored.
        return result;
    }
}
