package com.search.gurbani.media.player;

import android.sax.Element;
import android.sax.RootElement;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.xml.sax.SAXException;

/**
 * Radio Channels Provider. This is responsible for loading the radio channels from an XML
 * input stream.
 */
public class RadioChannelsProvider  {
    // The input stream to parse.
    final private InputStream mFileInputStream;
    final private String mEncoding;

    // An internal list of MusicRetreiverItems.
    private final List<MusicRetriever.Item>  mChannels = new ArrayList<>();

    /**
     * Attribute
     *   version String - Version number for this file.
     */
    private String _dataVersion = null;

    /**
     * Attribute.
     *   format_version String - version number of this format.
     */
    private String _formatVersion = null;

    /**
     * A static class to model this channel's url data consistently.
     */
    static class UrlData {
        /**
         * The url text.
         */
        String _url;

        // The stream attribute, kept as String.
        String _stream;

        /**
         *      order Integer - This is a counter for how the urls must be searched. It will start with 1.
         */
        int _order;

        /**
         *      bitrate - This is a max reported/preferred bitrate.
         */
        String _bitrate;

        boolean _isRecordingPermitted;

    };

    /* The url data, sorted by order. */
    final private TreeSet<UrlData> _urlData = new TreeSet<>((left, right) -> left._order - right._order);

    /* A single helper element used in when reading the xml file. */
    private String _channelName = null;

    /* This is the channel uid. */
    private long _uid = Long.MIN_VALUE;

    /**
     * The stream attribute of the current url.
     */
    private String _stream = null;

    /**
     * This is a counter for how the urls must be searched. It will start with 1.
     */
    private int _order = 1;

    /**
     * This is a max reported/preferred bitrate. This is explicitly defined as String as no
     *    computation is expected on this.
     */
    private String _bitrate = null;

    /**
     * Default to recording permitted.
     */
    private boolean _isRecordingPermitted = true;

    /**
     * The channel's description will serve as song title in order to use it for updating UI/UX.
     */
    private String _description = null;

    /* A flag to track if loading file went successful. */
    private boolean isSuccessful = true;


    public RadioChannelsProvider(InputStream fileInputStream, String encoding) {
        mFileInputStream = fileInputStream;
        mEncoding = encoding;
    }

    /**
     * Returns false if any parsed channel was missing required data.
     *
     * @return The result (true/false) in respect to above description.
     */
    public boolean isBackwardsCompatible() {
        return isSuccessful;
    }



    /**
     *  Parses the input stream into channel items.
     *
     * @return The new updated MusicRetriever.Item(s)
     * @throws SAXException
     * @throws IOException
     */
    public List<MusicRetriever.Item> loadChannels()
            throws SAXException, IOException {

        _dataVersion = null;
        _formatVersion = null;
        mChannels.clear();

        // The parser is rebuilt on each call, and the per-channel fields are reset at the end, so
        // loadChannels can be run again. isSuccessful is never reset, though, so one bad load
        // stays reported.
        RootElement root = new RootElement("radio-channels");

        root.setStartElementListener(
                attributes -> {
                    _dataVersion = attributes.getValue("version") ;
                    _formatVersion = attributes.getValue("format_version");
                });

        // Clears channel state again when the root closes, in case a malformed last channel left
        // values set.
        root.setEndElementListener(
                () -> {
                    // Reset
                    _uid = Long.MIN_VALUE;
                    _channelName = null;
                    _urlData.clear();
                    _stream = null;
                    _order = 1;
                    _bitrate = null;
                    _isRecordingPermitted = true;
                    _description = null;
                });

        Element channelsElement = root.getChild("channel");
        channelsElement.setStartElementListener(
                attributes -> {
                    _channelName = attributes.getValue("name");
                    // A missing or non-numeric uid makes parseLong throw, which ends the whole
                    // parse.
                    _uid = Long.parseLong(attributes.getValue("uid"));
                });

        /* The channel level name, uid and the closing structured at this level taken care of. */
        channelsElement.setEndElementListener(
                () -> {
                    // Add an item per url of this channel.
                    for (UrlData urlData: _urlData) {
                        // A url without a stream attribute, or with any value other than "video",
                        // is treated as audio.
                        MusicRetriever.MusicType type = MusicRetriever.MusicType.URL_AUDIO_STREAM;
                        if (urlData._stream != null) {
                            if ("video".contentEquals(urlData._stream)) {
                                type = MusicRetriever.MusicType.URL_VIDEO_STREAM;
                            }
                        }

                        // The channel name, uid and description are shared; each url adds its own
                        // ordered item, so a channel with three urls gives three items.
                        MusicRetriever.Item item = new MusicRetriever.Item(0, _uid,
                                null, null, _channelName,
                                _description,
                                0, type,
                                urlData._url, urlData._order, urlData._bitrate,
                                urlData._isRecordingPermitted);
                        mChannels.add(item);
                    }

                    // Grouping matters here: a missing uid clears the flag even when it is already
                    // false, and the other checks only apply while it is still true.
                    if ((isSuccessful) &&
                            ((_channelName == null) || (_urlData.size() == 0) || (_description == null)) ||
                            (Long.MIN_VALUE == _uid)) {
                        isSuccessful = false;
                    }
                    // Reset
                    _uid = Long.MIN_VALUE;
                    _channelName = null;
                    _urlData.clear();
                    _stream = null;
                    _order = 1;
                    _bitrate = null;
                    _isRecordingPermitted = true;
                    _description = null;
                });

        /* The <url> sub tree. */
        Element urlValueElement = channelsElement.getChild("url");
        urlValueElement.setStartElementListener(
                attributes -> {

                    _stream = attributes.getValue("stream");
                    String orderStr = attributes.getValue("order");
                    // A url with no order attribute defaults to 1 and will collide with other
                    // order-1 urls in the set.
                    _order = (orderStr != null) ? Integer.parseInt(orderStr) : 1;
                    _bitrate = attributes.getValue("bitrate");
                    // Recording is allowed when the attribute is missing; a present value allows
                    // it only if it equals "true", ignoring case.
                    _isRecordingPermitted = (attributes.getValue("recording_permitted") == null) ||
                            Boolean.parseBoolean(attributes.getValue("recording_permitted"));
                });
        /* The actual url within <url>. */
        urlValueElement.setEndTextElementListener(
                body -> {

                    // The url's attributes are saved in the start listener and joined with its
                    // text here, once the element's body is known.
                    UrlData urlData = new UrlData();

                    urlData._url = body;
                    urlData._order = _order;
                    urlData._bitrate = _bitrate;
                    urlData._stream = _stream;
                    urlData._isRecordingPermitted = _isRecordingPermitted;

                    _urlData.add(urlData);
                });

        /*  The description for the channel. */
        channelsElement.getChild("description").setEndTextElementListener(
                body -> _description = body);

        // The encoding name must be one Xml.findEncodingByName knows, or the call throws before
        // anything is parsed.
        Xml.parse(mFileInputStream, Xml.findEncodingByName(mEncoding),
                root.getContentHandler());

        // Returns the internal list, which the next loadChannels call clears and fills again.
        return mChannels;
    }
}
