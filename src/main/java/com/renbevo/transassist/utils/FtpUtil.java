package com.renbevo.transassist.utils;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;
import org.kknickkk.spider.Globals;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * One FTP session with the device. Call from a background thread, except logout.
 */
public class FtpUtil {
    private static FtpUtil instance;
    private final FTPClient ftpClient = new FTPClient();

    public static synchronized FtpUtil getInstance() {
        if (instance == null) {
            instance = new FtpUtil();
        }
        return instance;
    }

    /**
     * Ends any earlier session, then connects and logs in for binary, passive transfers.
     */
    public synchronized boolean ftpConnect(String host, String user, String password, int port) {
        logout();
        try {
            ftpClient.connect(host, port);
            if (FTPReply.isPositiveCompletion(ftpClient.getReplyCode()) && ftpClient.login(user, password)) {
                ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
                ftpClient.enterLocalPassiveMode();
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        logout();
        return false;
    }

    /**
     * Fetches remoteDir + fileName into localDir under the same name. False when not connected
     * or when the device has no such file.
     */
    public synchronized boolean downloadFile(String remoteDir, String fileName, String localDir) {
        if (!ftpClient.isConnected()) {
            return false;
        }
        File local = new File(localDir, fileName);
        boolean done = false;
        try (OutputStream out = new FileOutputStream(local)) {
            done = ftpClient.retrieveFile(remoteDir + fileName, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (!done) {
            local.delete();
        }
        return done;
    }

    /**
     * Stores the local file as Globals.currentPath + remoteName on the device.
     */
    public synchronized boolean ftpUpload(String localPath, String remoteName) {
        if (!ftpClient.isConnected()) {
            return false;
        }
        try (InputStream in = new FileInputStream(localPath)) {
            return ftpClient.storeFile(Globals.currentPath + remoteName, in);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public synchronized void logout() {
        if (!ftpClient.isConnected()) {
            return;
        }
        try {
            ftpClient.logout();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            ftpClient.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
