/*
 * Copies the app's database and three shared-preference XML files between internal storage and
 * fixed folders under the external storage path, and checks for or deletes those copies. Every
 * method first asks FilePath for the external path and returns false when it is null. That path is
 * joined to the folder names by plain concatenation, so it must already end with a separator. The
 * three preference names are settings.xml, profile.xml and an ftp_ file named after the database
 * with an .xml extension.
 */
package helpers;

import android.content.Context;
import android.database.sqlite.SQLiteException;

import data.Database;

import io.FileExtensionFilter;
import io.FilePath;

import java.io.File;

public final class BackupProvider
{
    /**
     * True only when a copy named like the current database exists in the external databases
     * folder.
     */
    public static boolean hasDatabaseBackup()
    {
        String externalPath = FilePath.getExternalStoragePath();
        if(null == externalPath)
            return false;

        String filePath = externalPath
                + "com.mayer.esale/databases/"
                + Database.getSingleton().getName();
        return new File(filePath).exists();
    }

    public static boolean hasPreferencesBackup()
    {
        String externalPath = FilePath.getExternalStoragePath();
        if(null == externalPath)
            return false;

        // build external source path
        String sourcePath = externalPath + "com.mayer.esale/shared_prefs/";
        
        // backup directory
        File directory = new File(sourcePath);

        // check file existence
        String[] xmlFiles = {
                "settings.xml",
                "profile.xml",
                "ftp_" + FilePath.changeExtension(Database.getSingleton().getName(), ".xml")
        };
        
        // Returns true as soon as any one of the three files exists; a missing folder simply makes
        // every check false.
        for(String file : xmlFiles)
            if(new File(directory, file).exists())
                return true;
        
        return false;
    }
    
    public static boolean backupDatabase()
    {
        // get external storage path
        String externalPath = FilePath.getExternalStoragePath();
        if(null == externalPath)
            return false;
        
        Database database = Database.getSingleton();

        // build sources paths
        String externalDatabasePath = externalPath + "com.mayer.esale/databases/" + database.getName();
        
        // copy database, once the changes still in its write-ahead log are in the file
        database.executeString("PRAGMA wal_checkpoint(FULL)");
        // The result reflects only the copy; the checkpoint's outcome is not checked.
        return FilePath.copy(database.getPath(), externalDatabasePath);
    }
    
    public static boolean backupPreferences(Context context)
    {
        // get external storage path
        String externalPath = FilePath.getExternalStoragePath();
        if(null == externalPath)
            return false;

        // build external destination path
        String destinationPath = externalPath + "com.mayer.esale/shared_prefs/";
        
        // build internal source path
        String sourcePath = FilePath.getSharedPreferencesPath(context);
        
        // build XML files list
        String[] xmlFiles = {
                "settings.xml",
                "profile.xml",
                "ftp_" + FilePath.changeExtension(Database.getSingleton().getName(), ".xml")
        };
        
        // Starts true so that skipped, missing source files do not count as failure; &= does not
        // short-circuit, so after a failed copy every remaining file is still tried.
        boolean result = true;
        for(String filename : xmlFiles)
        {
            File file = new File(sourcePath, filename);
            if(file.exists())
            {
                String sourceFile = file.getPath();
                String destinationFile = destinationPath + filename;
                result &= FilePath.copy(sourceFile, destinationFile);
            }
        }
        
        return result;
    }
    
    /**
     * Swaps in the external copy: the live file is renamed to a .bak beside it, the copy is made
     * and opened, and on any failure the .bak is renamed back and reopened. Returns false when the
     * external copy is missing or the swap fails, and throws SQLiteException when even the
     * original cannot be reopened.
     */
    public static boolean restoreDatabase(Context context)
    {
        // get external storage path
        String externalPath = FilePath.getExternalStoragePath();
        if(null == externalPath)
            return false;
        
        // get database instance
        Database database = Database.getSingleton();
        String databaseName = database.getName();
        String internalDatabasePath = database.getPath(); // internal database path

        // build external source path
        String externalDatabasePath = externalPath + "com.mayer.esale/databases/" + databaseName;

        // test external file
        File externalDatabaseFile = new File(externalDatabasePath);
        // Checking before closing means a missing backup leaves the live database open and
        // untouched.
        if(!externalDatabaseFile.exists())
            return false;
        
        // create internal references
        File internalDatabaseFile = new File(internalDatabasePath);

        // create backup reference
        File backupDatabaseFile = new File(internalDatabasePath + ".bak");
        // A stale .bak from an earlier attempt is removed so the rename target is free.
        if(backupDatabaseFile.exists())
            backupDatabaseFile.delete();
        
        // close database
        database.close();

        // rename internal database to be a backup
        if(!internalDatabaseFile.renameTo(backupDatabaseFile))
        {
            // open database in case of error
            if(!database.open(context, databaseName))
                throw new SQLiteException("Can't open database"); // ensure database instance

            // error
            return false;
        }
        
        // copy external database to internal directory
        if(!FilePath.copy(externalDatabasePath, internalDatabasePath) || !database.open(context, databaseName))
        {
            // remove database
            internalDatabaseFile.delete();
            
            // restore backup
            backupDatabaseFile.renameTo(internalDatabaseFile);
            
            // open backup
            if(!database.open(context, databaseName))
                throw new SQLiteException("Can't open database"); // ensure database instance
            
            // error
            return false;
        }
        else
            LogFile.log("Database restored; Name = " + databaseName);
        
        // remove backup
        backupDatabaseFile.delete();
        
        // Reached only after the copied file opened successfully and the .bak was deleted.
        return true;
    }
    
    public static boolean restorePreferences(Context context)
    {
        // get external storage path
        String externalPath = FilePath.getExternalStoragePath();
        if(null == externalPath)
            return false;

        // build external source path
        String sourcePath = externalPath + "com.mayer.esale/shared_prefs/";
        
        // build internal destination path
        String destinationPath = FilePath.getSharedPreferencesPath(context);

        // backup directory
        File directory = new File(sourcePath);
        
        // build XML files list
        String[] xmlFiles = {
                "settings.xml",
                "profile.xml",
                "ftp_" + FilePath.changeExtension(Database.getSingleton().getName(), ".xml")
        };
        
        // Same accumulation as in backupPreferences; the log line is written whenever no attempted
        // copy failed, including when none of the files existed.
        boolean result = true;
        for(String filename : xmlFiles)
        {
            File file = new File(directory, filename);
            if(file.exists())
            {
                String sourceFile = file.getPath();
                String destinationFile = destinationPath + filename;
                result &= FilePath.copy(sourceFile, destinationFile);
            }
        }
        if(result)
            LogFile.log("Preferences restored");
        
        return result;
    }
    
    /**
     * Deletes only the copy matching the current database name; false when the folder or file is
     * absent or the delete fails.
     */
    public static boolean removeDatabaseBackup()
    {
        // get external storage path
        String externalPath = FilePath.getExternalStoragePath();
        if(null == externalPath)
            return false;
        
        String sourcePath = externalPath + "com.mayer.esale/databases/";
        
        // check directory existence
        File directory = new File(sourcePath);
        if(!directory.exists())
            return false;
        else
            return new File(directory, Database.getSingleton().getName()).delete();
    }
    
    /**
     * Deletes every file the FileExtensionFilter accepts for "dat" in the backup folder, whatever
     * the current database name is.
     */
    public static boolean removeDatabaseBackups()
    {
        // get external storage path
        String externalPath = FilePath.getExternalStoragePath();
        if(null == externalPath)
            return false;
        
        String sourcePath = externalPath + "com.mayer.esale/databases/";
        
        // check directory existence
        File directory = new File(sourcePath);
        if(!directory.exists())
            return false;
        
        File[] files = directory.listFiles(new FileExtensionFilter("dat"));
        // A null listing is treated as nothing to delete and counts as success.
        if(null == files)
            return true;
        
        // remove backups
        boolean result = true;
        // Every file is attempted; the result is false if any single delete failed.
        for(File database : files)
            result &= database.delete();

        return result;
    }
}
