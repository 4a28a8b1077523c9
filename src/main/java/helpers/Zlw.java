package helpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

/**
 * Packs the files of an exchange. A ".zlw" file is the whole source file as one zlib stream, and
 * its name is the source name with ".zlw" added, e.g. "klienci.ppc" and "klienci.ppc.zlw".
 */
public final class Zlw {
    private static final String EXTENSION = ".zlw";

    private final byte[] mBuffer = new byte[8192];

    /**
     * Writes path + ".zlw". With deleteSource set, the source file is deleted once packed.
     */
    public void compress(String path, boolean deleteSource) throws IOException, InterruptedException {
        File source = new File(path);
        File target = new File(path + EXTENSION);
        InputStream in = new FileInputStream(source);
        try {
            copy(in, new DeflaterOutputStream(new FileOutputStream(target)), target);
        } finally {
            in.close();
        }
        if (deleteSource) {
            source.delete();
        }
    }

    /**
     * Writes path without its ".zlw" ending. With deleteSource set, the packed file is deleted once
     * unpacked.
     */
    public void decompress(String path, boolean deleteSource) throws IOException, InterruptedException {
        if (!path.endsWith(EXTENSION)) {
            throw new IOException("Not a " + EXTENSION + " file: " + path);
        }
        File source = new File(path);
        File target = new File(path.substring(0, path.length() - EXTENSION.length()));
        InputStream in = new InflaterInputStream(new FileInputStream(source));
        try {
            copy(in, new FileOutputStream(target), target);
        } finally {
            in.close();
        }
        if (deleteSource) {
            source.delete();
        }
    }

    /**
     * Copies in to out and closes out. On an error or an interrupt of the current thread the
     * unfinished target is deleted; the interrupt flag stays set for the caller.
     */
    private void copy(InputStream in, OutputStream out, File target) throws IOException, InterruptedException {
        boolean done = false;
        try {
            int count;
            while ((count = in.read(mBuffer)) != -1) {
                if (Thread.currentThread().isInterrupted()) {
                    throw new InterruptedException();
                }
                out.write(mBuffer, 0, count);
            }
            out.close();
            done = true;
        } finally {
            if (!done) {
                try {
                    out.close();
                } catch (IOException e) {
                    // The first error is the one reported.
                }
                target.delete();
            }
        }
    }
}
