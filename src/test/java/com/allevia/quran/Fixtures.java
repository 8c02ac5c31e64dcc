package com.allevia.quran;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Test data: the main expansion file, a local web server, the network switch. */
public final class Fixtures {
    public static final long OBB_SIZE = 96607385L;
    private static File cached;

    private Fixtures() {
    }

    /** The main expansion file's place, on an external storage that Robolectric mounts. */
    public static File obb(Context c) {
        File storage = ShadowEnvironment.addExternalDir("sdcard");
        ShadowEnvironment.setExternalStorageState(storage, Environment.MEDIA_MOUNTED);
        return new File(c.getObbDir(), "main.2." + c.getPackageName() + ".obb");
    }

    /** Puts a valid main expansion file of the exact size in the app's OBB folder. */
    public static File installExpansion(Context c) throws IOException {
        if (cached == null) {
            cached = File.createTempFile("main", ".obb");
            cached.deleteOnExit();
            writeExpansion(cached, false);
        }
        File obb = obb(c);
        obb.getParentFile().mkdirs();
        obb.delete();
        Files.createLink(obb.toPath(), cached.toPath());
        return obb;
    }

    /**
     * A stored zip of 001.mp3 .. 114.mp3 and a padding entry that brings it to OBB_SIZE bytes;
     * corrupt flips the first byte of 001.mp3 after the zip was written.
     */
    public static void writeExpansion(File file, boolean corrupt) throws IOException {
        write(file, 0);
        write(file, OBB_SIZE - file.length());
        if (corrupt) {
            try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
                raf.seek(26);
                long data = 30 + Short.reverseBytes(raf.readShort()) + Short.reverseBytes(raf.readShort());
                raf.seek(data);
                int b = raf.read();
                raf.seek(data);
                raf.write(b ^ 1);
            }
        }
    }

    private static void write(File file, long padding) throws IOException {
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            zip.setMethod(ZipOutputStream.STORED);
            for (int i = 1; i <= 114; i++) {
                byte[] data = ("sound of surah " + i).getBytes(StandardCharsets.UTF_8);
                CRC32 crc = new CRC32();
                crc.update(data);
                put(zip, String.format("%03d.mp3", i), data.length, crc.getValue());
                zip.write(data);
            }
            byte[] zeros = new byte[1 << 20];
            CRC32 crc = new CRC32();
            for (long left = padding; left > 0; left -= zeros.length) {
                crc.update(zeros, 0, (int) Math.min(left, zeros.length));
            }
            put(zip, "padding.bin", padding, crc.getValue());
            for (long left = padding; left > 0; left -= zeros.length) {
                zip.write(zeros, 0, (int) Math.min(left, zeros.length));
            }
        }
    }

    private static void put(ZipOutputStream zip, String name, long size, long crc) throws IOException {
        ZipEntry entry = new ZipEntry(name);
        entry.setSize(size);
        entry.setCompressedSize(size);
        entry.setCrc(crc);
        zip.putNextEntry(entry);
    }

    /** A server on this machine that answers every request with the body; stop it after use. */
    public static HttpServer serve(String contentType, byte[] body) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.getResponseHeaders().add("Content-Type", contentType);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    public static String url(HttpServer server) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public static void offline(Context c) {
        shadowOf((ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** Thrown in place of ending the JVM. */
    public static final class ExitTrapped extends SecurityException {
    }

    /** Runs action and tells whether it tried to end the process (System.exit, Runtime.exit). */
    public static boolean exits(Runnable action) {
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkExit(int status) {
                throw new ExitTrapped();
            }
        });
        try {
            action.run();
            return false;
        } catch (ExitTrapped e) {
            return true;
        } finally {
            System.setSecurityManager(previous);
        }
    }

    /** Runs the main looper until a background task's result has been posted and handled. */
    public static void waitForMain(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
