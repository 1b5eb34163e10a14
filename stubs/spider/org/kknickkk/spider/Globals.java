/*
 * Stand-in for the outside SFTP helper library org.kknickkk.spider, which can't be had: a small
 * working replacement on JSch, written from this app's callers. Shared state of the tasks in Tasks.
 */
package org.kknickkk.spider;

import android.app.ProgressDialog;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.Session;

public class Globals {
    /** Name under which UploadTask stores fileUpBytes. */
    public static String fileUpName;
    /** Remote folder that GetFilesTask2 lists and DownloadTask2 reads from. */
    public static String currentPath;
    /** Folder under getExternalFilesDir(null) that DownloadTask2 writes into. */
    public static String downloadFolder = "download";
    public static Session session;
    public static ChannelSftp channel;
    public static byte[] fileUpBytes;
    /** Shown while UploadTask runs. */
    public static ProgressDialog mProgressDialogUpload;
}
