/*
 * Appends timestamped text entries or stack traces to one of two log files in the app's folder on
 * external storage, and keeps each file bounded in size. Both log methods follow the same steps:
 * resolve the path, create the parent folder, trim an oversized file, then append one entry headed
 * by the date and the current database name. Write errors are printed to the console and never
 * thrown to the caller, so any code can call these from its own catch blocks.
 */
package helpers;

import data.Database;

import io.FilePath;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Date;

/**
 * Log files saver
 */

public final class LogFile
{
    public static void log(String text)
    {
        String path = FilePath.getExternalStoragePath();

        // Without external storage the entry is silently dropped; there is no fallback to another
        // location.
        if (path == null) {
            return;
        }

        path = path + "com.mayer.esale/work.log";

        final File file = new File(path);
        final File parent = file.getParentFile();

        if (parent != null && !parent.exists()) {
            //noinspection ResultOfMethodCallIgnored
            parent.mkdirs();
        }

        PrintWriter writer = null;

        try {
            // Above 1 MB (1,048,576 bytes) the file is first cut down to roughly its last 512 KB,
            // so it cannot grow without limit.
            if (file.exists() && file.length() > 1024 * 1024) { // file 1 mb
                trimFileSize(file);
            }

            // The true flag appends rather than overwrites, and the text is written as UTF-8
            // whatever the device default is.
            writer = new PrintWriter(new OutputStreamWriter(new BufferedOutputStream(
                new FileOutputStream(file, true), 600), "UTF-8"));

            writer.print(DateTime.format(new Date(), "[dd-MM-yyyy HH:mm:ss | "));
            // The header needs the Database singleton to be usable whenever something is logged.
            writer.print(Database.getSingleton().getName() + "] ");
            writer.println(text);
            writer.flush();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            if (writer != null) {
                writer.close();
            }
        }
    }

    public static void log(Throwable e)
    {
        String path = FilePath.getExternalStoragePath();

        if (path == null) {
            return;
        }

        path = path + "com.mayer.esale/error.log";

        final File file = new File(path);
        final File parent = file.getParentFile();

        if (parent != null && !parent.exists()) {
            //noinspection ResultOfMethodCallIgnored
            parent.mkdirs();
        }

        PrintWriter writer = null;

        try {
            if (file.exists() && file.length() > 1024 * 1024) {
                trimFileSize(file);
            }

            writer = new PrintWriter(new OutputStreamWriter(new BufferedOutputStream(
                new FileOutputStream(file, true), 600), "UTF-8"));

            writer.print(DateTime.format(new Date(), "[dd-MM-yyyy HH:mm:ss | "));
            writer.print(Database.getSingleton().getName() + "] ");
            // The full trace, causes included, goes to the file; the following println leaves a
            // blank line between entries.
            e.printStackTrace(writer);
            writer.println();
            writer.flush();
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
        finally {
            if (writer != null) {
                writer.close();
            }
        }
    }

    /**
     * Metoda szuka w pliku pierwszego znaku konca
     * linii od pozycji (dlugosc pliku - 512 kb) i ucina
     * plik przed tym miejscem
     */
    private static void trimFileSize(File file)
    {
        if (file == null || !file.exists()) {
            return;
        }

        final int maxSize = 512 * 1024;    // 512 kb
        // For a 1,100,000-byte file, gap is 1,100,000 - 524,288 = 575,712 bytes to discard from
        // the front.
        final long gap = file.length() - maxSize;

        if (gap < 0L) {
            return;
        }

        final File tmp = new File(file.getPath() + ".tmp");
        boolean quit = false;
        FileOutputStream output = null;
        FileInputStream input = null;

        try {
            output = new FileOutputStream(tmp);
            input = new FileInputStream(file);

            input.skip(gap);

            // Reads on to the next line break so the kept part begins with a whole entry rather
            // than a fragment.
            while (input.read() != '\n') {}

            final byte[] buffer = new byte[4096];

            int count;

            while ((count = input.read(buffer)) > -1) {
                output.write(buffer, 0, count);
            }

            output.flush();

            quit = true;
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
        finally {
            if (input != null) {
                try {
                    input.close();
                }
                catch (IOException ignore) {}
            }

            if (output != null) {
                try {
                    output.close();
                }
                catch (IOException ignore) {}
            }
        }

        // The original is replaced only after a complete copy; on an I/O error it stays untouched.
        if (quit) {
            // noinspection ResultOfMethodCallIgnored
            file.delete();
            // noinspection ResultOfMethodCallIgnored
            tmp.renameTo(file);
        }
    }
}
