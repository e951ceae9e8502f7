package com.search.gurbani.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import androidx.core.content.FileProvider;

import com.search.gurbani.TranslationContext;
import com.search.gurbani.lucene.Line;
import com.search.gurbani.lucene.LineGroup;
import com.search.gurbani.ui.GurbaniSearchApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Shares the bani on screen with other apps: the lines as an HTML page (Gurmukhi in Unicode, with
 * the shown translations, in the app's theme) together with a picture of the view as it is shown.
 * The files are written to the app's cache and handed over through the app's FileProvider.
 */
public final class ShareBani
{
    private static final String TAG = "ShareBani";
    private static final String AUTHORITY = "com.search.gurbani.provider.fileprovider";
    private static final String SHARE_DIR = "shared";

    private ShareBani()
    {
    }

    public static void shareBani(Activity activity, TranslationContext translationContext, View view,
                                 LineGroup<? extends Line> lineGroup)
    {
        // Nothing is shared without an activity and lines. A null view only leaves out the
        // picture.
        if (activity == null || lineGroup == null)
        {
            return;
        }
        // The application must be a GurbaniSearchApplication, or this cast throws.
        final GurbaniSearchApplication application = (GurbaniSearchApplication) activity.getApplication();
        final String html = HtmlUtil.generateHTML(activity, translationContext, application.getAppearanceTheme(),
                null, null, lineGroup, false, true).getHtml();

        final ArrayList<Uri> uris = new ArrayList<Uri>(2);
        // The file names are fixed, so each share overwrites the files of the previous one.
        final File htmlFile = getFile(activity, "sharedBani.html");
        // Each file is attached only if it was written. The share goes ahead with whichever files
        // succeeded, and not at all if neither did.
        if (outputToFile(htmlFile, html))
        {
            uris.add(FileProvider.getUriForFile(activity, AUTHORITY, htmlFile));
        }
        final File imageFile = getFile(activity, "sharedBani.png");
        if (view != null && outputToFile(imageFile, view))
        {
            uris.add(FileProvider.getUriForFile(activity, AUTHORITY, imageFile));
        }
        if (uris.isEmpty())
        {
            return;
        }

        final Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        // A wildcard type because the attachments are html and png.
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_SUBJECT, "Gurbani Searcher Share");
        intent.putExtra(Intent.EXTRA_TEXT, "Html file and picture attached for the selected Bani.");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        // The read grant lets the receiving app open the content uris.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, "Share via:"));
    }

    /**
     * A file of the given name in the app's share folder (cache/shared), which the FileProvider
     * serves.
     */
    public static File getFile(Context context, String fileName)
    {
        // This folder must be one the FileProvider serves for this authority, or getUriForFile
        // throws.
        final File dir = new File(context.getCacheDir(), SHARE_DIR);
        // A failed mkdirs is only logged; the write that follows then fails and returns false.
        if (!dir.isDirectory() && !dir.mkdirs())
        {
            Log.w(TAG, "Unable to create " + dir);
        }
        return new File(dir, fileName);
    }

    /**
     * Writes the text to the file as UTF-8; false when it could not be written.
     */
    public static boolean outputToFile(File file, String content)
    {
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8))
        {
            writer.write(content);
            return true;
        }
        catch (IOException e)
        {
            Log.e(TAG, "Unable to write " + file, e);
            return false;
        }
    }

    private static boolean outputToFile(File file, View view)
    {
        // A view that is not laid out has no size to draw, and createBitmap does not accept a size
        // of 0.
        if (view.getWidth() <= 0 || view.getHeight() <= 0)
        {
            return false;
        }
        final Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(file))
        {
            // PNG is lossless, so the quality value of 100 has no effect.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        catch (IOException e)
        {
            Log.e(TAG, "Unable to write " + file, e);
            return false;
        }
        finally
        {
            // Frees the pixel memory whether or not the write succeeded.
            bitmap.recycle();
        }
    }
}
