// Stand-in for the APK expansion zip library: opens the app's main and patch expansion files.
package com.android.vending.expansion.zipfile;

import android.content.Context;

import com.google.android.vending.expansion.downloader.Helpers;

import java.io.File;
import java.io.IOException;

public final class APKExpansionSupport {
    private APKExpansionSupport() {
    }

    /** The main file, then the patch file over it, of those present; null when neither is. */
    public static ZipResourceFile getAPKExpansionZipFile(Context ctx, int mainVersion, int patchVersion) throws IOException {
        ZipResourceFile zip = null;
        int[] versions = {mainVersion, patchVersion};
        for (int i = 0; i < versions.length; i++) {
            String path = Helpers.generateSaveFileName(ctx, Helpers.getExpansionAPKFileName(ctx, i == 0, versions[i]));
            if (versions[i] > 0 && new File(path).exists()) {
                if (zip == null) {
                    zip = new ZipResourceFile(path);
                } else {
                    zip.addPatchFile(path);
                }
            }
        }
        return zip;
    }
}
