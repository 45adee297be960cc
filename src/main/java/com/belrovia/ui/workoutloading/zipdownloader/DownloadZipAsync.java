package com.belrovia.ui.workoutloading.zipdownloader;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Downloads the given URLs in order on a background thread and reports progress and the saved
 * files to a PostDownload callback on the UI thread.
 */
public class DownloadZipAsync extends AsyncTask<String, String, String> {

    private Context context;
    private PostDownload callback;
    private static final String TAG = DownloadZipAsync.class.getSimpleName();
    public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
    private FileDescriptor fd;
    private File file;
    private String downloadLocation;
    private File audiofile;
    private String audiodownloadLocation;
    double incrementValue = 0;


    public DownloadZipAsync(String downlocation, String audiodownloadLocation, Context context, PostDownload callback) {
        this.context = context;
        this.callback = callback;
        downloadLocation = downlocation;
        this.audiodownloadLocation = audiodownloadLocation;
    }

    /**
     * Before starting background thread
     */

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * Downloading file in background thread
     */

    @Override
    protected String doInBackground(String... f_url) {

        try {
            InputStream input;
            FileOutputStream audioOutput = null;
            FileOutputStream output = null;
            // The first URL is saved to downloadLocation; every later URL is written to
            // audiodownloadLocation.
            for (int i = 0; i < f_url.length; i++) {
                Log.d(TAG, "file url = " + f_url[i]);
                URL url = new URL(f_url[i]);
                URLConnection conection = url.openConnection();
                conection.connect();
                // used to compute the download progress
                int lenghtOfFile = conection.getContentLength();
                Log.d(TAG, "Length of the file: " + lenghtOfFile);

                // download the file
                input = new BufferedInputStream(url.openStream());

                // Output stream
                if (i == 0) {
                    file = new File(downloadLocation);
                    output = new FileOutputStream(file);
                    Log.d(TAG, "file saved at " + file.getAbsolutePath());
                    fd = output.getFD();
                    byte data[] = new byte[1024];

                    int count;
                    while ((count = input.read(data)) != -1) {
                        // Each file adds up to 40 progress units, scaled by its content length.
                        // For example, a 1024-byte read of a 2048-byte file adds 20, so two files
                        // reach 80. A file of unknown length (-1) adds nothing.
                        if (lenghtOfFile > 0) incrementValue += count * 40 / (double) lenghtOfFile;
                        // publishing the progress....
                        // After this onProgressUpdate will be called
                        publishProgress("" + (int) incrementValue);

                        // writing data to file
                        output.write(data, 0, count);
                    }
                    output.flush();
                    output.close();
                    input.close();
                } else {
                    audiofile = new File(audiodownloadLocation);
                    audioOutput = new FileOutputStream(audiofile);
                    Log.d(TAG, "file saved at " + audiofile.getAbsolutePath());
                    fd = audioOutput.getFD();

                    byte audiodata[] = new byte[1024];

                    int count;
                    while ((count = input.read(audiodata)) != -1) {
                        if (lenghtOfFile > 0) incrementValue += count * 40 / (double) lenghtOfFile;
                        // publishing the progress....
                        // After this onProgressUpdate will be called
                        publishProgress("" + (int) incrementValue);

                        // writing data to file
                        audioOutput.write(audiodata, 0, count);
                    }

                    audioOutput.flush();
                    audioOutput.close();
                    input.close();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            // A failed download reports no image file, so the callback treats it as failed.
            file = null;
        }

        // The result is always null, and onPostExecute does not use it.
        return null;
    }


    /**
     * Updating progress bar
     */
    @Override
    protected void onProgressUpdate(String... progress) {
        // setting progress percentage
        callback.progressUpdate(progress[0]);
    }

    @Override
    protected void onPostExecute(String result) {
        // downloadDone is skipped if the task was cancelled or no callback was given.
        if (!isCancelled() && callback != null) {
            callback.downloadDone(file, audiofile);
        }
    }


    /**
     * Both methods are called on the UI thread, from onProgressUpdate and onPostExecute.
     */
    public interface PostDownload {
        void progressUpdate(String progress);

        void downloadDone(File file, File audioFile);
    }
}
