package com.search.gurbani.util;

import android.content.res.Resources;
import android.webkit.MimeTypeMap;

import com.search.gurbani.util.io.FileUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class MimeTypes
{
    private final Map<String, String> mMimeTypes = new HashMap<>();
    private final Map<String, Integer> mIcons = new HashMap<>();

    public void put(String extension, String type, int icon)
    {
        put(extension, type);
        // The icon is keyed by the type exactly as passed, while the extension table stores the
        // type lowercased, so getIcon must be called with the same spelling used here.
        mIcons.put(type, icon);
    }

    public void put(String extension, String type)
    {
        type = type.toLowerCase(Locale.US);
        mMimeTypes.put(extension, type);
    }

    /**
     * The first character of extension, expected to be a dot, is dropped for the platform query,
     * but the local table is queried with the full lowercased extension; for example, ".PDF"
     * queries "PDF" and then ".pdf".
     */
    private String getMimeTypeFromExtension(String extension)
    {
        String type = null;
        if (extension.length() > 0)
        {
            String noDotExtension = extension.substring(1);
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(noDotExtension);
            if (type != null)
            {
                return type;
            }
            extension = extension.toLowerCase(Locale.US);
            type = mMimeTypes.get(extension);
        }
        return type == null ? "*/*" : type;
    }

    public String getMimeType(String fileName)
    {
        String extension = FileUtils.getExtension(fileName);
        return getMimeTypeFromExtension(extension);
    }

    /**
     * Throws Resources.NotFoundException when no icon was registered for the type.
     */
    public int getIcon(String type) throws Resources.NotFoundException
    {
        Integer icon = mIcons.get(type);
        if (icon == null)
        {
            throw new Resources.NotFoundException();
        }
        return icon;
    }
}
