/*
 * Mutable FTP connection settings with constructor defaults of directory "/", empty suffixes, port
 * 21 and passive mode; type starts at 0, and server, altServer, user and password start null.
 */
package data;

public final class FtpPreferences {

    public int type;
    public String server;
    public String altServer;
    public String user;
    public String password;
    public String directory;
    public String directorySuffix;
    public String deviceSuffix;
    public int port;
    public boolean isPassive;

    public FtpPreferences() {
        directory = "/";
        directorySuffix = "";
        deviceSuffix = "";
        port = 21;
        isPassive = true;
    }

}
