/*
 * Walks an XmlResourceParser from its current event to the end of the document and collects every
 * type element that has both an extension and a mimetype into a MimeTypes map. Icons are resolved
 * against the resources of the package given to the constructor, so drawables are looked up in
 * that package and not only in this app.
 */
package com.search.gurbani.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * Reads a mime type list from an xml resource of the given package: one
 * {@code <type extension=".mp3" mimetype="audio/mpeg" icon="@drawable/..."/>} element per
 * extension (icon optional).
 */
public class MimeTypeParser
{
    private static final String TAG_TYPE = "type";
    private static final String ATTR_EXTENSION = "extension";
    private static final String ATTR_MIMETYPE = "mimetype";
    private static final String ATTR_ICON = "icon";

    private final Resources mResources;
    private final String mPackageName;

    public MimeTypeParser(Context context, String packageName) throws PackageManager.NameNotFoundException
    {
        mPackageName = packageName;
        // getResourcesForApplication throws NameNotFoundException when no package of that name is
        // installed, so construction fails rather than leaving mResources null.
        mResources = context.getPackageManager().getResourcesForApplication(packageName);
    }

    public MimeTypes fromXmlResource(XmlResourceParser in) throws XmlPullParserException, IOException
    {
        final MimeTypes mimeTypes = new MimeTypes();
        int eventType = in.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT)
        {
            // Elements of any other name are passed over. A type element that lacks an extension
            // or a mimetype adds nothing.
            if (eventType == XmlPullParser.START_TAG && TAG_TYPE.equals(in.getName()))
            {
                final String extension = in.getAttributeValue(null, ATTR_EXTENSION);
                final String mimeType = in.getAttributeValue(null, ATTR_MIMETYPE);
                final String icon = in.getAttributeValue(null, ATTR_ICON);
                if (extension != null && mimeType != null)
                {
                    if (icon != null)
                    {
                        final int iconId = resolveIcon(in, icon);
                        // An icon that resolves to 0, meaning no such drawable, still adds the
                        // type, only without an icon.
                        if (iconId != 0)
                        {
                            mimeTypes.put(extension, mimeType, iconId);
                        }
                        else
                        {
                            mimeTypes.put(extension, mimeType);
                        }
                    }
                    else
                    {
                        mimeTypes.put(extension, mimeType);
                    }
                }
            }
            // next() advances through the remaining events until END_DOCUMENT ends the loop.
            eventType = in.next();
        }
        return mimeTypes;
    }

    private int resolveIcon(XmlResourceParser in, String icon)
    {
        // A compiled resource reference reads as "@<id>"; a plain name as "drawable/name".
        final int compiledId = in.getAttributeResourceValue(null, ATTR_ICON, 0);
        // A compiled reference id is used as it is. Otherwise "@drawable/file" becomes
        // "drawable/file" and "file" stays "file", and getIdentifier looks the name up as a
        // drawable in the package, returning 0 when it is not found.
        if (compiledId != 0)
        {
            return compiledId;
        }
        final String name = icon.startsWith("@") ? icon.substring(1) : icon;
        return mResources.getIdentifier(name, "drawable", mPackageName);
    }
}
