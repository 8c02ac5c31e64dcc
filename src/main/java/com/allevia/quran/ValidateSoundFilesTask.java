/*
 * Verifies the expansion files in the background and reports the result on the Help screen.
 * onPreExecute shows a verifying message; doInBackground checks that each file in Config.xAPKS
 * exists at its expected size and then recomputes a CRC32 for every zip entry that carries one;
 * onPostExecute turns the Boolean result into an ok message with the test button or a failure
 * message with the download button. It reads Help's public views and mCancelValidation flag, so it
 * needs a live Help instance.
 */
package com.allevia.quran;

import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.View;

import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.android.vending.expansion.zipfile.ZipResourceFile.ZipEntryRO;
import com.allevia.menshawy.R;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.Helpers;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.zip.CRC32;

public class ValidateSoundFilesTask extends AsyncTask<Void, DownloadProgressInfo, Object> {

    public final Help helpScreen;

    public ValidateSoundFilesTask(final Help helpScreen) {
        this.helpScreen = helpScreen;
    }


    @Override
    public void onPreExecute() {
        helpScreen.validate_apk_file.setVisibility(View.VISIBLE);
        helpScreen.validate_apk_file.setText(R.string.text_verifying_sound_files);
        super.onPreExecute();
    }

    @Override
    public void onPostExecute(Object result) {
        // doInBackground returns only Boolean.TRUE or Boolean.FALSE, so the cast and unboxing
        // always see one of those two values.
        Boolean value = (Boolean) (result);
        if (value) {
            helpScreen.validate_apk_file.setText(R.string.sound_files_ok);
            helpScreen.test_sound_files_btn.setVisibility(View.VISIBLE);
        } else {
            helpScreen.validate_apk_file.setText(R.string.text_validation_failed);
            helpScreen.download_sound_files_btn.setVisibility(View.VISIBLE);
        }
        // ValidationResultScroll is posted to run after these text and visibility changes are
        // applied.
        helpScreen.scrollView.post(new ValidationResultScroll(this));
        super.onPostExecute(result);
    }


    @Override
    public Object doInBackground(Void[] param) {
        for (XFile xf : Config.xAPKS) {
            String fileName = Helpers.getExpansionAPKFileName(
                    helpScreen,
                    xf.mIsMain,
                    xf.mFileVersion);
            // A missing or wrong-size file fails at once, before any zip is opened.
            if (!Helpers.doesFileExist(helpScreen, fileName, xf.mFileSize, false)) {
                return Boolean.FALSE;
            }

            // Turns the bare expansion file name into the full path where the downloader helpers
            // keep it.
            String fileName2 = Helpers.generateSaveFileName(helpScreen, fileName);
            // A 0x40000-byte (256 KiB) buffer is allocated per expansion file and reused for each
            // of its entries.
            byte[] buf = new byte[0x40000];
            try {
                ZipResourceFile zrf = new ZipResourceFile(fileName2);
                ZipEntryRO[] entries = zrf.getAllEntries();
                long totalCompressedLength = 0;
                for (ZipEntryRO entry : entries) {
                    totalCompressedLength += entry.mCompressedLength;
                }
                float averageVerifySpeed = 0;

                /**
                 * Then calculate a CRC for every file in the Zip file, comparing it to what is
                 * stored in the Zip directory. Note that for compressed Zip files we must
                 * extract the contents to do this comparison.
                 */
                for (ZipEntryRO entry : entries) {
                    // Entries whose stored CRC is -1 are skipped without being read.
                    if (-1 != entry.mCRC32) {
                        long length = entry.mUncompressedLength;
                        CRC32 crc = new CRC32();
                        DataInputStream dis = null;
                        try {
                            dis = new DataInputStream(zrf.getInputStream(entry.mFileName));

                            long startTime = SystemClock.uptimeMillis();
                            // Reads the uncompressed content in chunks of at most the buffer size;
                            // an entry of 600000 bytes is read as 262144, 262144 and 75712 bytes.
                            // readFully throws an EOFException if the stream ends early, which
                            // fails validation.
                            while (length > 0) {
                                int seek =
                                        (int) (length > buf.length ? buf.length : length);
                                dis.readFully(buf, 0, seek);
                                crc.update(buf, 0, seek);
                                length -= seek;
                                long currentTime = SystemClock.uptimeMillis();
                                long timePassed = currentTime - startTime;
                                if (timePassed > 0) {
                                    // Bytes per millisecond for this chunk, blended into a moving
                                    // average that keeps 99.5% of the old value; the first sample
                                    // sets the average directly.
                                    float currentSpeedSample = (float) seek / (float) timePassed;
                                    if (0 != averageVerifySpeed) {
                                        averageVerifySpeed =
                                                0.995f * averageVerifySpeed + 0.005f
                                                        * currentSpeedSample;
                                    } else {
                                        averageVerifySpeed = currentSpeedSample;
                                    }
                                }
                                startTime = currentTime;
                                // Cancellation is checked after every chunk and returns TRUE, so a
                                // check cut short by closing the screen does not count as a
                                // failure.
                                if (helpScreen.mCancelValidation) {
                                    return Boolean.TRUE;
                                }

                            }
                            // One wrong CRC fails the whole check without reading the remaining
                            // entries or files.
                            if (crc.getValue() != entry.mCRC32) {
                                return Boolean.FALSE;

                            }
                        } finally {
                            // The stream is closed on every exit path, including the early returns
                            // for cancellation and CRC mismatch.
                            if (null != dis) {
                                dis.close();
                            }
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                // Any IOException, such as an unreadable zip or a truncated entry, fails
                // validation.
                return Boolean.FALSE;
            }

        }
        // Reached only when every listed file exists and all its checked entries match; an empty
        // list also passes.
        return Boolean.TRUE;
    }

    @Override
    public void onProgressUpdate(DownloadProgressInfo[] values) {
        super.onProgressUpdate(values);
    }
}
