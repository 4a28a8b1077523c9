package helpers;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * XML utilities.
 */
public final class XmlUtils
{
    /**
     * Advances the parser to the beginning of the desired XML document.
     *
     * @param parser      The parser to advance.
     * @param expectedTag The expected tag to find.
     */
    public static void beginDocument(XmlPullParser parser, String expectedTag)
            throws XmlPullParserException, IOException
    {
        int type;

        // Skips the prolog, comments and whitespace until the first start tag or the end of input.
        do
        {
            type = parser.next();
        }
        while (type != XmlPullParser.END_DOCUMENT && type != XmlPullParser.START_TAG);

        if (type != XmlPullParser.START_TAG)
        {
            throw new XmlPullParserException("No start tag found");
        }

        String tag = parser.getName();

        // Only the root tag is checked, case-sensitively; on success the parser is left on that
        // start tag.
        if (!tag.equals(expectedTag))
        {
            throw new XmlPullParserException("Unexpected start tag: found " +
                    tag + ", expected " + expectedTag);
        }
    }
}
