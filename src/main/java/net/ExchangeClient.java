/*
 * Runs one data exchange with an FTP server on a worker thread. run() checks the license, connects
 * and logs in, and builds the remote folder tree. It then calls send(), prepare() and receive() in
 * that order; each returns true at once when the configured action type does not include its step.
 * The send step exports tables or settings to temporary files, compresses them and uploads them
 * with marker files. The receive step waits for the server's "ok" marker, then downloads,
 * decompresses and imports the packages into the database or the preferences. Log lines, progress
 * and the final outcome reach the caller's Handler as Messages. Callers set the action type, data
 * type, trace, class and update-only flag before the Runnable starts.
 */
package net;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.TextUtils;

import com.mayer.esale.R;

import data.Database;
import data.FtpPreferences;

import helpers.BackupProvider;
import helpers.License;
import helpers.LogFile;
import helpers.Preferences;
import helpers.Profile;
import helpers.ProgressCallback;
import helpers.StringFormatter;
import helpers.StringUtils;
import helpers.Zlw;

import io.FilePath;
import io.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Set;

/**
 * Implements ProgressCallback so that FtpClient transfers and Database imports and exports can
 * report progress through this object; the value is forwarded to the Handler. One instance holds
 * the state of a single exchange: mThread, mName and the temporary folder are all set up inside
 * run().
 */
public final class ExchangeClient implements Runnable, ProgressCallback {
    /**
     * The ordinal is sent as arg1 of every log Message, so reordering these constants changes the
     * value the receiving Handler sees.
     */
    private enum EventType { INFO, OK, ERROR }

    /**
     * Combined actions run several steps. SEND_RECEIVE runs send() then receive(), and
     * SEND_PREPARE runs send() then prepare(); the mapping lives in isSendAction, isPrepareAction
     * and isReceiveAction.
     */
    private static final int ACTION_SEND = 0;
    private static final int ACTION_RECEIVE = 1;
    private static final int ACTION_PREPARE = 2;
    private static final int ACTION_SEND_RECEIVE = 3;
    private static final int ACTION_SEND_PREPARE = 4;

    /**
     * Selects which files are exported or imported and which remote folder is used, both in
     * createRemoteDirectories and in each exchange step.
     */
    private static final int DATA_NORMAL = 0;
    private static final int DATA_PHOTOS = 1;
    private static final int DATA_PHOTOS_ALL = 2;
    private static final int DATA_ARCHIVE = 3;
    private static final int DATA_SETTINGS = 4;
    private static final int DATA_SHARED_SETTINGS = 5;
    private static final int DATA_PREVIOUS = 6;

    /**
     * Shared Database singleton; for DATA_ARCHIVE, importData closes and reopens it while swapping
     * the database file.
     */
    private Database mDb;
    private Context mContext;
    private Resources mResources;
    private Handler mHandler;
    private Thread mThread;
    /**
     * Built once in the constructor from the FTP preferences of the current database; it is
     * disconnected in receive() and again in run()'s finally block.
     */
    private FtpClient mFtp;
    /**
     * Partial wake lock that keeps the CPU running during the transfer; it is acquired in run()
     * and released in its finally block.
     */
    private PowerManager.WakeLock mWakeLock;
    /**
     * Preferences and Profile are recreated after a settings import so that later reads see the
     * newly copied files.
     */
    private Preferences mPrefs;
    private Profile mProfile;
    private StringFormatter mFormatter;

    private int mActionType;
    private int mDataType;
    /**
     * Lowercased device name, or "demo" when none is set; it is assigned in run() and used in
     * every per-device remote path.
     */
    private String mName;
    private String mNameSuffix;
    /**
     * Root, folder suffix and device suffix are all lowercased in the constructor, so every remote
     * path this class builds is lowercase apart from its fixed parts.
     */
    private String mRootPath;
    private String mDirSuffix;
    /**
     * Application data path; its "archive/" subfolder keeps copies of the last sent files for
     * DATA_PREVIOUS.
     */
    private String mDataPath;
    /**
     * Cache folder that holds every downloaded, exported and marker file; run() empties it before
     * connecting.
     */
    private String mTempPath;
    /**
     * mTrace and mClass are written as two lines into the toppc command file by prepare(), and are
     * also logged at start.
     */
    private String mTrace;
    private String mClass;
    /**
     * Lazily built map from lowercase package file name to table name; see getPackageNames.
     */
    private LinkedHashMap<String, String> mPackageNames;
    /**
     * When true, receive() and importData() handle only stany.ppc and skip the admin timestamps.
     */
    private boolean mUpdateOnly;

    /**
     * Opens the database first because its file name selects which FTP preferences are loaded.
     */
    public ExchangeClient(Context context, Handler handler) {
        mDb = Database.getSingleton();
        mDb.open(context);

        mProfile = new Profile(context);
        mPrefs = new Preferences(context);
        mFormatter = new StringFormatter();

        mContext = context.getApplicationContext();
        mResources = context.getResources();
        mTempPath = FilePath.getCachePath(context);
        mDataPath = FilePath.getApplicationPath(context);
        mTrace = "";
        mClass = "";
        mHandler = handler;

        PowerManager pwm = (PowerManager)mContext.getSystemService(Context.POWER_SERVICE);
        mWakeLock = pwm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, ExchangeClient.class.getSimpleName());

        // The preferences are keyed by the database file name without its extension, so each
        // database has its own server settings.
        FtpPreferences ftpPrefs = Preferences.getFtpPreferences(mContext, FilePath.getNameWithoutExtension(mDb.getName()));

        mFtp = FtpClientFactory.create(ftpPrefs);
        // Trailing slashes are trimmed so that formats such as "%s/esale%s" do not produce "//".
        // For example, "/data/ " becomes "/data".
        mRootPath = StringUtils.trimEnd(ftpPrefs.directory.trim(), '/');

        if (mRootPath == null) mRootPath = "";

        mRootPath = mRootPath.toLowerCase(Locale.getDefault());
        mDirSuffix = ftpPrefs.directorySuffix;

        if (mDirSuffix == null) mDirSuffix = "";

        mDirSuffix = mDirSuffix.toLowerCase(Locale.getDefault());
        mNameSuffix = ftpPrefs.deviceSuffix;

        if (mNameSuffix == null) mNameSuffix = "";

        mNameSuffix = mNameSuffix.toLowerCase(Locale.getDefault());
    }

    @Override
    public void onProgressChanged(int progress) {
        setProgress(progress);
    }

    @Override
    public void run() {
        // The running thread is stored so that every step can poll mThread.isInterrupted(); a
        // caller cancels the exchange by interrupting this thread.
        mThread = Thread.currentThread();

        try {
            LogFile.log("Exchange start; Action = " + getActionString() + ", Data = " + getDataString() + ", Trace = " + mTrace + ", Class = " + mClass);

            // Wake locks are reference counted by default, so the lock is acquired only when it is
            // not already held, keeping the single release in finally balanced.
            if (!mWakeLock.isHeld()) {
                mWakeLock.acquire();
            }

            logEvent(R.string.exchange_ok_start, EventType.OK);

            // '\0' from validate(), or an inactive license, stops the exchange before any network
            // work. '\0' logs the demo message, 'T' logs the live message and any other character
            // logs the dead message. The finally block still runs.
            char validationResult = License.validate();

            if (validationResult == '\0' || !License.isActive()) {
                if (validationResult != '\0') {
                    if (validationResult == 'T')
                        logEvent(R.string.exchange_error_live, EventType.ERROR);
                    else
                        logEvent(R.string.exchange_error_dead, EventType.ERROR);
                } else {
                    logEvent(R.string.exchange_error_demo, EventType.ERROR);
                }

                logEvent(R.string.exchange_error, EventType.ERROR);

                if (mHandler != null) {
                    // Result 2 is the same failure code used at the end of run(); see the comment
                    // at the result computation.
                    Message message = Message.obtain(mHandler, R.id.token_exchange_finish, 2);
                    mHandler.sendMessage(message);
                }

                return;
            }

            mName = mPrefs.getDeviceName();
            // An empty device name falls back to "demo", so a device without a name still gets a
            // folder such as "<root>/esale/demo".
            mName = TextUtils.isEmpty(mName) ? "demo" : mName.toLowerCase(Locale.getDefault());

            // The temporary folder is recreated empty, because imports and exports decide what to
            // process with FilePath.exists on paths inside it; stale files from an earlier run
            // would otherwise be picked up.
            File directory = new File(mTempPath);

            if (directory.exists()) {
                FileUtils.delete(directory);
            }

            directory.mkdirs();

            logEvent(R.string.exchange_info_connect, EventType.INFO);

            boolean result = false;

            // On a connect or login failure, result stays false and the send, prepare and receive
            // chain is skipped; the code falls through to the failure log and finish message.
            if (!mFtp.connect()) {
                updateEvent(R.string.exchange_error_connect, EventType.ERROR, mFtp.getLastError());
            } else {
                updateEvent(R.string.exchange_ok_connect, EventType.OK);
                logEvent(R.string.exchange_info_login, EventType.INFO);

                if (!mFtp.login()) {
                    updateEvent(R.string.exchange_error_login, EventType.ERROR, mFtp.getLastError());
                } else {
                    updateEvent(R.string.exchange_ok_login, EventType.OK);

                    // The client switches to UTF-8 only when the server accepts the UTF8 option;
                    // otherwise the client's default encoding stays in place.
                    if (mFtp.setOption("UTF8", "ON")) {
                        mFtp.setEncoding("UTF-8");
                    }

                    // Before sending normal data, the device's toppc folder on the server is
                    // emptied, including any old "ok" marker, so a later receive cannot act on
                    // leftover files.
                    if (mActionType != ACTION_RECEIVE) {
                        if (mDataType == DATA_NORMAL) {
                            clearDataDirectory();
                        }
                    }

                    createRemoteDirectories();

                    // && short-circuits, so a failed send skips prepare and receive. With
                    // ACTION_SEND_RECEIVE, for example, send() runs, prepare() returns true
                    // because it is not a prepare action, and receive() runs.
                    result = send() && prepare() && receive();

                    // A backup is made, or removed, only after a successful exchange of normal
                    // data that is not prepare-only; the auto-backup preference decides which.
                    if (result && mActionType != ACTION_PREPARE) {
                        if (mDataType == DATA_NORMAL) {
                            if (mPrefs.getAutoBackup()) {
                                BackupProvider.backupDatabase();
                            } else {
                                BackupProvider.removeDatabaseBackup();
                            }
                        }
                    }
                }
            }

            // An interrupted thread is reported as an error even if every step returned true.
            if (result && !mThread.isInterrupted()) {
                logEvent(R.string.exchange_ok, EventType.OK);
            } else {
                logEvent(R.string.exchange_error, EventType.ERROR);
            }

            if (directory.exists()) {
                FileUtils.delete(directory);
            }

            // Interruption takes precedence over failure when the result code is chosen.
            if (mHandler != null) {
                // 0 - success, 1 - interrupted, 2 - failure
                int messageResult = 0;

                if (mThread.isInterrupted()) {
                    messageResult = 1;
                } else if (!result) {
                    messageResult = 2;
                }

                Message message = Message.obtain(mHandler, R.id.token_exchange_finish, messageResult);
                mHandler.sendMessage(message);
            }
        } catch (Exception e) {
            e.printStackTrace();

            LogFile.log(e);

            if (mHandler != null) {
                Message message = Message.obtain(mHandler, R.id.token_exchange_finish, 2);
                mHandler.sendMessage(message);
            }
        } finally {
            // Disconnects even when receive() has already disconnected.
            if (mFtp != null) {
                mFtp.disconnect();
            }

            if (mWakeLock.isHeld()) {
                mWakeLock.release();
            }

            LogFile.log("Exchange end");
        }
    }

    /**
     * The setters must be called before the Runnable starts; run() reads these fields only once it
     * is running.
     */
    public void setDataType(int value) { mDataType = value; }

    public void setActionType(int value) { mActionType = value; }

    /**
     * A null value is stored as an empty string, so the command file in prepare() always gets two
     * lines.
     */
    public void setClass(CharSequence value) { mClass = value != null ? value.toString() : ""; }

    public void setTrace(CharSequence value) { mTrace = value != null ? value.toString() : ""; }

    public void setUpdateOnly(boolean value) { mUpdateOnly = value; }

    /**
     * Posts a new log line with the event type as arg1 and the formatted text as obj; the args
     * fill the string resource's format placeholders. Errors are also written to LogFile. With no
     * Handler nothing is sent or written.
     */
    private void logEvent(int stringId, EventType eventType, Object... args) {
        if (mHandler == null) {
            return;
        }

        String text = mResources.getString(stringId, args);

        Message message = Message.obtain(mHandler, R.id.token_exchange_log, eventType.ordinal(), 0, text);
        mHandler.sendMessage(message);

        if (eventType == EventType.ERROR) {
            LogFile.log("Exchange error; Message = " + text);
        }
    }

    /**
     * Works like logEvent but uses token_exchange_log_update. This class calls it after a logEvent
     * for the same step to report that step's outcome, for example exchange_info_connect followed
     * by exchange_ok_connect.
     */
    private void updateEvent(int stringId, EventType eventType, Object... args) {
        if (mHandler == null) {
            return;
        }

        String text = mResources.getString(stringId, args);

        Message message = Message.obtain(mHandler, R.id.token_exchange_log_update, eventType.ordinal(), 0, text);
        mHandler.sendMessage(message);

        if (eventType == EventType.ERROR) {
            LogFile.log("Exchange error; Message = " + text);
        }
    }

    /**
     * arg1 carries the percentage; callers pass values from 0 to 100.
     */
    private void setProgress(int value) {
        if (mHandler == null) {
            return;
        }

        Message message = Message.obtain(mHandler, R.id.token_exchange_progress, value, 0);
        mHandler.sendMessage(message);
    }

    /**
     * arg1 is 1 to show the progress indicator and 0 to hide it.
     */
    private void setProgressVisible(boolean value) {
        if (mHandler == null) {
            return;
        }

        Message message = Message.obtain(mHandler, R.id.token_exchange_show_progress, value ? 1 : 0, 0);
        mHandler.sendMessage(message);
    }

    /**
     * Writes the content as US-ASCII bytes; Java replaces any character outside ASCII with '?'. A
     * null content gives an empty file. Returns null when the file cannot be written, and the
     * stream is closed in every case.
     */
    private File createFileWithContent(String fileName, String content) {
        FileOutputStream outputStream = null;

        try {
            File file = new File(fileName);
            outputStream = new FileOutputStream(file);

            if (content != null) {
                outputStream.write(content.getBytes("US-ASCII"));
            }

            outputStream.flush();

            return file;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException ignore) {
                }
            }
        }

        return null;
    }

    /**
     * Creates each level parent first with separate calls. Return values are ignored, so folders
     * that already exist do not stop the run. For example, root "/data", empty folder suffix, name
     * "demo" and suffix "_1" give "/data/esale/demo_1/fromppc".
     */
    private void createRemoteDirectories() {
        if (mFtp == null || !mFtp.isConnected()) {
            return;
        }

        logEvent(R.string.exchange_info_structure, EventType.INFO);
        setProgressVisible(true);

        // With an empty root, the paths start with "/esale", so there is no separate root folder
        // to create.
        if (!TextUtils.isEmpty(mRootPath)) {
            mFtp.createDirectory(mRootPath);
            setProgress(10);
        }

        mFtp.createDirectory(mFormatter.format("%s/esale%s", mRootPath, mDirSuffix));
        setProgress(30);

        mFtp.createDirectory(mFormatter.format("%s/esale%s/%s%s", mRootPath, mDirSuffix, mName, mNameSuffix));
        setProgress(60);

        // Photos use a shared "pic" folder that is not per device. The settings types have no case
        // here and stop at the device folder.
        switch (mDataType) {
            case DATA_NORMAL:
                mFtp.createDirectory(mFormatter.format("%s/esale%s/%s%s/%s", mRootPath, mDirSuffix, mName, mNameSuffix, "fromppc"));
                setProgress(75);

                mFtp.createDirectory(mFormatter.format("%s/esale%s/%s%s/%s", mRootPath, mDirSuffix, mName, mNameSuffix, "toppc"));
                setProgress(90);

                mFtp.createDirectory(mFormatter.format("%s/esale%s/%s%s/%s", mRootPath, mDirSuffix, mName, mNameSuffix, "inf"));
                setProgress(100);
                break;
            case DATA_PHOTOS:
            case DATA_PHOTOS_ALL:
                mFtp.createDirectory(mFormatter.format("%s/esale%s/%s%s", mRootPath, mDirSuffix, "pic", ""));
                setProgress(100);

                break;
            case DATA_ARCHIVE:
                mFtp.createDirectory(mFormatter.format("%s/esale%s/%s%s/%s", mRootPath, mDirSuffix, mName, mNameSuffix, "backup"));
                setProgress(100);

                break;
            case DATA_PREVIOUS:
                mFtp.createDirectory(mFormatter.format("%s/esale%s/%s%s/%s", mRootPath, mDirSuffix, mName, mNameSuffix, "arc"));
                setProgress(75);

                mFtp.createDirectory(mFormatter.format("%s/esale%s/%s%s/%s/%s", mRootPath, mDirSuffix, mName, mNameSuffix, "arc", "fromppc"));
                setProgress(90);

                mFtp.createDirectory(mFormatter.format("%s/esale%s/%s%s/%s/%s", mRootPath, mDirSuffix, mName, mNameSuffix, "arc", "toppc"));
                setProgress(100);
                break;
        }

        setProgressVisible(false);
        updateEvent(R.string.exchange_ok_structure, EventType.OK);
    }

    /**
     * Replaces the local "archive/" folder with copies of the files just sent, so a later
     * DATA_PREVIOUS send can upload them again; send() reads this folder for that data type.
     */
    private void createPreviousData(ArrayList<String> items) {
        logEvent(R.string.exchange_info_backup, EventType.INFO);

        String previousPath = mDataPath + "archive/";
        File directory = new File(previousPath);

        if (directory.exists()) {
            FileUtils.delete(directory);
        }

        directory.mkdirs();

        for (String item : items) {
            String fileName = FilePath.getName(item);

            FilePath.copy(item, previousPath + fileName);
        }

        updateEvent(R.string.exchange_ok_backup, EventType.OK);
    }

    /**
     * The trailing slash lets each listed name be appended directly. If the listing returns null,
     * nothing is removed.
     */
    private void clearDataDirectory() {
        String remotePath = mFormatter.format("%s/esale%s/%s%s/%s", mRootPath, mDirSuffix, mName, mNameSuffix, "toppc") + "/";
        ArrayList<String> names = mFtp.listNames(remotePath);

        if (names == null) {
            return;
        }

        for (String name : names) {
            mFtp.removeFile(remotePath + name);
        }
    }

    /**
     * Tries the upload up to three times. Progress is reset to 0 before each attempt, and an
     * interrupt stops further attempts and returns false.
     */
    private boolean uploadFile(String localPath, String remotePath) {
        int counter = 3;

        while (counter > 0) {
            if (mThread.isInterrupted()) {
                break;
            }

            setProgressVisible(true);
            setProgress(0);

            if (mFtp.uploadFile(localPath, remotePath, this)) {
                setProgressVisible(false);

                return true;
            }

            counter--;
        }

        setProgressVisible(false);

        return false;
    }

    /**
     * Retries in the same way as uploadFile: up to three attempts, stopped early by an interrupt.
     */
    private boolean downloadFile(String remotePath, String localPath) {
        int counter = 3;

        while (counter > 0) {
            if (mThread.isInterrupted()) {
                break;
            }

            setProgressVisible(true);
            setProgress(0);

            if (mFtp.downloadFile(remotePath, localPath, this)) {
                setProgressVisible(false);

                return true;
            }

            counter--;
        }

        setProgressVisible(false);

        return false;
    }

    /**
     * With compress set, every file is compressed and its list entry gets ".zlw" appended.
     * Otherwise only entries ending in ".zlw" are decompressed and their suffix is stripped. Both
     * lists are changed in place, so callers then upload or import the new paths.
     */
    private boolean dispatchPackages(ArrayList<String> packages, ArrayList<String> images, boolean compress) {
        if (mThread.isInterrupted()) {
            return false;
        }

        if (compress) {
            logEvent(R.string.exchange_info_compress, EventType.INFO);
        } else {
            boolean found = false;

            if (packages != null) {
                for (String fileName : packages) {
                    if (fileName.endsWith(".zlw")) {
                        found = true;

                        break;
                    }
                }
            }

            if (images != null && !found) {
                for (String fileName : images) {
                    if (fileName.endsWith(".zlw")) {
                        found = true;

                        break;
                    }
                }
            }

            // When decompressing and no entry ends in ".zlw", the method returns true without
            // touching the lists or the progress bar.
            if (!found) {
                return true;
            }

            logEvent(R.string.exchange_info_decompress, EventType.INFO);
        }

        Zlw zlw = new Zlw();
        int index = 0;

        // Total for the percentage. With three packages and two images, the packages report 0, 20
        // and 40 and the images report (0+3)*100/5 = 60 and then 80.
        int usedPackageCount = packages != null ? packages.size() : 0;
        usedPackageCount += images != null ? images.size() : 0;

        setProgressVisible(true);

        File file = null;

        try {
            if (packages != null) {
                for (; index < packages.size(); index++) {
                    String fileName = packages.get(index);
                    file = new File(fileName);

                    if (compress) {
                        updateEvent(R.string.exchange_info2_compress, EventType.INFO, file.getName());
                        zlw.compress(fileName, true);
                        packages.set(index, fileName + ".zlw");
                    } else if (fileName.endsWith(".zlw")) {
                        updateEvent(R.string.exchange_info2_decompress, EventType.INFO, file.getName());
                        zlw.decompress(fileName, true);
                        // Drops the four-character ".zlw" suffix, so "towary.ppc.zlw" becomes
                        // "towary.ppc", which matches the keys importData looks for.
                        packages.set(index, fileName.substring(0, fileName.length() - 4));
                    }

                    setProgress(index * 100 / usedPackageCount);
                }
            }

            if (images != null) {
                index = 0;

                for (; index < images.size(); index++) {
                    String fileName = images.get(index);
                    file = new File(fileName);

                    if (compress) {
                        updateEvent(R.string.exchange_info2_compress, EventType.INFO, file.getName());
                        zlw.compress(fileName, true);
                        images.set(index, fileName + ".zlw");
                    } else {
                        if (fileName.endsWith(".zlw")) {
                            updateEvent(R.string.exchange_info2_decompress, EventType.INFO, file.getName());
                            zlw.decompress(fileName, true);
                            images.set(index, fileName.substring(0, fileName.length() - 4));
                        }
                    }

                    setProgress((index + (packages != null ? packages.size() : 0)) * 100 / usedPackageCount);
                }
            }

            updateEvent(compress ? R.string.exchange_ok_compress : R.string.exchange_ok_decompress, EventType.OK);
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
            LogFile.log(e);

            updateEvent(compress ? R.string.exchange_error_compress : R.string.exchange_error_decompress, EventType.ERROR, file.getName());

            return false;
        } finally {
            setProgressVisible(false);
        }

        return true;
    }

    /**
     * Loads the files in mTempPath into their destination according to mDataType. It returns false
     * on interrupt or on a store failure, and true otherwise, including when no file was found.
     */
    private boolean importData() {
        if (mThread.isInterrupted()) {
            return false;
        }

        switch (mDataType) {
            case DATA_NORMAL:
                // Every table import for normal data happens in one transaction. Any early return
                // leaves through the finally block, which ends the transaction without it being
                // marked successful.
                mDb.beginTransaction();

                try {
                    if (!mUpdateOnly) {
                        LinkedHashMap<String, String> names = getPackageNames();

                        // Iterates in getPackageNames insertion order, so konfig.ppc is loaded
                        // first. A missing file is skipped and its table keeps its existing rows.
                        for (String name : names.keySet()) {
                            if (mThread.isInterrupted()) {
                                return false;
                            }

                            String tableName = names.get(name);
                            String fileName = mTempPath + name;

                            if (!FilePath.exists(fileName)) {
                                continue;
                            }

                            // Every table except KONFIG is emptied before its file is loaded;
                            // KONFIG rows are loaded on top of the existing ones.
                            if (!"KONFIG".equalsIgnoreCase(tableName)) {
                                mDb.executeNonQuery("DELETE FROM " + tableName);
                            }

                            logEvent(R.string.exchange_info_store, EventType.INFO, name);
                            setProgressVisible(true);

                            if (!mDb.importTable(tableName, fileName, this)) {
                                setProgressVisible(false);
                                updateEvent(R.string.exchange_error_store, EventType.ERROR, name);

                                return false;
                            }

                            setProgressVisible(false);
                            updateEvent(R.string.exchange_ok_store, EventType.OK, name);
                        }
                    } else {
                        // Update-only mode imports just the STANY table from stany.ppc.
                        String name = "stany.ppc";
                        String fileName = mTempPath + name;

                        if (FilePath.exists(fileName)) {
                            mDb.executeNonQuery("DELETE FROM stany");
                            logEvent(R.string.exchange_info_store, EventType.INFO, name);
                            setProgressVisible(true);

                            if (!mDb.importTable("STANY", fileName, this)) {
                                setProgressVisible(false);
                                updateEvent(R.string.exchange_error_store, EventType.ERROR, name);

                                return false;
                            }

                            setProgressVisible(false);
                            updateEvent(R.string.exchange_ok_store, EventType.OK, name);
                        }
                    }

                    logEvent(R.string.exchange_info_update, EventType.INFO);

                    // For each product that has a stany row, a non-zero stany.stan replaces stan
                    // with ilosc, while zero adds ilosc to it; ifnull keeps the old stan when
                    // there is no row. For example, stan 10 and ilosc 3 give 13 when the flag is
                    // zero and 3 otherwise. STANY is emptied afterwards.
                    if (FilePath.exists(mTempPath + "stany.ppc")) {
                        mDb.executeNonQuery(
                                "UPDATE towary SET stan = ifnull(" +
                                        "(SELECT (CASE WHEN stany.stan THEN stany.ilosc ELSE towary.stan + stany.ilosc END) " +
                                        "FROM stany WHERE stany.idtowaru = towary.id), stan)");

                        mDb.executeNonQuery("DELETE FROM stany");
                    }

                    // lock_type is reset to 0 and last_received is stamped only after a full
                    // receive.
                    if (!mUpdateOnly) {
                        mDb.executeNonQuery("REPLACE INTO admin VALUES (?, 0)", "lock_type");
                        mDb.executeNonQuery("REPLACE INTO admin VALUES (?, CURRENT_TIMESTAMP)", "last_received");
                    }

                    mDb.setTransactionSuccessful();
                } finally {
                    mDb.endTransaction();
                }

                updateEvent(R.string.exchange_ok_update, EventType.OK);

                break;
            // Replaces the whole database file with the downloaded copy. The file names match
            // because dispatchPackages has stripped ".zlw" from "<name>.zlw". Nothing happens when
            // that file is absent.
            case DATA_ARCHIVE:
                String databasePath = mDb.getPath();
                String name = mDb.getName();
                String fileName = mTempPath + name;

                if (FilePath.exists(fileName)) {
                    logEvent(R.string.exchange_info_store, EventType.INFO, name);
                    // The database is closed before its file is renamed. The current file is kept
                    // as ".tmp" until the new one opens.
                    mDb.close();

                    File databaseFile = new File(databasePath);
                    File temporaryFile = new File(databasePath + ".tmp");

                    if (!databaseFile.renameTo(temporaryFile)) {
                        mDb.open(mContext, name);
                        updateEvent(R.string.exchange_error_store, EventType.ERROR, name);

                        return false;
                    }

                    // On a failed copy or reopen, the partial file is deleted, the ".tmp" file is
                    // renamed back and the original is reopened before the method returns false.
                    if (!FilePath.copy(fileName, databasePath)) {
                        databaseFile.delete();
                        temporaryFile.renameTo(databaseFile);

                        mDb.open(mContext, name);
                        updateEvent(R.string.exchange_error_store, EventType.ERROR, name);

                        return false;
                    }

                    if (!mDb.open(mContext, name)) {
                        databaseFile.delete();
                        temporaryFile.renameTo(databaseFile);

                        mDb.open(mContext, name);
                        updateEvent(R.string.exchange_error_store, EventType.ERROR, name);

                        return false;
                    }

                    temporaryFile.delete();
                    updateEvent(R.string.exchange_ok_store, EventType.OK, name);
                }
                break;
            // Copies each received settings file over the shared preferences folder, then
            // recreates Profile and Preferences so that they read the new values.
            case DATA_SETTINGS:
                String settingsPath = FilePath.getSharedPreferencesPath(mContext);

                String[] names = {
                        "profile.xml",
                        "settings.xml",
                        "ftp_" + FilePath.changeExtension(mDb.getName(), ".xml")
                };

                // The device name and last database are read before the files are overwritten,
                // because the received settings.xml may carry other values.
                String deviceName = mPrefs.getDeviceName();
                String lastDatabase = mPrefs.getLastDatabase();

                for (String name2 : names) {
                    String fileName2 = mTempPath + name2;

                    if (FilePath.exists(fileName2)) {
                        logEvent(R.string.exchange_info_store, EventType.INFO, name2);

                        FilePath.copy(fileName2, settingsPath + name2);
                        updateEvent(R.string.exchange_ok_store, EventType.OK, name2);
                    }
                }

                mProfile = new Profile(mContext);
                mPrefs = new Preferences(mContext);

                // Keep the local device identity and database selection
                mPrefs.setDeviceName(deviceName);
                mPrefs.setLastDatabase(lastDatabase);
                break;
            // Only profile.xml is handled here, so only Profile is reloaded.
            case DATA_SHARED_SETTINGS:
                String sharedPath = FilePath.getSharedPreferencesPath(mContext);

                String[] sharedNames = {
                        "profile.xml"
                };

                for (String name2 : sharedNames) {
                    String fileName2 = mTempPath + name2;

                    if (FilePath.exists(fileName2)) {
                        logEvent(R.string.exchange_info_store, EventType.INFO, name2);

                        FilePath.copy(fileName2, sharedPath + name2);
                        updateEvent(R.string.exchange_ok_store, EventType.OK, name2);
                    }
                }

                mProfile = new Profile(mContext);

                break;
        }

        return true;
    }

    /**
     * Copies the files downloaded from the inf folder, which receive() passes as images, into the
     * files folder on external storage. Without external storage nothing is copied, and each copy
     * is logged as stored or failed.
     */
    private void importMessages(ArrayList<String> messages) {
        if (mThread.isInterrupted()) {
            return;
        }

        if (messages == null) {
            return;
        }

        String storagePath = FilePath.getExternalStoragePath();

        if (storagePath == null) {
            return;
        }

        storagePath = storagePath + "com.mayer.esale/files/";

        for (String fileName : messages) {
            String name = FilePath.getName(fileName);

            if (FilePath.copy(fileName, storagePath + name)) {
                logEvent(R.string.exchange_ok_store, EventType.OK, name);
            } else {
                logEvent(R.string.exchange_error_store, EventType.ERROR, name);
            }
        }
    }

    /**
     * Writes the files to send into mTempPath and returns their paths. It returns null on
     * interrupt, for DATA_PREVIOUS or when a table export fails; send() treats null as failure.
     */
    private ArrayList<String> exportData() {
        if (mThread.isInterrupted()) {
            return null;
        }

        switch (mDataType) {
            case DATA_PREVIOUS:
                return null;
        }

        logEvent(R.string.exchange_info_prepare, EventType.INFO);

        ArrayList<String> fileNames = new ArrayList<>(6);

        switch (mDataType) {
            case DATA_NORMAL:
                setProgressVisible(true);

                String[] names = new String[] {
                        "klienci.ppc",
                        "naglowki.ppc",
                        "pozycje.ppc"
                };

                String[] tableNames = new String[] {
                        "KLIENCI",
                        "DOKUMENTY",
                        "POZYCJE"
                };

                // The LinkedHashMap keeps the export order: klienci, naglowki, pozycje, rozlicz
                // when present, then konfig.
                LinkedHashMap<String, String> map = new LinkedHashMap<>(6);

                for (int i = 0; i < names.length; i++) {
                    map.put(names[i], tableNames[i]);
                }

                // rozlicz.ppc is exported only when getMaxSettlements() is not 1.
                if (mProfile.getMaxSettlements() != 1) {
                    map.put("rozlicz.ppc", "ROZLICZENIA");
                }

                map.put("konfig.ppc", "KONFIG");

                for (String name : map.keySet()) {
                    String fileName = mTempPath + name;

                    updateEvent(R.string.exchange_info2_prepare, EventType.INFO, name);

                    if (!mDb.exportTable(map.get(name), fileName, mProfile, this)) {
                        setProgressVisible(false);
                        updateEvent(R.string.exchange_error_prepare, EventType.ERROR, name);

                        return null;
                    }

                    // An export that succeeds without writing a file adds nothing to the list.
                    if (FilePath.exists(fileName)) {
                        fileNames.add(fileName);
                    }
                }

                setProgressVisible(false);
                break;
            case DATA_PHOTOS:
            case DATA_PHOTOS_ALL:
                break;
            // Copies the database file and its "-corrupted" sibling into mTempPath; each is queued
            // only when its copy reports success.
            case DATA_ARCHIVE:
                String dataName = mDb.getName();
                String tempDatabaseName = mTempPath + dataName;

                updateEvent(R.string.exchange_info2_prepare, EventType.INFO, dataName);

                if (FilePath.copy(mDb.getPath(), tempDatabaseName)) {
                    fileNames.add(tempDatabaseName);
                }

                String corruptedFileName1 = tempDatabaseName + "-corrupted";
                String corruptedFileName2 = mDb.getPath() + "-corrupted";

                if (FilePath.copy(corruptedFileName2, corruptedFileName1)) {
                    fileNames.add(corruptedFileName1);
                }
                break;
            case DATA_SETTINGS:
                String sourcePath = FilePath.getSharedPreferencesPath(mContext);
                String externalPath = FilePath.getExternalStoragePath();

                String[] settingsNames = {
                        "settings.xml",
                        "ftp_" + FilePath.changeExtension(mDb.getName(), ".xml")
                };

                String[] logNames = {
                    "work.log",
                    "error.log"
                };

                String profilePath = sourcePath + "profile.xml";
                String tempProfilePath = mTempPath + "profile.xml";

                updateEvent(R.string.exchange_info2_prepare, EventType.INFO, "profile.xml");

                // When no profile.xml exists in the preferences folder, the copy bundled as an app
                // asset is sent instead.
                if (FilePath.exists(profilePath)) {
                    if (FilePath.copy(profilePath, tempProfilePath)) {
                        fileNames.add(tempProfilePath);
                    }
                } else {
                    if (FilePath.getAsset(mContext, "profile.xml", tempProfilePath)) {
                        fileNames.add(tempProfilePath);
                    }
                }

                for (String name : settingsNames) {
                    String settingsFileName = sourcePath + name;

                    if (FilePath.exists(settingsFileName)) {
                        updateEvent(R.string.exchange_info2_prepare, EventType.INFO, name);

                        String tempSettingsPath = mTempPath + name;

                        if (FilePath.copy(settingsFileName, tempSettingsPath)) {
                            fileNames.add(tempSettingsPath);
                        }
                    }
                }

                // The log files are read from external storage and are skipped when it is not
                // available.
                if (externalPath != null) {
                    externalPath = externalPath + "com.mayer.esale/";

                    for (String name : logNames) {
                        String logFileName = externalPath + name;

                        if (FilePath.exists(logFileName)) {
                            updateEvent(R.string.exchange_info2_prepare, EventType.INFO, name);

                            String tempLogPath = mTempPath + name;

                            if (FilePath.copy(logFileName, tempLogPath)) {
                                fileNames.add(tempLogPath);
                            }
                        }
                    }
                }
                break;
            case DATA_SHARED_SETTINGS:
                String profilePath2 = FilePath.getSharedPreferencesPath(mContext) + "profile.xml";
                String tempProfilePath2 = mTempPath + "profile.xml";

                updateEvent(R.string.exchange_info2_prepare, EventType.INFO, "profile.xml");

                if (FilePath.exists(profilePath2)) {
                    if (FilePath.copy(profilePath2, tempProfilePath2)) {
                        fileNames.add(tempProfilePath2);
                    }
                } else {
                    if (FilePath.getAsset(mContext, "profile.xml", tempProfilePath2)) {
                        fileNames.add(tempProfilePath2);
                    }
                }

                break;
        }

        updateEvent(R.string.exchange_ok_prepare, EventType.OK);

        return fileNames;
    }

    /**
     * The map is built once and cached. Its keys are the lowercase file names that receive()
     * matches, and its insertion order is the import order in importData.
     */
    private LinkedHashMap<String, String> getPackageNames() {
        if (mPackageNames != null) {
            return mPackageNames;
        }

        mPackageNames = new LinkedHashMap<>();

        mPackageNames.put("konfig.ppc", "KONFIG");
        mPackageNames.put("klienci.ppc", "KLIENCI");
        mPackageNames.put("magazyny.ppc", "MAGAZYNY");
        mPackageNames.put("towary.ppc", "TOWARY");
        mPackageNames.put("rozrach.ppc", "ROZRACHUNKI");
        mPackageNames.put("stany.ppc", "STANY");
        mPackageNames.put("historia.ppc", "HISTORIA");
        mPackageNames.put("mapceny.ppc", "CENY");
        mPackageNames.put("cechynaz.ppc", "CECHY");
        mPackageNames.put("cechywar.ppc", "CECHY_WARTOSCI");
        mPackageNames.put("rabaty.ppc", "RABATY");
        mPackageNames.put("rabaty_g.ppc", "RABATY_GG");
        mPackageNames.put("rabaty_t.ppc", "RABATY_GT");
        mPackageNames.put("rabaty_k.ppc", "RABATY_GK");
        mPackageNames.put("pakiet.ppc", "PROMOCJE");
        mPackageNames.put("pakiet_p.ppc", "PROMOCJE_PROGI");
        mPackageNames.put("pakiet_k.ppc", "PROMOCJE_PODMIOTY");
        mPackageNames.put("pakiet_t.ppc", "PROMOCJE_WARUNKI");
        mPackageNames.put("pakiet_e.ppc", "PROMOCJE_EFEKTY");
        mPackageNames.put("pakiet_g.ppc", "PROMOCJE_GRATISY");
        mPackageNames.put("kody_wiz.ppc", "KODY_WIZYT");
        mPackageNames.put("koncesje.ppc", "ZEZWOLENIA");
        mPackageNames.put("ogranicz.ppc", "OGRANICZENIA");
        mPackageNames.put("barkody.ppc", "BARKODY");

        return mPackageNames;
    }

    /**
     * Used only for the start line written to LogFile; unknown values fall through to
     * "ACTION_UNKNOWN".
     */
    private String getActionString() {
        switch (mActionType) {
            case ACTION_SEND:
                return "ACTION_SEND";
            case ACTION_RECEIVE:
                return "ACTION_RECEIVE";
            case ACTION_SEND_RECEIVE:
                return "ACTION_SEND_RECEIVE";
            case ACTION_PREPARE:
                return "ACTION_PREPARE";
            case ACTION_SEND_PREPARE:
                return "ACTION_SEND_PREPARE";
        }

        return "ACTION_UNKNOWN";
    }

    private String getDataString() {
        switch (mDataType) {
            case DATA_NORMAL:
                return "DATA_NORMAL";
            case DATA_PHOTOS:
                return "DATA_PHOTOS";
            case DATA_PHOTOS_ALL:
                return "DATA_PHOTOS_ALL";
            case DATA_ARCHIVE:
                return "DATA_ARCHIVE";
            case DATA_SETTINGS:
                return "DATA_SETTINGS";
            case DATA_SHARED_SETTINGS:
                return "DATA_SHARED_SETTINGS";
            case DATA_PREVIOUS:
                return "DATA_PREVIOUS";
            default:
                return "DATA_UNKNOWN";
        }
    }

    /**
     * Returns true without doing anything when the action does not include sending. Otherwise it
     * exports and compresses, uploads each file, and for normal and previous data adds the "ok"
     * marker and the fromppc command file.
     */
    private boolean send() {
        if (!isSendAction(mActionType) || mThread.isInterrupted()) {
            return true;
        }

        String remotePath = null;
        ArrayList<String> items = null;
        String packageName = null;

        if (mDataType != DATA_PREVIOUS) {
            items = exportData();

            if (items == null) {
                return false;
            }

            // Settings files are uploaded uncompressed.
            if (mDataType != DATA_SETTINGS && mDataType != DATA_SHARED_SETTINGS) {
                if (!dispatchPackages(items, null, true)) {
                    return false;
                }
            }
        }

        switch (mDataType) {
            case DATA_NORMAL:
            case DATA_PREVIOUS:
                // Normal and previous data go into a new folder under fromppc, named with a
                // 14-digit timestamp; Locale.US keeps the digits ASCII.
                packageName = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());

                remotePath = mFormatter.format("%s/esale%s/%s%s/%s/%s/", mRootPath, mDirSuffix, mName, mNameSuffix, "fromppc", packageName);

                if (!mFtp.createDirectory(remotePath)) {
                    logEvent(R.string.exchange_error_structure, EventType.ERROR, packageName);

                    return false;
                }

                break;
            case DATA_ARCHIVE:
                remotePath = mFormatter.format("%s/esale%s/%s%s/%s/", mRootPath, mDirSuffix, mName, mNameSuffix, "backup");

                break;
            case DATA_SETTINGS:
                remotePath = mFormatter.format("%s/esale%s/%s%s/", mRootPath, mDirSuffix, mName, mNameSuffix);

                break;
            case DATA_SHARED_SETTINGS:
                remotePath = mFormatter.format("%s/esale%s/", mRootPath, mDirSuffix);

                break;
            // Any data type without a remote target here, including the photo types, makes send()
            // return false.
            default:
                return false;
        }

        // Previous data is not exported; it is read from the local "archive/" folder filled by
        // createPreviousData. If that folder is missing, items stays null.
        if (mDataType == DATA_PREVIOUS) {
            File previousDirectory = new File(mDataPath, "archive/");

            if (previousDirectory.exists()) {
                File[] files = previousDirectory.listFiles();

                items = new ArrayList<>(6);

                if (files != null) for (File file : files) {
                    items.add(file.getPath());
                }
            }
        }

        // An empty list returns true without any marker files; only DATA_PREVIOUS reports that
        // there was nothing to send.
        if (items == null || items.isEmpty()) {
            if (mDataType == DATA_PREVIOUS) {
                logEvent(R.string.exchange_info_nodata, EventType.OK);
            }

            return true;
        }

        // The first upload that fails after its retries stops the send and returns false.
        for (String fileName : items) {
            String name = FilePath.getName(fileName);

            logEvent(R.string.exchange_info_send, EventType.INFO, name);

            if (uploadFile(fileName, remotePath + name)) {
                updateEvent(R.string.exchange_ok_send, EventType.OK, name);
            } else {
                updateEvent(R.string.exchange_error_send, EventType.ERROR, name, mFtp.getLastError());

                return false;
            }
        }

        if (mDataType != DATA_NORMAL && mDataType != DATA_PREVIOUS) {
            return true;
        }

        StringBuilder stringBuilder = new StringBuilder();

        // The "ok" marker holds two lines: "ok" and the license serial number. It is uploaded
        // after all data files.
        stringBuilder.append("ok").append("\r\n");
        stringBuilder.append(License.getSerialNumber());

        File file = createFileWithContent(mTempPath + "ok", stringBuilder.toString());

        if (!uploadFile(file.getPath(), remotePath + "ok")) {
            logEvent(R.string.exchange_error_send, EventType.ERROR, "ok", mFtp.getLastError());

            return false;
        }

        logEvent(R.string.exchange_ok_send, EventType.OK, "ok");
        file.delete();

        // The command file sits at the esale level. For example, name "demo" with no suffix gives
        // "<root>/esale/fromppc.demo.cmd". The old file is removed before the upload, and a failed
        // upload is only logged.
        String cmdPath = mFormatter.format("%s/esale%s/fromppc.%s%s.cmd", mRootPath, mDirSuffix, mName, mNameSuffix);
        String cmdName = FilePath.getName(cmdPath);

        file = createFileWithContent(mTempPath + cmdName, "\r\n");

        mFtp.removeFile(cmdPath);

        if (uploadFile(file.getPath(), cmdPath)) {
            logEvent(R.string.exchange_ok_send, EventType.OK, cmdName);
        } else {
            logEvent(R.string.exchange_error_send, EventType.ERROR, cmdName, mFtp.getLastError());
        }

        // After a normal send, the compressed files are archived and then deleted, and the local
        // database is updated.
        if (mDataType == DATA_NORMAL) {
            createPreviousData(items);

            for (String temporaryFileName : items) {
                new File(temporaryFileName).delete();
            }

            // The current lock_type is read before the transaction so that its new value can be
            // computed from it.
            int lockType = mDb.executeInt("SELECT wartosc FROM admin WHERE klucz = ?", "lock_type");

            mDb.beginTransaction();

            try {
                // Clear bit 2 of the lock type after a successful send
                mDb.executeNonQuery("REPLACE INTO admin VALUES (?, ?)", "lock_type", lockType & ~2);
                mDb.executeNonQuery("REPLACE INTO admin VALUES (?, CURRENT_TIMESTAMP)", "last_send");

                if (mProfile.getPreserveSentDocuments()) {
                    // In arithmetic terms, 13 is 1|4|8 and 12 is 4|8. The first query sets the
                    // value-1 flag on documents with none of those three flags set; the second
                    // deletes documents with neither 4 nor 8 set.
                    mDb.executeNonQuery("UPDATE dokumenty SET flagi = flagi | ? WHERE (flagi & ?) = 0", 1, 13);
                } else {
                    mDb.executeNonQuery("DELETE FROM dokumenty WHERE (flagi & ?) = 0", 12);

                    mDb.executeNonQuery("UPDATE klienci SET nowy = 0 WHERE nowy != 0");
                }

                mDb.setTransactionSuccessful();
            } finally {
                mDb.endTransaction();
            }
        } else {
            // A resend of previous data changes no database state; only the package folder name is
            // logged.
            LogFile.log("Previous data send; Package = " + packageName);
        }

        return true;
    }

    private boolean prepare() {
        return prepare(false);
    }

    /**
     * force lets receive() request data even when the action is not a prepare action. The command
     * file holds mTrace and mClass on two lines and replaces any older one. Progress messages are
     * shown only for ACTION_PREPARE.
     */
    private boolean prepare(boolean force) {
        if ((!force && !isPrepareAction(mActionType)) || mThread.isInterrupted()) {
            return true;
        }

        if (mActionType == ACTION_PREPARE) {
            logEvent(R.string.exchange_info_prepare, EventType.INFO);
        }

        // For example, name "demo" with suffix "_1" gives "<root>/esale/toppc.demo_1.cmd".
        String remotePath = mFormatter.format("%s/esale%s/toppc.%s%s.cmd", mRootPath, mDirSuffix, mName, mNameSuffix);
        String cmdName = FilePath.getName(remotePath);

        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append(mTrace).append("\r\n");
        stringBuilder.append(mClass);

        mFtp.removeFile(remotePath);

        File file = createFileWithContent(mTempPath + cmdName, stringBuilder.toString());

        if (mActionType == ACTION_PREPARE) {
            updateEvent(R.string.exchange_ok_prepare, EventType.OK);
        }

        if (uploadFile(file.getPath(), remotePath)) {
            if (mActionType == ACTION_PREPARE) {
                logEvent(R.string.exchange_ok_send, EventType.OK, cmdName);
            }
        } else {
            logEvent(R.string.exchange_error_send, EventType.ERROR, cmdName, mFtp.getLastError());

            return false;
        }

        return true;
    }

    /**
     * Returns true without doing anything when the action does not include receiving. Otherwise it
     * downloads according to mDataType, disconnects, decompresses, imports and copies messages.
     */
    private boolean receive() {
        if (!isReceiveAction(mActionType) || mThread.isInterrupted()) {
            return true;
        }

        ArrayList<String> packages = new ArrayList<>(5);
        ArrayList<String> images = null;

        if (mDataType != DATA_NORMAL && mDataType != DATA_PHOTOS && mDataType != DATA_PHOTOS_ALL) {
            logEvent(R.string.exchange_info_receive, EventType.OK);
        }

        switch (mDataType) {
            case DATA_NORMAL:
                String remotePath = mFormatter.format("%s/esale%s/%s%s/%s/", mRootPath, mDirSuffix, mName, mNameSuffix, "toppc");
                String okFileName = remotePath + "ok";

                logEvent(R.string.exchange_info_waiting, EventType.INFO);

                // Request the data and wait until the server marks it ready
                if (!mFtp.getFileExists(okFileName)) {
                    if (!prepare(true)) {
                        return false;
                    }

                    do {
                        if (mThread.isInterrupted()) {
                            updateEvent(R.string.exchange_error_waiting, EventType.ERROR);

                            return false;
                        }

                        SystemClock.sleep(3000);
                    } while (!mFtp.getFileExists(okFileName));
                }

                updateEvent(R.string.exchange_info_receive, EventType.OK);

                // Compressed packages are listed first. When there are none, every name in the
                // folder is listed so that uncompressed packages are found.
                ArrayList<String> names = mFtp.list(remotePath, "*.ppc.zlw");

                if (names == null) {
                    logEvent(R.string.exchange_error_listing, EventType.ERROR, mFtp.getLastError());

                    return false;
                }

                if (names.isEmpty()) {
                    names = mFtp.listNames(remotePath);
                }

                if (names == null) {
                    logEvent(R.string.exchange_error_listing, EventType.ERROR, mFtp.getLastError());

                    return false;
                }

                if (names.isEmpty()) {
                    logEvent(R.string.exchange_error_nodata, EventType.ERROR);

                    return false;
                }

                // Update-only mode accepts stany.ppc alone; otherwise every key of getPackageNames
                // is accepted.
                Set<String> targetFileNames = mUpdateOnly ?
                        new HashSet<String>(Collections.singletonList("stany.ppc")) :
                        getPackageNames().keySet();

                ArrayList<String> fileNames = new ArrayList<>(targetFileNames.size());

                for (String name : names) {
                    // ".zlw" is removed before lowercasing, so "Towary.ppc.zlw" becomes
                    // "towary.ppc" and matches.
                    if (targetFileNames.contains(name.replace(".zlw", "").toLowerCase(Locale.getDefault()))) {
                        fileNames.add(name);
                    }
                }

                if (!fileNames.isEmpty()) {
                    for (String name : fileNames) {
                        // Local names are lowercased so that importData finds them as mTempPath
                        // plus a lowercase key.
                        String newPackageName = name.toLowerCase(Locale.getDefault());
                        String localPath = mTempPath + newPackageName;

                        logEvent(R.string.exchange_info_receive2, EventType.INFO, newPackageName);

                        if (downloadFile(remotePath + name, localPath)) {
                            updateEvent(R.string.exchange_ok_receive, EventType.OK, newPackageName);
                            packages.add(localPath);
                        } else {
                            updateEvent(R.string.exchange_error_receive, EventType.ERROR, newPackageName, mFtp.getLastError());

                            return false;
                        }
                    }
                } else {
                    // When no listed file is a known package, the folder contents and the marker
                    // are removed from the server and the receive fails.
                    for (String name : names) {
                        mFtp.removeFile(remotePath + name);
                    }

                    mFtp.removeFile(remotePath + "ok");

                    logEvent(R.string.exchange_error_nodata, EventType.ERROR);

                    return false;
                }

                String infPath = mFormatter.format("%s/esale%s/%s%s/%s/", mRootPath, mDirSuffix, mName, mNameSuffix, "inf");

                ArrayList<String> infNames = mFtp.list(infPath, "*.*");

                // Inf files are fetched only when external storage exists, because importMessages
                // copies them there. A failed download is logged but does not stop the receive.
                if (infNames != null && !infNames.isEmpty() && FilePath.getExternalStoragePath() != null) {
                    images = new ArrayList<>(infNames.size());

                    for (String name : infNames) {
                        if (!isPlainFileName(name)) {
                            continue;
                        }

                        logEvent(R.string.exchange_info_receive2, EventType.INFO, name);

                        if (downloadFile(infPath + name, mTempPath + name)) {
                            updateEvent(R.string.exchange_ok_receive, EventType.OK, name);
                            images.add(mTempPath + name);
                        } else {
                            updateEvent(R.string.exchange_error_receive, EventType.ERROR, name, mFtp.getLastError());
                        }
                    }
                }

                // Every listed toppc file, matched or not, every inf entry and the "ok" marker are
                // removed from the server before decompression and import run.
                for (String name : names) {
                    mFtp.removeFile(remotePath + name);
                }

                if (infNames != null) {
                    for (String name : infNames) {
                        mFtp.removeFile(infPath + name);
                    }
                }

                mFtp.removeFile(remotePath + "ok");

                break;
            case DATA_PHOTOS:
            case DATA_PHOTOS_ALL:
                String externalPath = FilePath.getExternalStoragePath();

                if (externalPath == null) {
                    logEvent(R.string.exchange_error_no_ext_storage, EventType.ERROR);

                    return false;
                }

                externalPath = externalPath + "photos/";

                // Photos come from the shared "pic" folder and are fetched only after the server
                // has placed an "ok" marker there.
                remotePath = mFormatter.format("%s/esale%s/%s%s", mRootPath, mDirSuffix, "pic", "/");

                if (!mFtp.getFileExists(remotePath + "ok")) {
                    logEvent(R.string.exchange_info_no_new_photos, EventType.INFO);

                    break;
                }

                names = mFtp.list(remotePath, "*.jpg");

                if (names == null) {
                    logEvent(R.string.exchange_error_listing, EventType.ERROR, mFtp.getLastError());

                    return false;
                }

                int counter = 0;

                File directory = new File(externalPath);

                if (!directory.exists()) {
                    directory.mkdirs();
                }

                String[] internalNames = directory.list();

                // DATA_PHOTOS downloads only new photos or those whose size differs, then deletes
                // local photos that the server no longer lists. DATA_PHOTOS_ALL deletes every
                // local photo and downloads them all again.
                if (mDataType == DATA_PHOTOS) {
                    ArrayList<String> internalFileNames = new ArrayList<>(internalNames.length);

                    Collections.addAll(internalFileNames, internalNames);

                    for (String name : names) {
                        if (!isPlainFileName(name)) {
                            continue;
                        }

                        boolean flag = internalFileNames.contains(name);
                        File file = new File(externalPath, name);

                        // Skip photos already present with the same size
                        if (flag) {
                            long fileSize = mFtp.getFileSize(remotePath + name);

                            if (fileSize == file.length()) {
                                continue;
                            }
                        }

                        logEvent(R.string.exchange_info_receive2, EventType.INFO, name);

                        if (downloadFile(remotePath + name, externalPath + name)) {
                            updateEvent(R.string.exchange_ok_receive, EventType.OK, name);
                        } else {
                            updateEvent(R.string.exchange_error_receive, EventType.ERROR, name, mFtp.getLastError());
                        }

                        // Counts attempted downloads, failed ones included; a count of zero
                        // reports that there were no new photos.
                        counter++;
                    }

                    for (String name : internalFileNames) {
                        if (!names.contains(name)) {
                            new File(externalPath, name).delete();
                        }
                    }
                } else {
                    for (String name : internalNames) {
                        new File(externalPath, name).delete();
                    }

                    for (String name : names) {
                        if (!isPlainFileName(name)) {
                            continue;
                        }

                        logEvent(R.string.exchange_info_receive2, EventType.INFO, name);

                        if (downloadFile(remotePath + name, externalPath + name)) {
                            updateEvent(R.string.exchange_ok_receive, EventType.OK, name);
                        } else {
                            updateEvent(R.string.exchange_error_receive, EventType.ERROR, name, mFtp.getLastError());
                        }

                        counter++;
                    }
                }

                if (counter == 0) {
                    logEvent(R.string.exchange_info_no_new_photos, EventType.INFO);
                }

                break;
            case DATA_ARCHIVE:
                remotePath = mFormatter.format("%s/esale%s/%s%s/%s/", mRootPath, mDirSuffix, mName, mNameSuffix, "backup");
                // A missing backup on the server is not a failure: the packages list stays empty
                // and importData finds no file to restore.
                String packageName = mDb.getName() + ".zlw";

                if (!mFtp.getFileExists(remotePath + packageName)) {
                    break;
                }

                logEvent(R.string.exchange_info_receive2, EventType.INFO, packageName);

                if (downloadFile(remotePath + packageName, mTempPath + packageName)) {
                    updateEvent(R.string.exchange_ok_receive, EventType.OK, packageName);
                    packages.add(mTempPath + packageName);
                } else {
                    updateEvent(R.string.exchange_error_receive, EventType.ERROR, packageName, mFtp.getLastError());

                    return false;
                }
                break;
            case DATA_SETTINGS:
                // Each settings file is optional, but one that exists and fails to download stops
                // the receive.
                remotePath = mFormatter.format("%s/esale%s/%s%s/", mRootPath, mDirSuffix, mName, mNameSuffix);

                String[] settingsNames = new String[] {
                        "profile.xml",
                        "settings.xml",
                        "ftp_" + FilePath.changeExtension(mDb.getName(), ".xml")
                };

                for (String name : settingsNames) {
                    if (!mFtp.getFileExists(remotePath + name)) {
                        continue;
                    }

                    logEvent(R.string.exchange_info_receive2, EventType.INFO, name);

                    if (downloadFile(remotePath + name, mTempPath + name)) {
                        updateEvent(R.string.exchange_ok_receive, EventType.OK, name);
                        packages.add(mTempPath + name);
                    } else {
                        updateEvent(R.string.exchange_error_receive, EventType.ERROR, name, mFtp.getLastError());

                        return false;
                    }
                }

                break;
            case DATA_SHARED_SETTINGS:
                remotePath = mFormatter.format("%s/esale%s/", mRootPath, mDirSuffix);

                String[] sharedNames = new String[] {
                        "profile.xml"
                };

                for (String name : sharedNames) {
                    if (!mFtp.getFileExists(remotePath + name)) {
                        continue;
                    }

                    logEvent(R.string.exchange_info_receive2, EventType.INFO, name);

                    if (downloadFile(remotePath + name, mTempPath + name)) {
                        updateEvent(R.string.exchange_ok_receive, EventType.OK, name);
                        packages.add(mTempPath + name);
                    } else {
                        updateEvent(R.string.exchange_error_receive, EventType.ERROR, name, mFtp.getLastError());

                        return false;
                    }
                }

                break;
        }

        // Decompression and import are local work, so the connection is closed first; run()'s
        // finally block calls disconnect again.
        mFtp.disconnect();

        if (!dispatchPackages(packages, images, false)) {
            return false;
        }

        if (!importData()) {
            return false;
        }

        importMessages(images);

        return true;
    }

    /**
     * Rejects empty names, "." and "..", and any name containing either slash. Names are appended
     * to local and remote paths, so "../x.jpg" could otherwise land outside the target folder.
     */
    private static boolean isPlainFileName(String name) {
        return !TextUtils.isEmpty(name) && !".".equals(name) && !"..".equals(name)
                && name.indexOf('/') < 0 && name.indexOf('\\') < 0;
    }

    /**
     * Public so that callers can tell in advance which steps an action type will run.
     */
    public static boolean isPrepareAction(int actionType) {
        return actionType == ACTION_PREPARE || actionType == ACTION_SEND_PREPARE;
    }

    public static boolean isReceiveAction(int actionType) {
        return actionType == ACTION_RECEIVE || actionType == ACTION_SEND_RECEIVE;
    }

    public static boolean isSendAction(int actionType) {
        return actionType == ACTION_SEND || actionType == ACTION_SEND_RECEIVE || actionType == ACTION_SEND_PREPARE;
    }
}
