// Stand-in for the APK expansion zip library: reads the entries of uncompressed (and compressed)
// zip files, later files overriding earlier ones, with an AssetFileDescriptor for stored entries.
package com.android.vending.expansion.zipfile;

import android.content.res.AssetFileDescriptor;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipFile;

public class ZipResourceFile {
    public static final class ZipEntryRO {
        public final File mFile;
        public final String mFileName;
        public final int mMethod;
        public final long mCRC32;
        public final long mCompressedLength;
        public final long mUncompressedLength;
        /** Where the entry's data starts in its zip file. */
        public long mOffset;

        ZipEntryRO(File file, String fileName, int method, long crc32, long compressedLength, long uncompressedLength) {
            mFile = file;
            mFileName = fileName;
            mMethod = method;
            mCRC32 = crc32;
            mCompressedLength = compressedLength;
            mUncompressedLength = uncompressedLength;
        }
    }

    private final Map<String, ZipEntryRO> mEntries = new LinkedHashMap<>();
    private final Map<File, ZipFile> mZipFiles = new LinkedHashMap<>();

    public ZipResourceFile(String zipFileName) throws IOException {
        addPatchFile(zipFileName);
    }

    /** Reads the central directory of the zip; its entries replace those of the same name. */
    public void addPatchFile(String zipFileName) throws IOException {
        File file = new File(zipFileName);
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            long length = raf.length();
            int tail = (int) Math.min(length, 65557);
            ByteBuffer end = read(raf, length - tail, tail);
            int eocd = tail - 22;
            while (eocd >= 0 && end.getInt(eocd) != 0x06054b50) {
                eocd--;
            }
            if (eocd < 0) {
                throw new IOException("Not a zip file: " + zipFileName);
            }
            int count = end.getShort(eocd + 10) & 0xffff;
            long dirSize = end.getInt(eocd + 12) & 0xffffffffL;
            ByteBuffer dir = read(raf, end.getInt(eocd + 16) & 0xffffffffL, (int) dirSize);
            int pos = 0;
            for (int i = 0; i < count; i++) {
                if (dir.getInt(pos) != 0x02014b50) {
                    throw new IOException("Bad central directory in " + zipFileName);
                }
                int nameLength = dir.getShort(pos + 28) & 0xffff;
                byte[] name = new byte[nameLength];
                dir.position(pos + 46);
                dir.get(name);
                ZipEntryRO entry = new ZipEntryRO(file, new String(name, StandardCharsets.UTF_8),
                        dir.getShort(pos + 10) & 0xffff, dir.getInt(pos + 16) & 0xffffffffL,
                        dir.getInt(pos + 20) & 0xffffffffL, dir.getInt(pos + 24) & 0xffffffffL);
                long header = dir.getInt(pos + 42) & 0xffffffffL;
                ByteBuffer local = read(raf, header, 30);
                entry.mOffset = header + 30 + (local.getShort(26) & 0xffff) + (local.getShort(28) & 0xffff);
                mEntries.put(entry.mFileName, entry);
                pos += 46 + nameLength + (dir.getShort(pos + 30) & 0xffff) + (dir.getShort(pos + 32) & 0xffff);
            }
        }
        mZipFiles.put(file, new ZipFile(file));
    }

    private static ByteBuffer read(RandomAccessFile raf, long offset, int length) throws IOException {
        byte[] bytes = new byte[length];
        raf.seek(offset);
        raf.readFully(bytes);
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }

    public ZipEntryRO[] getAllEntries() {
        return mEntries.values().toArray(new ZipEntryRO[0]);
    }

    /** The entry's uncompressed contents, or null when there is no such entry. */
    public InputStream getInputStream(String assetPath) throws IOException {
        ZipEntryRO entry = mEntries.get(assetPath);
        if (entry == null) {
            return null;
        }
        ZipFile zip = mZipFiles.get(entry.mFile);
        return zip.getInputStream(zip.getEntry(assetPath));
    }

    /** A descriptor of a stored entry's bytes; null for a missing or compressed entry. */
    public AssetFileDescriptor getAssetFileDescriptor(String assetPath) {
        ZipEntryRO entry = mEntries.get(assetPath);
        if (entry == null || entry.mMethod != 0) {
            return null;
        }
        try {
            ParcelFileDescriptor pfd = ParcelFileDescriptor.open(entry.mFile, ParcelFileDescriptor.MODE_READ_ONLY);
            return new AssetFileDescriptor(pfd, entry.mOffset, entry.mUncompressedLength);
        } catch (IOException e) {
            return null;
        }
    }
}
