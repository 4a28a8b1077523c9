/*
 * Lists the formatting commands a printer can be sent, which PrinterModel maps to byte codes, and
 * pairs each with the command that undoes or starts it.
 */
package print;

public enum PrinterCommand
{
    INIT,
    DEINIT,
    SINGLE_LINE,
    DOUBLE_LINE,
    BOLD,
    END_BOLD,
    CONDENSED,
    END_CONDENSED,
    DOUBLE_WIDTH,
    END_DOUBLE_WIDTH;

    public PrinterCommand inverse()
    {
        // Every constant is paired both ways, so inverse().inverse() returns the original; the
        // default branch is reached only by a constant that has no case.
        switch (this)
        {
            case INIT:
                return DEINIT;
            case DEINIT:
                return INIT;
            case SINGLE_LINE:
                return DOUBLE_LINE;
            case DOUBLE_LINE:
                return SINGLE_LINE;
            case BOLD:
                return END_BOLD;
            case END_BOLD:
                return BOLD;
            case CONDENSED:
                return END_CONDENSED;
            case END_CONDENSED:
                return CONDENSED;
            case DOUBLE_WIDTH:
                return END_DOUBLE_WIDTH;
            case END_DOUBLE_WIDTH:
                return DOUBLE_WIDTH;
            default:
                return this;
        }
    }
}
