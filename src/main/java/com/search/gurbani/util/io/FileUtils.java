package com.search.gurbani.util.io;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers: copying, moving and deleting files and directory trees, sizes, permissions and
 * free space.
 */
public final class FileUtils
{
    private static final int BUFFER_SIZE = 8 * 1024;

    /**
     * A long, so sizeInMB * ONE_MB is computed in long and does not overflow int past 2047 MB.
     */
    private static final long ONE_MB = 1024L * 1024L;

    private FileUtils()
    {
    }

    /**
     * The extension of the file name with its dot (".mp3"), or "" when it has none.
     */
    public static String getExtension(String fileName)
    {
        if (fileName == null)
        {
            return "";
        }
        final int dot = fileName.lastIndexOf('.');
        // A dot before the last separator belongs to a directory: "dir.d/file" gives "".
        // "a.tar.gz" gives ".gz"; "name." gives ".".
        final int slash = fileName.lastIndexOf(File.separatorChar);
        if (dot < 0 || dot < slash)
        {
            return "";
        }
        return fileName.substring(dot);
    }

    /**
     * The size of a file for display (e.g. "1.2 MB"); a directory shows the number of its
     * entries.
     */
    public static String getFileSize(Context context, File file)
    {
        if (file == null)
        {
            return "";
        }
        if (file.isDirectory())
        {
            // list returns null when the directory cannot be read; that shows as "0 items".
            final String[] children = file.list();
            final int count = children == null ? 0 : children.length;
            return count + (count == 1 ? " item" : " items");
        }
        return Formatter.formatFileSize(context, file.length());
    }

    /**
     * The permissions of the file as "drwx" ('-' for each one missing).
     */
    public static String getPermission(File file)
    {
        if (file == null)
        {
            return "----";
        }
        return (file.isDirectory() ? "d" : "-")
                + (file.canRead() ? "r" : "-")
                + (file.canWrite() ? "w" : "-")
                + (file.canExecute() ? "x" : "-");
    }

    /**
     * The directory that holds the file.
     */
    public static File getEnclosingDirectory(File file)
    {
        // Made absolute first so a bare name like "a.txt" still has a parent; the root has none
        // and maps to the separator itself.
        final File parent = file.getAbsoluteFile().getParentFile();
        return parent != null ? parent : new File(File.separator);
    }

    /**
     * Bytes free to this app on the file system of the given path.
     */
    public static long getUsableSpace(File path)
    {
        return path.getUsableSpace();
    }

    /**
     * Whether at least sizeInMB megabytes are free on the external storage (external true) or in
     * the app's internal storage.
     */
    public static boolean isMemorySizeAvailableAndroid(long sizeInMB, boolean external)
    {
        final File path;
        if (external)
        {
            // Unmounted or read-only external storage counts as having no space.
            if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
            {
                return false;
            }
            path = Environment.getExternalStorageDirectory();
        }
        else
        {
            path = Environment.getDataDirectory();
        }
        try
        {
            final StatFs stat = new StatFs(path.getPath());
            // Example: sizeInMB 50 needs at least 52,428,800 bytes.
            return stat.getAvailableBytes() >= sizeInMB * ONE_MB;
        }
        catch (IllegalArgumentException e)
        {
            // StatFs rejects some paths with IllegalArgumentException; File then gives the figure.
            return path.getUsableSpace() >= sizeInMB * ONE_MB;
        }
    }

    /**
     * Copies the stream to the end; the streams are left open.
     */
    public static void copy(InputStream in, OutputStream out) throws IOException
    {
        final byte[] buffer = new byte[BUFFER_SIZE];
        int read;
        // Only -1 ends the copy; a read of zero bytes just loops again.
        while ((read = in.read(buffer)) != -1)
        {
            out.write(buffer, 0, read);
        }
        // Flushed so buffered output reaches the sink before the caller closes or reads it.
        out.flush();
    }

    /**
     * Deletes the file, or the directory with all it holds. True when nothing is left.
     */
    public static boolean deleteFile(File file)
    {
        // A missing file counts as deleted.
        if (file == null || !file.exists())
        {
            return true;
        }
        if (file.isDirectory())
        {
            // Children go first because File.delete fails on a non-empty directory; any failure
            // shows in the final delete's result.
            deleteFilesInDir(file);
        }
        return file.delete();
    }

    /**
     * Deletes everything inside the directory, keeping the directory. True when it is empty.
     */
    public static boolean deleteFilesInDir(File dir)
    {
        if (dir == null || !dir.isDirectory())
        {
            return true;
        }
        boolean deleted = true;
        final File[] children = dir.listFiles();
        if (children != null)
        {
            for (File child : children)
            {
                // &= rather than && so every child is still tried after one fails.
                deleted &= deleteFile(child);
            }
        }
        return deleted;
    }

    /**
     * Moves a file or directory tree to destination: renamed where the file system allows,
     * otherwise copied and then deleted.
     */
    public static void move(File source, File destination) throws IOException
    {
        if (!source.exists())
        {
            throw new IOException("Source doesn't exist: " + source);
        }
        // renameTo fails across file systems, such as between internal and external storage; then
        // the tree is copied.
        if (source.renameTo(destination))
        {
            return;
        }
        // The whole copy finishes before anything is deleted, so a failed copy leaves the source
        // intact, though the destination may be partly written.
        copyTree(source, destination);
        if (!deleteFile(source))
        {
            // Both copies now exist.
            throw new IOException("Unable to delete " + source + " after copying it to " + destination);
        }
    }

    private static void copyTree(File source, File destination) throws IOException
    {
        if (source.isDirectory())
        {
            // An existing destination directory is merged into; existing files are overwritten.
            if (!destination.isDirectory() && !destination.mkdirs())
            {
                throw new IOException("Unable to create directory " + destination);
            }
            final File[] children = source.listFiles();
            if (children != null)
            {
                for (File child : children)
                {
                    copyTree(child, new File(destination, child.getName()));
                }
            }
        }
        else
        {
            final File parent = destination.getParentFile();
            if (parent != null && !parent.isDirectory() && !parent.mkdirs())
            {
                throw new IOException("Unable to create directory " + parent);
            }
            // Both streams are closed even when the copy throws.
            try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(destination))
            {
                copy(in, out);
            }
        }
    }
}
