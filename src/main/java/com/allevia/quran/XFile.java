package com.allevia.quran;

/**
 * One expansion file the app needs: main or patch, the app version it was made for, and its exact
 * size in bytes.
 */
public class XFile {
    public final boolean mIsMain;
    public final int mFileVersion;
    public final long mFileSize;

    public XFile(boolean isMain, int fileVersion, long fileSize) {
        mIsMain = isMain;
        mFileVersion = fileVersion;
        mFileSize = fileSize;
    }
}
