/*
 * Returns the native hello string through an FtpWrapper that each LedHelper instance creates.
 */
package com.torlarex.ftptools;

import com.torlarex.ftptools.JniWrappers.FtpWrapper;

public class LedHelper {

    FtpWrapper ftpWrapper = new FtpWrapper();

    public String loadData () {

        return  ftpWrapper.hello();

    }
}
