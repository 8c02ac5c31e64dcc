package com.allevia.quran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.material.R$style;
import com.solravia.data.google.ExpansionDownloadService;

public class SampleAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            R$style.startDownloadServiceIfRequired(context, intent, ExpansionDownloadService.class);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalStateException e){
            try {
                R$style.startDownloadServiceIfRequired(context, intent, ExpansionDownloadService.class);
            } catch (PackageManager.NameNotFoundException ez) {
                ez.printStackTrace();
            } catch (IllegalStateException e1){
                try {
                    R$style.startDownloadServiceIfRequired(context, intent, ExpansionDownloadService.class);
                } catch (PackageManager.NameNotFoundException ez) {
                    ez.printStackTrace();
                } catch (IllegalStateException e2){
                    try {
                        R$style.startDownloadServiceIfRequired(context, intent, ExpansionDownloadService.class);
                    } catch (PackageManager.NameNotFoundException ez) {
                        ez.printStackTrace();
                    } catch (IllegalStateException e3){
                        try {
                            R$style.startDownloadServiceIfRequired(context, intent, ExpansionDownloadService.class);
                        } catch (PackageManager.NameNotFoundException ez) {
                            ez.printStackTrace();
                        } catch (IllegalStateException e4){
                            try {
                                R$style.startDownloadServiceIfRequired(context, intent, ExpansionDownloadService.class);
                            } catch (PackageManager.NameNotFoundException ez) {
                                ez.printStackTrace();
                            } catch (IllegalStateException e5){
                                try {
                                    R$style.startDownloadServiceIfRequired(context, intent, ExpansionDownloadService.class);
                                } catch (PackageManager.NameNotFoundException ez) {
                                    ez.printStackTrace();
                                } catch (IllegalStateException e6){
                                    try {
                                        R$style.startDownloadServiceIfRequired(context, intent, ExpansionDownloadService.class);
                                    } catch (PackageManager.NameNotFoundException ez) {
                                        ez.printStackTrace();
                                    } catch (IllegalStateException e7){
                                        try {
                                            R$style.startDownloadServiceIfRequired(context, intent, ExpansionDownloadService.class);
                                        } catch (PackageManager.NameNotFoundException ez) {
                                            ez.printStackTrace();
                                        } catch (IllegalStateException e8){
                                            try {
                                                R$style.startDownloadServiceIfRequired(context, intent, ExpansionDownloadService.class);
                                            } catch (PackageManager.NameNotFoundException ez) {
                                                ez.printStackTrace();
                                            } catch (IllegalStateException e9){
                                                try {
                                                    R$style.startDownloadServiceIfRequired(context, intent, ExpansionDownloadService.class);
                                                } catch (PackageManager.NameNotFoundException ez) {
                                                    ez.printStackTrace();
                                                } catch (IllegalStateException ea){
                                                    try {
                                                        R$style.startDownloadServiceIfRequired(context, intent, ExpansionDownloadService.class);
                                                    } catch (PackageManager.NameNotFoundException ez) {
                                                        ez.printStackTrace();
                                                    } catch (IllegalStateException eab){
                                                        try {
                                                            R$style.startDownloadServiceIfRequired(context, intent, ExpansionDownloadService.class);
                                                        } catch (PackageManager.NameNotFoundException ez) {
                                                            ez.printStackTrace();
                                                        } catch (IllegalStateException eabc){
                                                            try {
                                                                R$style.startDownloadServiceIfRequired(context, intent, ExpansionDownloadService.class);
                                                            } catch (PackageManager.NameNotFoundException ez) {
                                                                ez.printStackTrace();
                                                            } catch (IllegalStateException eabcd){
                                                                try {
                                                                    R$style.startDownloadServiceIfRequired(context, intent, ExpansionDownloadService.class);
                                                                } catch (PackageManager.NameNotFoundException ez) {
                                                                    ez.printStackTrace();
                                                                } catch (IllegalStateException eabcde){
                                                                    try {
                                                                        R$style.startDownloadServiceIfRequired(context, intent, ExpansionDownloadService.class);
                                                                    } catch (PackageManager.NameNotFoundException ez) {
                                                                        ez.printStackTrace();
                                                                    } catch (IllegalStateException eabcdef){
                                                                        try {
                                                                            R$style.startDownloadServiceIfRequired(context, intent, ExpansionDownloadService.class);
                                                                        } catch (PackageManager.NameNotFoundException ez) {
                                                                            ez.printStackTrace();
                                                                        } catch (IllegalStateException eabcdefg){
                                                                            try {
                                                                                R$style.startDownloadServiceIfRequired(context, intent, ExpansionDownloadService.class);
                                                                            } catch (PackageManager.NameNotFoundException ez) {
                                                                                ez.printStackTrace();
                                                                            } catch (IllegalStateException eabcdefgh){
                                                                                try {
                                                                                    R$style.startDownloadServiceIfRequired(context, intent, ExpansionDownloadService.class);
                                                                                } catch (PackageManager.NameNotFoundException ez) {
                                                                                    ez.printStackTrace();
                                                                                } catch (IllegalStateException eabcdefghi){
                                                                                    try {
                                                                                        R$style.startDownloadServiceIfRequired(context, intent, ExpansionDownloadService.class);
                                                                                    } catch (PackageManager.NameNotFoundException ez) {
                                                                                        ez.printStackTrace();
                                                                                    } catch (IllegalStateException eabcdefghij){
                                                                                        try {
                                                                                            R$style.startDownloadServiceIfRequired(context, intent, ExpansionDownloadService.class);
                                                                                        } catch (PackageManager.NameNotFoundException ez) {
                                                                                            ez.printStackTrace();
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
