/*
 * Stand-in for the outside SFTP helper library org.kknickkk.spider, which can't be had: a small
 * working replacement on JSch, written from this app's callers. Each task reports its end as an
 * EventBusMessage on EventBus.getDefault().
 */
package org.kknickkk.spider;

import android.content.Context;
import android.os.AsyncTask;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;
import com.renbevo.transassist.bean.EventBusMessage;

import org.greenrobot.eventbus.EventBus;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Tasks {
    private static final int TIMEOUT = 10000;

    /**
     * execute(user, host, port, _, _, password, _): opens a password SSH session, keeps it in
     * Globals.session and returns it; null when it fails.
     */
    public static class ConnectTask extends AsyncTask<String, Void, Session> {

        public ConnectTask(Context context) {
        }

        @Override
        protected Session doInBackground(String... params) {
            try {
                Session session = new JSch().getSession(params[0], params[1], Integer.parseInt(params[2]));
                session.setPassword(params[5]);
                session.setConfig("StrictHostKeyChecking", "no");
                session.connect(TIMEOUT);
                Globals.session = session;
                return session;
            } catch (JSchException e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    /**
     * execute(dir): opens an SFTP channel on Globals.session, lists dir and posts ACTION_GETFILE
     * with the file names.
     */
    public static class GetFilesTask2 extends AsyncTask<String, Void, List<String>> {

        @Override
        protected List<String> doInBackground(String... params) {
            try {
                ChannelSftp channel = (ChannelSftp) Globals.session.openChannel("sftp");
                channel.connect(TIMEOUT);
                Globals.channel = channel;
                List<String> names = new ArrayList<>();
                for (Object entry : channel.ls(params[0])) {
                    names.add(((ChannelSftp.LsEntry) entry).getFilename());
                }
                return names;
            } catch (JSchException | SftpException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<String> names) {
            if (names != null) {
                EventBus.getDefault().post(new EventBusMessage(EventBusMessage.ACTION_GETFILE, names));
            }
        }
    }

    /**
     * execute(name): fetches Globals.currentPath/name into the download folder and posts
     * ACTION_DOWNLOADED.
     */
    public static class DownloadTask2 extends AsyncTask<String, Void, Boolean> {
        private final File folder;

        public DownloadTask2(Context context) {
            folder = new File(context.getExternalFilesDir(null), Globals.downloadFolder);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            folder.mkdirs();
            try {
                Globals.channel.get(Globals.currentPath + "/" + params[0], new File(folder, params[0]).getAbsolutePath());
                return true;
            } catch (SftpException e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean done) {
            if (done) {
                EventBus.getDefault().post(new EventBusMessage(EventBusMessage.ACTION_DOWNLOADED));
            }
        }
    }

    /**
     * execute(dir): writes Globals.fileUpBytes as dir/Globals.fileUpName, showing
     * Globals.mProgressDialogUpload meanwhile, and posts ACTION_UPLOADED.
     */
    public static class UploadTask extends AsyncTask<String, Void, Boolean> {

        public UploadTask(Context context) {
        }

        @Override
        protected void onPreExecute() {
            Globals.mProgressDialogUpload.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                Globals.channel.put(new ByteArrayInputStream(Globals.fileUpBytes), params[0] + "/" + Globals.fileUpName);
                return true;
            } catch (SftpException e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean done) {
            Globals.mProgressDialogUpload.dismiss();
            if (done) {
                EventBus.getDefault().post(new EventBusMessage(EventBusMessage.ACTION_UPLOADED));
            }
        }
    }
}
