/*
 * Starts the expansion-file download service for the broadcast it receives, by calling
 * DownloaderClientMarshaller.startDownloadServiceIfRequired with ExpansionDownloadService. Each
 * attempt that ends in IllegalStateException is retried at once by the next nested try, for 21
 * calls in total: the first call plus 20 retries. A NameNotFoundException at any depth is printed
 * and ends the chain with no further attempt. If every call throws IllegalStateException, the last
 * exception is printed and onReceive returns normally. The status value each call returns is never
 * read, and there is no delay between attempts.
 */
package com.allevia.quran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.solravia.data.google.ExpansionDownloadService;

public class SampleAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // First attempt; its returned status is discarded, so onReceive does not react to
            // whether a download was actually needed.
            DownloaderClientMarshaller.startDownloadServiceIfRequired(context, intent, ExpansionDownloadService.class);
        } catch (PackageManager.NameNotFoundException e) {
            // NameNotFoundException is not retried at this or any deeper level: its stack trace is
            // printed and the receiver returns.
            e.printStackTrace();
        } catch (IllegalStateException e){
            try {
                // Second attempt, made right after the first one threw IllegalStateException, with
                // no pause and the same context, intent and service class.
                DownloaderClientMarshaller.startDownloadServiceIfRequired(context, intent, ExpansionDownloadService.class);
            } catch (PackageManager.NameNotFoundException ez) {
                ez.printStackTrace();
            } catch (IllegalStateException e1){
                try {
                    // Third attempt, made only after two IllegalStateExceptions in a row; every
                    // level below repeats this exact call and catch pattern.
                    DownloaderClientMarshaller.startDownloadServiceIfRequired(context, intent, ExpansionDownloadService.class);
                } catch (PackageManager.NameNotFoundException ez) {
                    ez.printStackTrace();
                } catch (IllegalStateException e2){
                    try {
                        // Fourth call; the exception variables are named e, e1, e2 and so on only
                        // so that each catch in the nesting has its own name.
                        DownloaderClientMarshaller.startDownloadServiceIfRequired(context, intent, ExpansionDownloadService.class);
                    } catch (PackageManager.NameNotFoundException ez) {
                        ez.printStackTrace();
                    } catch (IllegalStateException e3){
                        try {
                            // Fifth call. Since the retries are nested rather than looped, adding
                            // or removing an attempt means adding or removing a whole try/catch
                            // level.
                            DownloaderClientMarshaller.startDownloadServiceIfRequired(context, intent, ExpansionDownloadService.class);
                        } catch (PackageManager.NameNotFoundException ez) {
                            ez.printStackTrace();
                        } catch (IllegalStateException e4){
                            try {
                                // Sixth call; a success at any level ends the chain because no
                                // later try is reached.
                                DownloaderClientMarshaller.startDownloadServiceIfRequired(context, intent, ExpansionDownloadService.class);
                            } catch (PackageManager.NameNotFoundException ez) {
                                ez.printStackTrace();
                            } catch (IllegalStateException e5){
                                try {
                                    // Seventh call, again with identical arguments, so a retry can
                                    // succeed only if the state that caused IllegalStateException
                                    // changes between calls.
                                    DownloaderClientMarshaller.startDownloadServiceIfRequired(context, intent, ExpansionDownloadService.class);
                                } catch (PackageManager.NameNotFoundException ez) {
                                    ez.printStackTrace();
                                } catch (IllegalStateException e6){
                                    try {
                                        // Eighth call.
                                        DownloaderClientMarshaller.startDownloadServiceIfRequired(context, intent, ExpansionDownloadService.class);
                                    } catch (PackageManager.NameNotFoundException ez) {
                                        ez.printStackTrace();
                                    } catch (IllegalStateException e7){
                                        try {
                                            // Ninth call.
                                            DownloaderClientMarshaller.startDownloadServiceIfRequired(context, intent, ExpansionDownloadService.class);
                                        } catch (PackageManager.NameNotFoundException ez) {
                                            ez.printStackTrace();
                                        } catch (IllegalStateException e8){
                                            try {
                                                // Tenth call.
                                                DownloaderClientMarshaller.startDownloadServiceIfRequired(context, intent, ExpansionDownloadService.class);
                                            } catch (PackageManager.NameNotFoundException ez) {
                                                ez.printStackTrace();
                                            } catch (IllegalStateException e9){
                                                try {
                                                    // Eleventh call, the tenth retry; from here the
                                                    // exception names continue as ea, eab, eabc and so
                                                    // on.
                                                    DownloaderClientMarshaller.startDownloadServiceIfRequired(context, intent, ExpansionDownloadService.class);
                                                } catch (PackageManager.NameNotFoundException ez) {
                                                    ez.printStackTrace();
                                                } catch (IllegalStateException ea){
                                                    try {
                                                        // Twelfth call.
                                                        DownloaderClientMarshaller.startDownloadServiceIfRequired(context, intent, ExpansionDownloadService.class);
                                                    } catch (PackageManager.NameNotFoundException ez) {
                                                        ez.printStackTrace();
                                                    } catch (IllegalStateException eab){
                                                        try {
                                                            // Thirteenth call.
                                                            DownloaderClientMarshaller.startDownloadServiceIfRequired(context, intent, ExpansionDownloadService.class);
                                                        } catch (PackageManager.NameNotFoundException ez) {
                                                            ez.printStackTrace();
                                                        } catch (IllegalStateException eabc){
                                                            try {
                                                                // Fourteenth call.
                                                                DownloaderClientMarshaller.startDownloadServiceIfRequired(context, intent, ExpansionDownloadService.class);
                                                            } catch (PackageManager.NameNotFoundException ez) {
                                                                ez.printStackTrace();
                                                            } catch (IllegalStateException eabcd){
                                                                try {
                                                                    // Fifteenth call.
                                                                    DownloaderClientMarshaller.startDownloadServiceIfRequired(context, intent, ExpansionDownloadService.class);
                                                                } catch (PackageManager.NameNotFoundException ez) {
                                                                    ez.printStackTrace();
                                                                } catch (IllegalStateException eabcde){
                                                                    try {
                                                                        // Sixteenth call.
                                                                        DownloaderClientMarshaller.startDownloadServiceIfRequired(context, intent, ExpansionDownloadService.class);
                                                                    } catch (PackageManager.NameNotFoundException ez) {
                                                                        ez.printStackTrace();
                                                                    } catch (IllegalStateException eabcdef){
                                                                        try {
                                                                            // Seventeenth call.
                                                                            DownloaderClientMarshaller.startDownloadServiceIfRequired(context, intent, ExpansionDownloadService.class);
                                                                        } catch (PackageManager.NameNotFoundException ez) {
                                                                            ez.printStackTrace();
                                                                        } catch (IllegalStateException eabcdefg){
                                                                            try {
                                                                                // Eighteenth call.
                                                                                DownloaderClientMarshaller.startDownloadServiceIfRequired(context, intent, ExpansionDownloadService.class);
                                                                            } catch (PackageManager.NameNotFoundException ez) {
                                                                                ez.printStackTrace();
                                                                            } catch (IllegalStateException eabcdefgh){
                                                                                try {
                                                                                    // Nineteenth call.
                                                                                    DownloaderClientMarshaller.startDownloadServiceIfRequired(context, intent, ExpansionDownloadService.class);
                                                                                } catch (PackageManager.NameNotFoundException ez) {
                                                                                    ez.printStackTrace();
                                                                                } catch (IllegalStateException eabcdefghi){
                                                                                    try {
                                                                                        // Twentieth call.
                                                                                        DownloaderClientMarshaller.startDownloadServiceIfRequired(context, intent, ExpansionDownloadService.class);
                                                                                    } catch (PackageManager.NameNotFoundException ez) {
                                                                                        ez.printStackTrace();
                                                                                    } catch (IllegalStateException eabcdefghij){
                                                                                        try {
                                                                                            // Twenty-first and last call; there is no try below
                                                                                            // it, so a further IllegalStateException is not
                                                                                            // retried.
                                                                                            DownloaderClientMarshaller.startDownloadServiceIfRequired(context, intent, ExpansionDownloadService.class);
                                                                                        } catch (PackageManager.NameNotFoundException ez) {
                                                                                            ez.printStackTrace();
                                                                                        } catch (IllegalStateException eabcdefghijk){
                                                                                            // After 21 IllegalStateExceptions, only this final
                                                                                            // one is printed and the broadcast ends without the
                                                                                            // service having been started by this receiver.
                                                                                            eabcdefghijk.printStackTrace();
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }


    }

}
