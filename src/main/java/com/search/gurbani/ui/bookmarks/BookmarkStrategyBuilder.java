/*
 * Fluent builder that picks a BookmarkStrategy implementation. Supplying a SehajPaath selects the
 * Sehaj Paath strategy; otherwise the line strategy keyed by uniqueId is built. build validates
 * the fields that the chosen type needs and throws RuntimeException when any are missing.
 */
package com.search.gurbani.ui.bookmarks;

import android.content.Context;

import com.search.gurbani.database.room.SehajPaath;

public class BookmarkStrategyBuilder {

    private Context context;
    private String uniqueId;
    private boolean autoRemoveBookmarkOnLastPage;
    private SehajPaath sehajPaath;

    private BookmarkStrategyBuilder() {
        // Off by default; only the line strategy reads this flag.
        autoRemoveBookmarkOnLastPage = false;
    }

    public static BookmarkStrategyBuilder newBuilder() {
        return new BookmarkStrategyBuilder();
    }

    public BookmarkStrategyBuilder context(Context context) {
        this.context = context;
        return this;
    }

    public BookmarkStrategyBuilder uniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
        return this;
    }

    public BookmarkStrategyBuilder sehajPaath(SehajPaath sehajPaath) {
        this.sehajPaath = sehajPaath;
        return this;
    }

    public BookmarkStrategyBuilder autoRemoveBookmarkOnLastPage(boolean autoRemoveBookmarkOnLastPage) {
        this.autoRemoveBookmarkOnLastPage = autoRemoveBookmarkOnLastPage;
        return this;
    }

    /**
     * The line strategy needs context and uniqueId, and the Sehaj Paath strategy needs context and
     * sehajPaath; other setters are optional.
     */
    private void check(BookmarkStrategyType type) {
        switch (type) {
            case READING_BOOKMARK_STRATEGY:
                if (context == null || uniqueId == null) {
                    throw new RuntimeException("Incorrect build parameters");
                }
                break;
            case SEHAJ_PAATH_BOOKMARK_STRATEGY:
                if (context == null || sehajPaath == null) {
                    throw new RuntimeException("Incorrect build parameters");
                }
                break;
            default:
        }
    }

    public BookmarkStrategy build() {
        // A non-null sehajPaath wins even when uniqueId is also set; uniqueId and the auto-remove
        // flag are then ignored.
        BookmarkStrategyType type = sehajPaath != null ? BookmarkStrategyType.SEHAJ_PAATH_BOOKMARK_STRATEGY : BookmarkStrategyType.READING_BOOKMARK_STRATEGY;
        check(type);

        switch (type) {
            case READING_BOOKMARK_STRATEGY:
                return new LineBookmarkStrategy(context, uniqueId, autoRemoveBookmarkOnLastPage);
            case SEHAJ_PAATH_BOOKMARK_STRATEGY:
                return new SehajPaathBookmarkStrategy(context, sehajPaath);
            default:
                // Reached only by a type value that has no case above.
                throw new RuntimeException("Incorrect build parameters");
        }
    }
}
