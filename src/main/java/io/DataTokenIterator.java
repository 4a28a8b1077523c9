package io;

import java.io.IOException;
import java.io.Reader;

/**
 * Iterates over the token in the {@link Reader}.
 */
public final class DataTokenIterator
{
    /** Token. */
    public String token;
    /** Reader used to read the input source. */
    private Reader mReader;
    /** Builder used to create the string. */
    private StringBuilder mBuilder;

    /**
     * Creates a {@link DataTokenIterator} instance.
     */
    public DataTokenIterator(Reader reader)
    {
        if (reader == null)
        {
            throw new IllegalArgumentException("Reader is null");
        }

        // token is empty until the first call to next.
        token = "";
        mReader = reader;
        // Initial capacity only; the builder grows for longer tokens and is reused between calls.
        mBuilder = new StringBuilder(300);
    }

    /**
     * Reads the next token.
     *
     * @return Type of the next token or -1 if there are
     *         no more tokens in the input source.
     */
    public int next() throws IOException
    {
        // Pending carriage return, -1 if none
        int type = -1;
        // Return codes: 0 means a tab ended a token, -2 means a line feed ended a line, -1 means
        // end of input.
        int c = -2;

        // Reads the input source
        while ((c = mReader.read()) != -1)
        {
            switch (c)
            {
                case 13:
                    // A CR is held back so that CR LF ends a line exactly like a bare LF.
                    type = c;

                    break;
                case 9:
                    // End of token
                    if (type != -1)
                    {
                        // A held CR directly before a tab stays part of the token.
                        mBuilder.append((char)type);
                    }

                    // Sets the token
                    token = mBuilder.toString();

                    // Resets the string builder
                    mBuilder.setLength(0);

                    // Returns the type of the end of token
                    return 0;

                case 10:
                    // End of line
                    token = mBuilder.toString();

                    // Resets the string builder
                    mBuilder.setLength(0);

                    // Returns the type of the end of line
                    return -2;

                default:
                    // Appends the character
                    if (type != -1)
                    {
                        // A held CR followed by an ordinary character is kept in the text.
                        mBuilder.append((char)type);
                    }

                    mBuilder.append((char)c);
                    type = -1;
                    break;
            }
        }

        if (mBuilder.length() > 0)
        {
            // Last line without a line feed
            token = mBuilder.toString();

            // Resets the string builder
            mBuilder.setLength(0);

            return -2;
        }

        return -1;
    }
}
