/*
 * Fetches the day's hukumnama from web sources and returns it as a Hukumnama holding the Gurmukhi
 * waak, the Punjabi and English meanings, a page number and the date text. getHukumnana tries an
 * SGPC HTML page, then a GurmatSagar HTML page queried by the date in a +5:30 time zone, then a
 * GurmatSagar XML feed, and stops at the first result with a non-null waak. The HTML parsers pick
 * text out of jsoup documents by table index, font attributes or colors, and share the recursive
 * getText helpers. TEXT_FLAG bits choose which fields each parser fills, and any failure in
 * getHukumnana ends in a null return.
 */
package com.search.gurbani.util;

import android.net.Uri;
import android.util.Log;

import com.search.gurbani.util.io.IOUtil;
import com.search.gurbani.views.keyboard.GurmukhiUnicodeToASCII;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.select.Elements;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class DailyHukumnama {

    /**
     * Holds every time-zone ID whose raw offset is 19800000 ms (5 h 30 min); getHukumnana uses the
     * first one, or Asia/Calcutta if the list is empty.
     */
    public static final String[] timezones = TimeZone.getAvailableIDs(19800000);

    public static class RetryException extends Exception {
        /**
         * Stays 0 with the no-argument constructor and -1 with the cause-only constructor;
         * otherwise it holds the value the caller passed in.
         */
        private long mSuggestedRetryDelay;

        public RetryException() {
        }

        public RetryException(Throwable cause) {
            super(cause);
            mSuggestedRetryDelay = -1;
        }

        public RetryException(Throwable cause, long suggestedRetryDelay) {
            super(cause);
            mSuggestedRetryDelay=suggestedRetryDelay;
        }

        public long getSuggestedRetryDelay() {
            return mSuggestedRetryDelay;
        }

    }

    public static Hukumnama getHukumnana() throws ParserConfigurationException, SAXException,
            IOException, RetryException {
        try {

            Hukumnama hukumnama = null;

            int dayOfMonth = 0;
            int monthOfYear = 0;
            int year = 0;

            TimeZone tz = TimeZone.getTimeZone((timezones.length>0?timezones[0]:"Asia/Calcutta"));
            Calendar calendar = Calendar.getInstance(tz);

            Log.d("DailyHukumnama", "Fetching Hukumnama @" + calendar.getTime());

            year = calendar.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based, so January reads as 0 and is sent as month=1.
            monthOfYear = calendar.get(Calendar.MONTH) + 1;
            dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

            try {
                // 1. Try to fetch it from SGPC First
                hukumnama = getHukumNamaFromSGPCHtmlURL(sourceUrl("http://old.sgpc.net/hukumnama/sgpconlinehukamnama.asp"),
                        TEXT_FLAG_PB | TEXT_FLAG_EN | TEXT_FLAG_PN | TEXT_FLAG_PG);
            } catch (IOUtil.OpenUriException oue){
                // A retryable open failure becomes a RetryException, which the outer catch turns
                // into a null return; any other failure leaves hukumnama as it was, so the next
                // source is tried.
                if (oue.isRetryable()) {
                    throw new RetryException();
                }
            } catch(Throwable t) {

            }

            // A source counts as successful only if it yielded a waak; a result holding only
            // meanings or a page is discarded in favor of the next source.
            if(hukumnama == null || hukumnama.mGurmukhiWaak == null) {
                String queryUrl = getQueryUrl(year, monthOfYear, dayOfMonth);

                // 1a. Try to fetch it from the GurmatSagar HTML page
                try {
                    // Unlike the SGPC page, this page is chosen by date through the query URL
                    // built above.
                    hukumnama = getHukumnanaFromGurmatSagarHtmlURL(queryUrl, TEXT_FLAG_PB | TEXT_FLAG_EN | TEXT_FLAG_PN
                            | TEXT_FLAG_PG);
                } catch (IOUtil.OpenUriException oue) {
                    if (oue.isRetryable()) {
                        throw new RetryException();
                    }
                } catch (Throwable t) {
                }

                if(hukumnama == null || hukumnama.mGurmukhiWaak == null) {

                    // 2a. Try to fetch the XML formatted URL response
                    try {
                        // The XML feed takes no date parameter.
                        hukumnama = getHukumNamaFromGurmatSagarXMLURL();
                    } catch (IOUtil.OpenUriException oue) {
                        if (oue.isRetryable()) {
                            throw new RetryException();
                        }

                    } catch (Throwable t) {
                    }

                    if (hukumnama == null || hukumnama.mGurmukhiWaak == null) {
                        // Trigger a retry
                        throw new RetryException();
                    }
                }

            }
            // The waak and the Punjabi meaning are converted through GurmukhiUnicodeToASCII.
            // Missing meanings become empty strings, so callers always get non-null text for both
            // meanings.
            hukumnama.mGurmukhiWaak = GurmukhiUnicodeToASCII.convertToAscii(hukumnama.mGurmukhiWaak);
            hukumnama.mPunMeaning = (hukumnama.mPunMeaning !=null?GurmukhiUnicodeToASCII.convertToAscii(hukumnama.mPunMeaning):"");
            hukumnama.mEngMeaning = (hukumnama.mEngMeaning!=null?hukumnama.mEngMeaning:"");
            Log.d("DailyHukumnama", "Fetched Hukumnama from Server: " + hukumnama.mGurmukhiWaak);

            return hukumnama;
        }catch(Throwable throwable){
           // Every exception ends here as null, including a RetryException thrown above.
           return null;
        }
    }

    private static String getQueryUrl(int year, int monthOfYear, int dayOfMonth) {
        // The day, month and year are appended as plain ints with no zero padding, so day 5 is
        // sent as day=5.
        String queryUrl = "http://www.gurmatsagar.com/api/HukamWeb.php?" + "app=DailyHukamnama" + "&day="
                + dayOfMonth + "&month=" + monthOfYear + "&year=" + year;
        return sourceUrl(queryUrl);
    }

    /**
     * The address to fetch a source from: as given, unless the system property
     * "gurbani.hukumnama.server" names a server (e.g. "http://127.0.0.1:8080") that stands in for
     * the web sources; then that server gets the same path and query.
     */
    static String sourceUrl(String url) {
        String server = System.getProperty("gurbani.hukumnama.server");
        if (server == null || server.isEmpty()) {
            return url;
        }
        // The pattern matches only a leading lowercase scheme plus host, so the path and query are
        // kept after the given server. A url without such a prefix is returned unchanged.
        return url.replaceFirst("^[a-z]+://[^/]+", server);
    }


    private static Hukumnama getHukumNamaFromGurmatSagarXMLURL() throws IOException,
            ParserConfigurationException, SAXException, IOUtil.OpenUriException {
        InputSource is = new InputSource(IOUtil.openUri(Uri.parse(sourceUrl("http://www.gurmatsagar.com/api/Hukam.php")), null));

        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
        // Unsupported features are ignored, so parsing still goes ahead with the parser's
        // defaults.
        try {
            // Do not resolve external entities from the remote response
            dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException ignored) {
        }

        DocumentBuilder dBuilder = null;
        dBuilder = dbFactory.newDocumentBuilder();
        Document doc = dBuilder.parse(is);
        doc.getDocumentElement().normalize();

        NodeList hukumnamas = doc.getElementsByTagName("mukhwak");

        // The meanings start as empty strings and the page stays -1, since the feed has no page
        // field. A feed with no mukhwak elements returns a null waak, which getHukumnana treats as
        // failure.
        Hukumnama hukumnama = new Hukumnama(null, "", "", -1, null);

        // Each mukhwak element appends its waak on a new line, while arth, meaning and date are
        // overwritten. With several entries, only the last one's meanings and date survive.
        for(int i=0;i<hukumnamas.getLength();i++) {
            Element h = (Element) hukumnamas.item(i);

            // Get Gurmukhi Waak
            Node waakNode = h.getElementsByTagName("waak").item(0);
            // Only the first child node's value is read, so an empty element gives a null item(0);
            // the resulting exception is caught in getHukumnana, which moves on.
            NodeList children = waakNode.getChildNodes();
            if (hukumnama.mGurmukhiWaak == null)
                hukumnama.mGurmukhiWaak = children.item(0).getNodeValue();
            else
                hukumnama.mGurmukhiWaak = hukumnama.mGurmukhiWaak + "\n" + children.item(0).getNodeValue();


            // Get Punjabi Translation of Waak
            waakNode = h.getElementsByTagName("arth").item(0);
            children = waakNode.getChildNodes();
            hukumnama.mPunMeaning = children.item(0).getNodeValue();

            // English Translation of Waak
            waakNode = h.getElementsByTagName("meaning").item(0);
            children = waakNode.getChildNodes();
            hukumnama.mEngMeaning = children.item(0).getNodeValue();

            // Get Timestamp for this Hukumnama
            waakNode = h.getElementsByTagName("date").item(0);
            children = waakNode.getChildNodes();
            hukumnama.mTimeStamp = children.item(0).getNodeValue();

        }
        return hukumnama;
    }

    private static Hukumnama getHukumnanaFromGurmatSagarHtmlURL(String url, int textFlags)
            throws IOException, ParserConfigurationException, SAXException, IOUtil.OpenUriException {
        // Bytes are decoded as ISO-8859-9; the charset call only changes the document's output
        // encoding, not text already decoded.
        org.jsoup.nodes.Document doc = Jsoup.parse(new URL(url).openStream(), "ISO-8859-9", url);
        doc.charset(Charset.forName("utf-8"));

        ArrayList<org.jsoup.nodes.Element> fontArrays = doc.select("font[face=Webakharslim]");

        Hukumnama hukumnama = new Hukumnama(null, null, null, -1, null);

        for (org.jsoup.nodes.Element e : fontArrays) {
            Elements coloredGurbaniElements = null;
            Elements generalFont = null;

            // Matches this font element or any descendant with color #cc3333; with TEXT_FLAG_PB
            // set, each match becomes one waak line.
            coloredGurbaniElements = e.getElementsByAttributeValue("color", "#cc3333");

            if ((textFlags & TEXT_FLAG_PB) > 0) {
                for (org.jsoup.nodes.Element ge : coloredGurbaniElements) {
                    if (hukumnama.mGurmukhiWaak == null)
                        hukumnama.mGurmukhiWaak = ge.text();
                    else
                        hukumnama.mGurmukhiWaak = hukumnama.mGurmukhiWaak + "\n" + ge.text();
                }
            }

            // Fonts without red text are candidates for the meaning: their black-colored parts are
            // appended as Punjabi lines, unless the font's direct parent is a td cell.
            if (coloredGurbaniElements.size() == 0) {
                org.jsoup.nodes.Element e2 = e.parent();
                boolean tdFound = "td".contentEquals(e2.tag().getName());
                generalFont = e.getElementsByAttributeValue("color", "black");

                if (!tdFound) {
                    if ((textFlags & TEXT_FLAG_PN) > 0) {
                        for (org.jsoup.nodes.Element gf : generalFont) {
                            if (hukumnama.mPunMeaning == null)
                                hukumnama.mPunMeaning = gf.text();
                            else
                                hukumnama.mPunMeaning = hukumnama.mPunMeaning + "\n" + gf.text();

                        }
                    }
                }
            }
        }

        // Fonts for English Meaning
        if ((textFlags & TEXT_FLAG_EN) > 0) {
            // English comes from the size-3 elements under p > font, one line per element,
            // independent of the fonts scanned above.
            ArrayList<org.jsoup.nodes.Element> pFontArrays = doc.select("p > font");
            for (org.jsoup.nodes.Element e : pFontArrays) {
                Elements meaningElements = e.getElementsByAttributeValue("size", "3");
                for (org.jsoup.nodes.Element me : meaningElements) {
                    if (hukumnama.mEngMeaning == null)
                        hukumnama.mEngMeaning = me.text();
                    else
                        hukumnama.mEngMeaning = hukumnama.mEngMeaning + "\n" + me.text();
                }
            }
        }

        if((textFlags & TEXT_FLAG_PG) > 0) {
            try {
                Elements pageNumElements = doc.select("table");
                // Table index 3 is tried with the first marker, and table index 6 with Page:; each
                // marker must split the text into exactly two parts. Example: text ending Page:
                // 594 splits in two, and the second part, stripped to 594, is parsed.
                String pgNumText = getText(pageNumElements, 3);
                if (pgNumText != null) {
                    String[] parts = pgNumText.split("AMg:");

                    if (parts.length == 2) {
                        hukumnama.mPage = Integer.parseInt(parts[1].replaceAll("\\D+", "").trim());
                    } else {
                        pgNumText = getText(pageNumElements, 6);
                        if (pgNumText != null) {
                            parts = pgNumText.split("Page:");
                            if (parts.length == 2)
                                hukumnama.mPage = Integer.parseInt(parts[1].replaceAll("\\D+", "").trim());
                            else
                                hukumnama.mPage = -1;
                        }
                    }
                } // End if(pgNumText != null)
            } catch (Throwable t) {
                // Any parse error leaves the page at -1, for example a second part with no digits,
                // which gives an empty string.
                hukumnama.mPage = -1;
            }
        } // End  if ((textFlags & TEXT_FLAG_PG) > 0)

        try {
            // A single font with this exact face list supplies the date. Otherwise the sixth font
            // element is used if present, else mTimeStamp stays null.
            Elements dateElements = doc.select("font[face=\"Georgia, Times New Roman, Times, serif\"]");

            if (dateElements.size() == 1)
                hukumnama.mTimeStamp = dateElements.text();
            else {
                Elements e1 = doc.select("font");
                if (e1.size() >= 6)
                    hukumnama.mTimeStamp = e1.get(5).text();
            }
        } catch (Throwable t) {
            hukumnama.mTimeStamp = null;
        }

        return hukumnama;
    }


    private static Hukumnama getHukumNamaFromSGPCHtmlURL(String url, int textFlags)
            throws IOException, ParserConfigurationException, SAXException, IOUtil.OpenUriException {
        org.jsoup.nodes.Document doc = Jsoup.parse(new URL(url).openStream(), "ISO-8859-9", url);
        doc.charset(Charset.forName("utf-8"));

        // Each field comes from a fixed table position: table 1 for the waak, 3 for the Punjabi
        // meaning, 4 for the English meaning, and 2 then 5 for the page. A missing table leaves
        // that field null.
        Elements categoryElements = doc.select("table");

        Hukumnama hukumnama = new Hukumnama(null, null, null, -1, null);
        if ((textFlags & TEXT_FLAG_PB) > 0) {
            String text = getText(categoryElements, 1);
            hukumnama.mGurmukhiWaak = text;
        }

        if ((textFlags & TEXT_FLAG_PN) > 0) {
            String text = getText(categoryElements, 3);
            hukumnama.mPunMeaning = text;
        }

        if ((textFlags & TEXT_FLAG_EN) > 0) {
            String text = getText(categoryElements, 4);
            hukumnama.mEngMeaning = text;
        }

        if ((textFlags & TEXT_FLAG_PG) > 0) {
            try {
                String pgNumText = getText(categoryElements, 2);
                if (pgNumText != null) {
                    String[] parts = pgNumText.split("AMg:");

                    if (parts.length == 2)
                        hukumnama.mPage = Integer.parseInt(parts[1].replaceAll("\\D+", "").trim());
                    else {
                        pgNumText = getText(categoryElements, 5);
                        if (pgNumText != null) {
                            parts = pgNumText.split("Page:");
                            if (parts.length == 2)
                                hukumnama.mPage = Integer.parseInt(parts[1].replaceAll("\\D+", "").trim());
                            else
                                hukumnama.mPage = -1;
                        }
                    }
                }
            } catch (Throwable t) {
                hukumnama.mPage = -1;
            }
        }

        try {
            Elements dateElements = doc.select("font[face=\"Georgia, Times New Roman, Times, serif\"]");

            if (dateElements.size() == 1)
                hukumnama.mTimeStamp = dateElements.text();
            else {
                Elements e1 = doc.select("font");
                // Uses the same date rule as the GurmatSagar parser, but falls back to the seventh
                // font element.
                if (e1.size() >= 7)
                    hukumnama.mTimeStamp = e1.get(6).text();
            }
        } catch (Throwable t) {
            hukumnama.mTimeStamp = null;
        }

        return hukumnama;
    }

    /**
     * Works depth-first: descendants' text is appended before each element's own text. Own text is
     * skipped for tags equal to startTag (ignoring case), though their children still add text.
     * Newlines are added only between top-level elements, because recursive calls pass isBR false.
     * Example: two rows whose cells hold x and y give "x\ny", with no trailing newline.
     */
    private static String getText(Elements elements, String startTag, boolean isBR) {
        StringBuilder builder = new StringBuilder();
        if (elements != null) {
            int count = elements.size();
            for (int i = 0; i < count; i++) {
                org.jsoup.nodes.Element e = elements.get(i);
                if (e.childrenSize() > 0) {
                    Elements es = e.children();
                    builder.append(getText(es, startTag, false));
                }

                String tag = e.tag().getName().trim();
                if (!tag.equalsIgnoreCase(startTag))
                    builder.append(e.ownText());

                if (i < (count - 1) && isBR)
                    builder.append("\n");
            }
        }

        return builder.toString();
    }

    /**
     * Returns null, not an empty string, when there is no element at startIndex. Otherwise it
     * returns the text of that table's tr rows, one line per row, leaving out the own text of a
     * elements.
     */
    private static String getText(Elements categoryElements, int startIndex) {
        String text = null;
        if (categoryElements.size() > startIndex) {
            Elements e = categoryElements.get(startIndex).select("tr");
            text = getText(e, "a", true);
        }
        return text;
    }

    /**
     * A mutable holder that the parsers fill field by field; an mPage of -1 means no page number
     * was found.
     */
    public static class Hukumnama {
        public String mGurmukhiWaak;
        public String mEngMeaning;
        public String mPunMeaning;
        public String mTimeStamp;
        public int mPage;

        public Hukumnama(String gurmukhiWaak, String punMeaning, String engMeaning, int page,
                         String timeStamp) {
            super();
            this.mGurmukhiWaak = gurmukhiWaak;
            this.mPunMeaning = punMeaning;
            this.mEngMeaning = engMeaning;
            this.mPage = page;
            this.mTimeStamp = timeStamp;
        }

        public Hukumnama(Hukumnama h) {
            mGurmukhiWaak = h.mGurmukhiWaak;
            mPunMeaning = h.mPunMeaning;
            mEngMeaning = h.mEngMeaning;
            mPage = h.mPage;
            mTimeStamp = h.mTimeStamp;
        }

        /**
         * Serializes to JSON under the keys waak, pMeaning, eMeaning, page and date; org.json's
         * put drops a null value, so null fields are left out. If building the JSON throws, a
         * plain field listing is returned instead.
         */
        @Override
        public String toString() {
            try {
                JSONObject json = new JSONObject();
                json.put("waak",mGurmukhiWaak);
                json.put("pMeaning",mPunMeaning);
                json.put("eMeaning",mEngMeaning);
                json.put("page",mPage);
                json.put("date",mTimeStamp);

                return json.toString();
            } catch(Throwable t) {

            }

            return "Hukumnama{" +
                    "mGurmukhiWaak='" + mGurmukhiWaak + '\'' +
                    ", mPunMeaning='" + mPunMeaning + '\'' +
                    ", mEngMeaning='" + mEngMeaning + '\'' +
                    ", mTimeStamp='" + mTimeStamp + '\'' +
                    ", mPage=" + mPage +
                    '}';
        }

        /**
         * Splits the waak at newlines and at matches of the ]-and-digit pattern, one entry per
         * piece between separators; returns null, not an empty array, when there is no waak.
         */
        public String[] getLines() {
            if(mGurmukhiWaak!=null)
                return mGurmukhiWaak.split("(]+\\d*(]+)?(\\d*(]+)?)+)|\\n");
            else
                return null;
        }
    }

    /**
     * Bit flags combined with | choose which fields a parser fills: PB the waak, PN the Punjabi
     * meaning, EN the English meaning, PG the page. getHukumnana always passes all four, which is
     * 15.
     */
    private static final int TEXT_FLAG_PB = 1;
    private static final int TEXT_FLAG_PN = 1 << 1;
    private static final int TEXT_FLAG_EN = 1 << 2;
    private static final int TEXT_FLAG_PG = 1 << 3;
}
