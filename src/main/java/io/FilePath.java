package io;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Environment;
import android.text.TextUtils;

import framework.BaseApplication;

import helpers.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File path helper.
 */
public final class FilePath
{
    /**
     * Gets the links to the Cache Directory of the application.
     * The files stored in this directory will be deleted
     * when the application is uninstalled from the device.
     * The system may delete these files when low on disk space,
     * before your application reach its quota.
     *
     * @return The path of the Cache Directory of the application.
     *         This path ends with "/" to indicate that is a directory.
     */
    public static String getCachePath(Context context)
    {
        StringBuilder path = new StringBuilder();

        path.append(context.getCacheDir().getPath());
        // The trailing separator lets callers append a file name directly.
        path.append(File.separator);

        return path.toString();
    }

    /**
     * Gets the absolute path of the Database Directory of the application.
     * The system automatically delete the files stored in this directory
     * when the application is uninstalled from the device.
     *
     * @return The path of the Database Directory of the application.
     *         This path ends with "/" to indicate that is a directory.
     */
    public static String getDatabasePath(Context context)
    {
        StringBuilder path = new StringBuilder();
        ApplicationInfo appInfo = context.getApplicationInfo();

        path.append(appInfo.dataDir);
        // Built by hand from dataDir with "/databases/" instead of asking the Context, so it
        // always points at that subfolder of the data directory.
        path.append("/databases/");

        return path.toString();
    }

    /**
     * Gets the absolute path of the Data Directory of the application.
     * The system automatically delete the files stored in this directory
     * when the application is uninstalled from the device.
     *
     * @return The path of the Data Directory of the application.
     *         This path ends with "/" to indicate that is a directory.
     */
    public static String getApplicationPath(Context context)
    {
        StringBuilder path = new StringBuilder();
        ApplicationInfo appInfo = context.getApplicationInfo();

        path.append(appInfo.dataDir);
        path.append(File.separator);

        return path.toString();
    }

    /**
     * Gets the absolute path of the Shared Preferences Directory
     * of the application.
     * The system automatically delete the files stored in this directory
     * when the application is uninstalled from the device.
     *
     * @return The path of the Shared Preferences Directory of the application.
     *         This path ends with "/" to indicate that is a directory.
     */
    public static String getSharedPreferencesPath(Context context)
    {
        StringBuilder path = new StringBuilder();
        ApplicationInfo appInfo = context.getApplicationInfo();

        path.append(appInfo.dataDir);
        // "shared_prefs" is the subfolder of the data directory that this method names as the
        // preferences location.
        path.append("/shared_prefs/");

        return path.toString();
    }

    /**
     * Gets the path to external storage.
     * The files stored here may be deleted when the application is uninstalled
     * from the device, and additionally other applications can read these files.
     *
     * @return The path to external storage if this directory exists, otherwise null.
     *         This path ends with "/" to indicate that is a directory.
     */
    public static String getExternalStoragePath()
    {
        // Gets the context of the application
        Context context = BaseApplication.getInstance();

        // Checks the permission to write to the external storage
        // in the AndroidManifest.xml
        String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        // Without write permission this returns null, even if storage is mounted.
        int result = context.checkCallingOrSelfPermission(permission);

        if (result != PackageManager.PERMISSION_GRANTED)
        {
            return null;
        }

        String externalStorage =  Environment.getExternalStorageState();

        // MEDIA_MOUNTED excludes read-only mounts, so those also give null.
        if (!Environment.MEDIA_MOUNTED.equals(externalStorage))
        {
            return null;
        }

        // This is the root of shared external storage, not an app-specific folder.
        File externalFilesDir = Environment.getExternalStorageDirectory();

        if (externalFilesDir != null) {
            StringBuilder path = new StringBuilder();

            path.append(externalFilesDir.getPath());
            path.append(File.separator);

            return path.toString();
        }

        return null;
    }

    /**
     * Gets the name of the file without the extension.
     */
    public static String getNameWithoutExtension(String path)
    {
        String name = getName(path);
        // With a null extension, changeExtension strips the extension: "a/b.txt" gives "b".
        String result = changeExtension(name, null);

        return result;
    }

    /**
     * Gets the name of the file with the extension.
     */
    public static String getName(String path)
    {
        if (TextUtils.isEmpty(path))
        {
            // null and "" are returned unchanged.
            return path;
        }

        // Only File.separatorChar is treated as a separator; a path ending in it gives "".
        int i = path.lastIndexOf(File.separatorChar);

        if (i > -1)
        {
            return path.substring(i + 1);
        }

        return path;
    }

    /**
     * Gets the extension of the file without the dot.
     * If there's no extension, returns an empty string.
     */
    public static String getExtension(String path)
    {
        if (TextUtils.isEmpty(path))
        {
            return path;
        }

        int s = path.lastIndexOf(File.separatorChar);
        int i = path.lastIndexOf('.');

        // i > s keeps the dot inside the last segment: "a.b/c" has none. i < length - 1 rejects a
        // trailing dot: "file." gives "". ".profile" gives "profile"; "dir/report.csv" gives
        // "csv".
        if (i > s && i < path.length() - 1)
        {
            return path.substring(i + 1);
        }

        return "";
    }

    /**
     * Changes the extension of the specified file.
     * The extension can be null.
     */
    public static String changeExtension(String path, String extension)
    {
        if (TextUtils.isEmpty(path))
        {
            return path;
        }

        int s = path.lastIndexOf(File.separatorChar);
        int i = path.lastIndexOf('.');

        // The dot must be in the last segment; a trailing dot counts, so "file." with a null
        // extension gives "file".
        if (i > s)
        {
            if ((extension == null))
            {
                return path.substring(0, i);
            }

            StringBuilder newPath = new StringBuilder();

            newPath.append(path.substring(0, i));
            newPath.append('.');
            newPath.append(StringUtils.trimStart(extension, '.'));

            return newPath.toString();
        }
        else if (extension != null)
        {
            StringBuilder newPath = new StringBuilder();

            newPath.append(path);
            newPath.append('.');
            newPath.append(StringUtils.trimStart(extension, '.'));

            return newPath.toString();
        }

        // Reached only when the last segment has no dot and the new extension is null.
        return path;
    }

    /**
     * Verifies if the specified path exists.
     */
    public static boolean exists(String path)
    {
        if (TextUtils.isEmpty(path))
        {
            // null and "" are never treated as existing paths.
            return false;
        }

        File file = new File(path);

        return file.exists();
    }

    /**
     * Copies one file to another location and overwrites it
     * if it already exists.
     * Returns true if successful, false otherwise.
     */
    public static boolean copy(String srcFile, String dstFile)
    {
        // The two-argument form always overwrites.
        return copy(srcFile, dstFile, true);
    }

    /**
     * Copies one file to another location.
     * Returns true if successful, false otherwise.
     */
    public static boolean copy(String srcFile,
            String dstFile, boolean overwrite)
    {
        InputStream inStream = null;
        OutputStream outStream = null;
        File src;
        File dst;

        try
        {
            src = new File(srcFile);

            // A missing source, or a source that is a directory, fails before any file is opened.
            if (src.isDirectory() || !src.exists())
            {
                return false;
            }

            // Checks if the destination is a directory
            dst = new File(dstFile);

            if (dst.isDirectory())
            {
                return false;
            }
            else if (dst.exists() && !overwrite)
            {
                // File exists and overwrite is disabled
                return false;
            }

            File dstParent = dst.getParentFile();

            // Creates directory if it does not exist
            if (dstParent != null && !dstParent.exists())
            {
                // The result of mkdirs is ignored; if it fails, the FileOutputStream below throws
                // and the copy returns false.
                dstParent.mkdirs();
            }

            inStream = new FileInputStream(src);
            // Opening the destination truncates any existing file.
            outStream = new FileOutputStream(dst);

            // Copies in 4 KB chunks, so memory use does not depend on file size.
            byte[] buffer = new byte[4096];
            int length = 0;

            // Copies the file
            while ((length = inStream.read(buffer)) != -1)
            {
                outStream.write(buffer, 0, length);
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();

            return false;
        }
        finally
        {
            // Closes the input stream
            try
            {
                if (inStream != null)
                {
                    inStream.close();
                }
            }
            catch (IOException e)
            {
            }

            // Closes the output stream
            try
            {
                if (outStream != null)
                {
                    outStream.close();
                }
            }
            catch (IOException e)
            {
            }
        }

        // Reached only after a complete copy with both streams closed; success is judged by equal
        // lengths.
        return dst.length() == src.length();
    }

    /**
     * Verifies if the specified file exists in the Asset Manager.
     */
    public static boolean hasAsset(Context context, String path)
    {
        if (TextUtils.isEmpty(path))
        {
            return false;
        }

        // Gets the name and directory of the file
        File file = new File(path);
        AssetManager assetManager = context.getAssets();

        try
        {
            String name = file.getName();
            String dir = file.getParent();
            // Lists the asset's parent folder, with "" for the root, and compares names ignoring
            // case.
            String[] fileList = assetManager.list((dir == null) ? "" : dir);

            // Searches in the Assets to check if the file exists
            for (String assetFile : fileList)
            {
                if (assetFile.equalsIgnoreCase(name))
                {
                    return true;
                }
            }
        }
        catch (IOException e)
        {
            // A listing failure is reported as "not found".
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Gets a file from the Asset Manager and overwrites it
     * if it already exists.
     * Returns true if successful, false otherwise.
     */
    public static boolean getAsset(Context context,
            String srcFile, String dstFile)
    {
        return getAsset(context, srcFile, dstFile, true);
    }

    /**
     * Gets a file from the Asset Manager.
     * Returns true if successful, false otherwise.
     */
    public static boolean getAsset(Context context,
            String srcFile, String dstFile, boolean overwrite)
    {
        InputStream inStream = null;
        OutputStream outStream = null;

        try
        {
            // Verifies if the file is in the Asset Manager
            if (!hasAsset(context, srcFile))
            {
                // Checked before the destination is touched, so a missing asset leaves the target
                // as it was.
                return false;
            }

            // Checks if the destination is a directory
            File dst = new File(dstFile);

            if (dst.isDirectory())
            {
                return false;
            }
            else if (dst.exists() && !overwrite)
            {
                // File exists and overwrite is disabled
                return false;
            }

            AssetManager assetManager = context.getAssets();
            File dstParent = dst.getParentFile();

            // Creates directory if it does not exist
            if (dstParent != null && !dstParent.exists())
            {
                dstParent.mkdirs();
            }

            inStream = assetManager.open(srcFile);
            outStream = new FileOutputStream(dst);

            byte[] buffer = new byte[4096];
            int length = 0;

            // Copies the file
            while ((length = inStream.read(buffer)) != -1)
            {
                outStream.write(buffer, 0, length);
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();

            return false;
        }
        finally
        {
            // Closes the input stream
            try
            {
                if (inStream != null)
                {
                    inStream.close();
                }
            }
            catch (IOException e)
            {
            }

            // Closes the output stream
            try
            {
                if (outStream != null)
                {
                    outStream.close();
                }
            }
            catch (IOException e)
            {
            }
        }

        // Unlike copy, there is no length check: success means the stream copied without an
        // IOException.
        return true;
    }
}
