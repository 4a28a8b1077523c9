package net;

import data.FtpPreferences;

public final class FtpClientFactory {
    
    /**
     * Returns null for null settings. Type 2 picks the Http client. Type 1 (Msc) and every other
     * value, including 0, use the Apache client. The Http client takes no passive-mode flag.
     */
    public static FtpClient create(final FtpPreferences settings) {

        if (settings == null) { return null; }

        switch (settings.type) {

            case 1: return new ApacheFtpClient(settings.server, settings.altServer, settings.user, settings.password, settings.port, settings.isPassive);

            case 2: return new HttpFtpClient(settings.server, settings.altServer, settings.user, settings.password, settings.port);

            default: return new ApacheFtpClient(settings.server, settings.altServer, settings.user, settings.password, settings.port, settings.isPassive);

        }

    }

}
