package io;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.StatFs;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * File utilities.
 */
public final class FileUtils
{
    /**
     * Gets the number of available bytes on the filesystem containing
     * the specified directory.
     *
     * This is the number of bytes that can be written on the filesystem
     * without using the reserved root partition.
     * If the specified directory is a file, this method returns the
     * available space on the partition containing the file.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static long getFreeSpace(File dir)
    {
        long freeSpace = 0;

        // Gets the directory when dir is a file
        if (!dir.isDirectory())
        {
            dir = dir.getParentFile();

            // A single-name relative path has no parent, so it reports 0 bytes.
            if (dir == null)
            {
                return 0l;
            }
        }

        // Gets information about the file system containing the directory
        final StatFs stats = new StatFs(dir.getAbsolutePath());

        // getAvailableBytes exists from API 18. Older releases multiply the block count by the
        // block size, both held as long so the product cannot overflow int: 1,000,000 blocks ×
        // 4096 bytes is 4,096,000,000, which exceeds int.
        if (Build.VERSION.SDK_INT >= 18)
        {
            // API Level 18 (4.3)
            freeSpace = stats.getAvailableBytes();
        }
        else
        {
            // Uses deprecated methods to check if there are
            // enough bytes available to write at this time
            final long blockSize = stats.getBlockSize();
            final long availableBlocks = stats.getAvailableBlocks();

            freeSpace = availableBlocks * blockSize;
        }

        return freeSpace;
    }

    /**
     * Manipulates the read permissions of the abstract pathname.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static boolean setReadable(File file, boolean readable, boolean ownerOnly)
    {
        boolean result = false;

        // File.setReadable exists from API 9; older releases fall back to the reflective
        // permission calls below.
        if (Build.VERSION.SDK_INT >= 9)
        {
            // API Level 9 (2.3)
            result = file.setReadable(readable, ownerOnly);
        }
        else
        {
            // Modifies the owner's read bit. Same as 400
            int mask = FileUtils.S_IREAD;

            // The masks are octal: owner only is 0400, everyone is 0444.
            if (!ownerOnly)
            {
                // Modifies the group and world read bit. Same as 044
                mask |= FileUtils.S_IRGRP | FileUtils.S_IROTH;
            }

            result = setMaskedPermissions(file, readable, mask);
        }

        return result;
    }

    /**
     * Deletes the specified directory recursively and its contents.
     */
    public static boolean delete(File dir)
    {
        if (dir == null || !dir.exists())
        {
            return false;
        }

        if (dir.isDirectory())
        {
            final File[] files = dir.listFiles();

            if (files == null)
            {
                return false;
            }

            for (File file : files)
            {
                // Children are deleted first because File.delete fails on a non-empty directory.
                // The first failure stops the walk and leaves the remaining entries in place.
                if (!delete(file))
                {
                    return false;
                }
            }
        }

        // Also deletes a plain file, so the method accepts either a file or a directory.
        return dir.delete();
    }

    /**
     * Truncates the file to a length of 0.
     */
    public static boolean trim(File file)
    {
        if (file != null && file.exists())
        {
            RandomAccessFile rwFile = null;

            // Directories are never truncated and return false.
            if (!file.isDirectory())
            {
                try
                {
                    // The file is opened for reading and writing
                    rwFile = new RandomAccessFile(file, "rw");

                    // Truncates the file
                    rwFile.setLength(0);
                }
                catch (IOException e)
                {
                    e.printStackTrace();

                    return false;
                }
                finally
                {
                    if (rwFile != null)
                    {
                        try
                        {
                            rwFile.close();
                        }
                        catch (IOException e)
                        {
                        }
                    }
                }

                // Checked after the file is closed, so the length reflects the truncation.
                return file.length() == 0;
            }
        }

        return false;
    }

    /**
     * Gets the file permissions of a file.
     *
     * Calls the hidden android.os.FileUtils.getPermissions(String, int[])
     * method through reflection.
     */
    private static int getPermissions(String file, int[] outStats)
    {
        try
        {
            // The class and method are resolved at each call; any failure to find or invoke them
            // yields -1.
            Class<?> cls = Class.forName("android.os.FileUtils");
            Method method = cls.getDeclaredMethod("getPermissions",
                    new Class[] { String.class, int[].class });

            // Invokes method
            return (Integer)method.invoke(null, new Object[] { file, outStats });
        }
        catch (InvocationTargetException ex)
        {
            // The invoked method threw an exception
            ex.getCause().printStackTrace();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        // Operation not successful
        return -1;
    }

    /**
     * Changes the file permissions of a file.
     *
     * Calls the hidden android.os.FileUtils.setPermissions(String, int, int, int)
     * method through reflection.
     */
    private static int setPermissions(String file, int mode, int uid, int gid)
    {
        try
        {
            Class<?> cls = Class.forName("android.os.FileUtils");
            Method method = cls.getDeclaredMethod("setPermissions",
                    new Class[] { String.class, int.class, int.class, int.class });

            // Invokes method
            return (Integer)method.invoke(null, new Object[] { file, mode, uid, gid });
        }
        catch (InvocationTargetException ex)
        {
            // The invoked method threw an exception
            ex.getCause().printStackTrace();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        // Operation not successful
        return -1;
    }

    /**
     * Changes the read permission of a file based on the specified mask.
     */
    private static boolean setMaskedPermissions(File file, boolean readable, int mask)
    {
        final String filePath = file.getAbsolutePath();
        // Only stats[0] is read afterwards, as the current mode.
        final int[] stats = new int[3];

        // Gets the file permission
        int result = getPermissions(filePath, stats);

        // 0 means success; -1 also covers reflection failures.
        if (result != 0)
        {
            return false;
        }

        int perm = stats[0];

        if (readable)
        {
            perm |= mask;
        }
        else
        {
            // Clears only the masked bits and keeps the others: 0644 with 0444 cleared becomes
            // 0200.
            perm &= ~mask;
        }

        // Sets the file permission
        result = setPermissions(filePath, perm, -1, -1);

        return result == 0;
    }

    /** Bitmask for the permission bits of a numeric UNIX mode. */
    private static final int S_IRGRP = 000040; // Modifies the group read bit
    /**
     * Leading zeros make these octal literals, matching chmod notation.
     */
    private static final int S_IROTH = 000004; // Modifies the world read bit
    private static final int S_IREAD = 000400; // Modifies the owner read bit
}
