/*
 * Holds the name, path, version and beta flag of an update package.
 */
package net;

import android.text.TextUtils;

import data.Version;

public final class UpdatePackage {

    protected String mName;
    protected String mPath;
    protected Version mVersion;
    protected boolean mBeta;

    /**
     * Valid only with a non-empty name and path and a version; the beta flag is not checked.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(mName) && !TextUtils.isEmpty(mPath) && mVersion != null;
    }

    public String getPath() { return mPath; }

    public Version getVersion() { return mVersion; }

    public boolean isBeta() { return mBeta; }

}
