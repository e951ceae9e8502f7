/*
 * Holds a fixed snapshot of a view's state: the anchor line, the top visible line, scale, scroll
 * offsets and view-specific scratch data. It converts that snapshot to and from JSON. toJSONObject
 * stores each Line and the scratch data as a string holding its own JSON, and leaves out any that
 * are null. fromJSON parses those strings back and fills absent numeric keys with defaults.
 * getScratchData uses the "classType" code in the scratch JSON, through UserScrollableDataType, to
 * pick which view's data class to build.
 */
package com.search.gurbani;

import com.search.gurbani.common.JSONConvertable;
import com.search.gurbani.lucene.Line;
import com.search.gurbani.ui.fragments.GurbaniPresentationViewFragment;
import com.search.gurbani.ui.fragments.GurbaniSearchableAutoScrollListViewFragment;
import com.search.gurbani.ui.fragments.GurbaniSearchableBaniAutoScrollWebViewFragment;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchMeta implements Serializable, JSONConvertable {

    /**
     * Integer codes stored under "classType" in the scratch JSON. Each code except NONE selects
     * one concrete scroll-data class in getScratchData; NONE (-1) is the code assumed when the key
     * is absent.
     */
    public enum UserScrollableDataType {
        NONE(-1), FLIP_VIEW(0), SEARCHABLE_AUTO_SCROLL_LIST_VIEW(1), SEARCHABLE_AUTO_SCROLL_WEB_VIEW(2);

        int value;
        UserScrollableDataType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Scans values() linearly. An unknown code such as 5 throws a RuntimeException instead of
         * returning null, and getScratchData only catches JSONException, so that exception escapes
         * fromJSON.
         */
        public static UserScrollableDataType getUserScrollableDataType(int value) {
            for (UserScrollableDataType item : values()) {
                if (item.value == value) return item;
            }

            throw new RuntimeException("UserScrollableDataType for value : " + value + " not found!");
        }
    }

    /**
     * getScratchData builds an empty instance and then calls fromJSONString on it with the full
     * scratch string. It ignores the return value and keeps the instance it called the method on.
     */
    public interface SerializableJSON extends JSONConvertable {
        Object fromJSONString(String data);
    }

    private final static long serialVersionUID = -3320327739227738996L;
    private final Line mAnchorLine; // latest rendered or tapped page
    private final Line mTopLineInVisiblePage; // top line of latest rendered or tapped page
    private final boolean mIsScrollOffsetAbsolute; // indicates if mScrollY is absolute or relative
    private final float mScale;
    private final int mScrollX;
    private final int mScrollY;
    private final SerializableJSON mScratchData;

    public SearchMeta(Line mAnchorLine, Line mTopLineInVisiblePage, float mScale, int mScrollX, int mScrollY, boolean mIsScrollOffsetAbsolute, SerializableJSON mScratchData) {
        this.mAnchorLine = mAnchorLine;
        this.mTopLineInVisiblePage = mTopLineInVisiblePage;
        this.mIsScrollOffsetAbsolute = mIsScrollOffsetAbsolute;
        this.mScale = mScale;
        this.mScrollX = mScrollX;
        this.mScrollY = mScrollY;
        this.mScratchData = mScratchData;
    }

    public Line getAnchorLine() {
        return mAnchorLine;
    }

    public Line getTopLineInVisiblePage() {
        return mTopLineInVisiblePage;
    }

    public boolean isScrollOffsetAbsolute() {
        return mIsScrollOffsetAbsolute;
    }

    public float getScale() {
        return mScale;
    }

    public int getScrollX() {
        return mScrollX;
    }

    public int getScrollY() {
        return mScrollY;
    }

    public SerializableJSON getScratchData() {
        return mScratchData;
    }

    /**
     * A JSONException yields an empty string, which fromJSON treats as no data and answers with
     * null.
     */
    @Override
    public String toJSONString() {
        try {
            return toJSONObject().toString();
        } catch (JSONException e) {
        }
        return "";
    }

    /**
     * Lines and scratch data go in as JSON strings nested inside string values, not as child
     * objects, so reading them needs a second parse.
     */
    public JSONObject toJSONObject() throws JSONException {
        JSONObject jo = new JSONObject();
        put(jo, "anchorLine", mAnchorLine);
        put(jo, "topLineInVisiblePage", mTopLineInVisiblePage);
        jo.put("isScrollOffsetAbsolute", mIsScrollOffsetAbsolute);
        jo.put("scale", mScale);
        jo.put("scrollX", mScrollX);
        jo.put("scrollY", mScrollY);
        put(jo, "scratchData", mScratchData);
        return jo;
    }

    /**
     * A null item leaves the key absent. On reading, optString then returns "" for that key.
     */
    private void put(JSONObject jo, String key, JSONConvertable item) throws JSONException {
        if(item != null) jo.put(key, item.toJSONString());
    }

    /**
     * Returns null for null or empty input or for malformed top-level JSON. Missing keys default
     * to isScrollOffsetAbsolute false, scale 1.0, and scrollX and scrollY 0.
     */
    public static SearchMeta fromJSON(String data) {
        try {
            if(data != null && data.length() > 0) {
                JSONObject jo = new JSONObject(data);
                Line anchorLine = Line.fromJSON(jo.optString("anchorLine"));
                Line topLineInVisiblePage = Line.fromJSON(jo.optString("topLineInVisiblePage"));
                boolean isScrollOffsetAbsolute = jo.optBoolean("isScrollOffsetAbsolute", false);
                // optDouble returns a double, so the value is narrowed to float; for example 1.25
                // stays 1.25.
                float scale = (float) jo.optDouble("scale", 1.0);
                int scrollX = jo.optInt("scrollX", 0);
                int scrollY = jo.optInt("scrollY", 0);
                SerializableJSON scratchData = getScratchData(jo.optString("scratchData"));
                return new SearchMeta(anchorLine, topLineInVisiblePage, scale, scrollX, scrollY, isScrollOffsetAbsolute, scratchData);
            }
        } catch (JSONException e) {
        }
        return null;
    }

    /**
     * An empty or unparsable string throws a JSONException inside, which is caught and gives null.
     * A classType of NONE also gives null because no branch matches. For example,
     * {"classType":1,...} builds a UserScrollDataForList and fills it from the same string.
     */
    private static SerializableJSON getScratchData(String data) {
        SerializableJSON scratchData = null;
        try {
            JSONObject jo = new JSONObject(data);
            // An absent classType falls back to -1, the NONE code, so a null result is returned
            // rather than an exception thrown.
            int t = jo.optInt("classType", UserScrollableDataType.NONE.getValue());  // class code
            UserScrollableDataType userScrollableDataType = UserScrollableDataType.getUserScrollableDataType(t);
            if(UserScrollableDataType.FLIP_VIEW == userScrollableDataType) {
                scratchData = new GurbaniPresentationViewFragment.UserScrollDataForFlipView();
                scratchData.fromJSONString(data);
            } else if(UserScrollableDataType.SEARCHABLE_AUTO_SCROLL_LIST_VIEW == userScrollableDataType) {
                scratchData = new GurbaniSearchableAutoScrollListViewFragment.UserScrollDataForList();
                scratchData.fromJSONString(data);
            } else if(UserScrollableDataType.SEARCHABLE_AUTO_SCROLL_WEB_VIEW == userScrollableDataType) {
                scratchData = new GurbaniSearchableBaniAutoScrollWebViewFragment.UserScrollDataForWebView();
                scratchData.fromJSONString(data);
            }

        } catch (JSONException e) {
        }

        return scratchData;
    }
}
