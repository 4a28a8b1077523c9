/*
 * Member-less marker type for content that PrintHelper passes to the print runnable.
 */
package print;

public interface Printable
{
}
