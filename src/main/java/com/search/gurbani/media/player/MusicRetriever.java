/*
 * Builds and serves the player's playlists. prepare reads stream channels from the app's channel
 * provider and local music from MediaStore, groups each channel's flavours under one list entry,
 * and publishes three synchronized lists guarded by mutex. The player then moves through them with
 * getNextItem, getRandomItem, hasMore and setCurrentlyLoadedTrackIndex, which keep
 * mCurrentlyLoadedTrack, its index and each Item's mIsPlaying flag in step. A daemon Timer
 * periodically probes every item of the current non-local playlist on a shared 15-thread pool,
 * updating online state, bitrate and track info. Callers learn of changes only through Handler
 * messages: what 10 carries the current playlist, what 11 a single changed Item or null.
 */
package com.search.gurbani.media.player;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Log;

import androidx.media3.common.Format;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Metadata;
import androidx.media3.common.TrackGroup;
import androidx.media3.datasource.DefaultDataSource;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.exoplayer.MetadataRetriever;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;
import androidx.media3.exoplayer.source.TrackGroupArray;
import androidx.media3.extractor.DefaultExtractorsFactory;
import androidx.media3.extractor.metadata.icy.IcyHeaders;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import android.os.AsyncTask;
import com.search.gurbani.compatibility.BackwardsCompatibility;
import com.search.gurbani.database.Channel;
import com.search.gurbani.media.player.httpdatasource.DataSource;
import com.search.gurbani.media.player.httpdatasource.DataSpec;
import com.search.gurbani.media.player.visualizer.MediaMetadataRetrieverWrapper;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Callers must run prepare or prepareAsync before navigating; until then every list is empty, so
 * getPlayList is empty and the navigation methods return null.
 */
public class MusicRetriever
{
    private final String TAG = "MusicRetriever";

    ///////// METADATA RETRIEVER ////////////////////////////////////////////////////////////////////
    private static final String userAgent = String.format(Locale.US,
        "StreamProxy %s (%d) / Android %s / %s",
        "13.1.20",
        166,
        Build.VERSION.RELEASE,
        Build.MODEL);

    /**
     * Treats the stream as reachable without any network access when the URI is null, has no
     * explicit port or has no host, so only URIs with an explicit port are actually probed. For
     * example, a URI with a host and port 8000 is opened, while one without a port returns true at
     * once. Otherwise it opens the source with the shared user agent and cross-protocol redirects
     * allowed; success means available, and any exception from open means not.
     */
    private static boolean isLiveStreamingAvailable(Context ctx, Uri uri)
    {
        if ((null == uri) || (-1 == uri.getPort()) || (null ==  uri.getHost())) return true;

        com.search.gurbani.media.player.httpdatasource.DefaultHttpDataSource.Factory httpDataSourceFactory =
            new com.search.gurbani.media.player.httpdatasource.DefaultHttpDataSource.Factory()
                .setUserAgent(userAgent)
                .setAllowCrossProtocolRedirects(true);
        DataSource dataSource = new com.search.gurbani.media.player.httpdatasource.DefaultDataSource.Factory(ctx, httpDataSourceFactory).createDataSource();
        // The probe never reads from the source; only whether open throws matters.
        DataSpec dataSpec = new DataSpec(uri, 0L, -1L, null);
        boolean available = true;
        try
        {
            dataSource.open(dataSpec);
        } catch (Exception e) {
            available = false;
        } finally {
            // Close runs whether or not open succeeded, so the connection is released, and its own
            // failures are swallowed so they can't change the result.
            try
            {
                dataSource.close();
            } catch (Exception e) { }
        }
        return available;
    }

    /**
     * Shared by every MusicRetriever: it runs the probe tasks and also executes their Futures
     * callbacks and the wrapper's metadata lookups, so all of these compete for 15 threads and the
     * rest queue.
     */
    private static final ExecutorService poolExecutor = Executors.newFixedThreadPool(15);
    /**
     * Runs one item's availability check on the pool, and the Future yields the same Item once the
     * synchronous probe step finishes. Two asynchronous lookups start first and may complete
     * before or after that step: media3's MetadataRetriever for ICY headers, and
     * MediaMetadataRetrieverWrapper for title, artist and bitrate. Each reports through
     * sendMusicItemsStateChangedMessage, so one call can post several messages for the same item,
     * plus one more from the timer task when the Future completes.
     */
    private Future<Item> computeChannelAvailability(Item item)
    {
        return poolExecutor.submit(() -> {
            MediaItem mItem = MediaItem.fromUri(item.getURI());

            DefaultExtractorsFactory extractorsFactory =
                new DefaultExtractorsFactory()
                    .setMp4ExtractorFlags(6);

            // Builds its own media3 data source chain; unlike the probe below it sets no user
            // agent. The future resolves to the stream's track groups.
            ListenableFuture<TrackGroupArray> future =
                MetadataRetriever.retrieveMetadata(
                    new DefaultMediaSourceFactory(
                        new DefaultDataSource.Factory(ctx, new DefaultHttpDataSource.Factory().setAllowCrossProtocolRedirects(true)),
                        extractorsFactory),
                    mItem);

            // Callbacks run on poolExecutor, not on this task's thread, so item fields are written
            // concurrently; Item keeps them in atomics or volatile fields and setState is
            // synchronized.
            Futures.addCallback(future, new FutureCallback<TrackGroupArray>()
            {
                @Override
                public void onSuccess(TrackGroupArray trackGroupArray)
                {
                    // Scans groups from last to first and stops at the first whose first format
                    // carries exactly one metadata entry that is an IcyHeaders; if none qualifies,
                    // nothing changes and no message is posted.
                    for (int i = trackGroupArray.length - 1; i >= 0; --i)
                    {
                        TrackGroup trackGroupArrayAtIndex = trackGroupArray.get(i);
                        Format format = (trackGroupArrayAtIndex.length > 0)? trackGroupArrayAtIndex.getFormat(0) : null;
                        Metadata metadata = (null != format) ? format.metadata : null;
                        if ((null != metadata) && (1 == metadata.length()))
                        {
                            Metadata.Entry first = metadata.get(0);
                            if (first instanceof IcyHeaders)
                            {
                                IcyHeaders icyHeaders = (IcyHeaders)first;

                                // IcyHeaders reports bitrate in bits per second, so 128000 is
                                // stored as "128kbps". A positive bitrate alone marks the stream
                                // online.
                                if (icyHeaders.bitrate > 0) {
                                    item.setBitrate((icyHeaders.bitrate / 1000) + "kbps");
                                    item.setState(Item.ChannelStatus.ONLINE, Item.ChannelStateAssessmentMethod.DETAILED_AND_ACCURATE, System.currentTimeMillis());
                                } else {
                                    // Without a bitrate, a positive ICY metadata interval counts
                                    // as proof of a live stream and zero or less as offline.
                                    // Either result is marked DETAILED_AND_ACCURATE, which the
                                    // fallback probe below leaves alone.
                                    item.setState(((icyHeaders.metadataInterval > 0)? Item.ChannelStatus.ONLINE : Item.ChannelStatus.OFFLINE), Item.ChannelStateAssessmentMethod.DETAILED_AND_ACCURATE,System.currentTimeMillis());
                                }

                                MusicRetriever.this.sendMusicItemsStateChangedMessage(item);

                                // Returns after the first matching group, so one retrieval makes
                                // at most one state update.
                                return;
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Throwable error) {
                    // A failure to read the stream's tracks counts as an accurate OFFLINE, so a
                    // later fallback check won't replace it with its own answer.
                    item.setState(Item.ChannelStatus.OFFLINE, Item.ChannelStateAssessmentMethod.DETAILED_AND_ACCURATE,System.currentTimeMillis());
                    MusicRetriever.this.sendMusicItemsStateChangedMessage(item);
                }
            }, poolExecutor);

            // Looks up tag metadata on the pool; failures are ignored and leave the item
            // untouched.
            Futures.addCallback(MediaMetadataRetrieverWrapper.retrieveMetadata(item, poolExecutor), new FutureCallback<Map<Integer, String>>() {
                @Override
                public void onSuccess(Map<Integer, String> result) {
                    // A missing title becomes an empty string while a missing artist stays null,
                    // so the checks below treat empty and absent alike.
                    String title = result.get(MediaMetadataRetriever.METADATA_KEY_TITLE);
                    title = (null == title)? "" : title.trim();
                    String artist = result.get(MediaMetadataRetriever.METADATA_KEY_ARTIST);
                    artist = ((null == artist)? null : (artist.trim()));

                    String info = "";
                    // Only an artist drives the update: with title "A" and artist "B", info
                    // becomes "A - B" and both fields are set; with only artist "B", info is "B"
                    // and the title is left as it was; with no artist nothing is written and info
                    // keeps its previous value.
                    if ((null != artist) && (0 < artist.length()))
                    {
                        if (title.length() > 0)
                        {
                            info = title + " - " + artist;
                            item.setTitle(title);
                        }
                        else
                        {
                            info = artist;
                        }
                        item.setArtist(artist);
                    }
                    if (info.length() > 0) {
                        item.setInfo(info);
                    }
                    // A non-empty bitrate here replaces whatever the ICY callback or the database
                    // row set, depending on which finishes last.
                    String mBitrate = result.get(MediaMetadataRetriever.METADATA_KEY_BITRATE);
                    if ((null != mBitrate) && (0 < mBitrate.length())) {
                        item.setBitrate(mBitrate + "kbps");
                    }
                    // Posted after every successful lookup, even when nothing was changed.
                    MusicRetriever.this.sendMusicItemsStateChangedMessage(item);
                }

                @Override
                public void onFailure(Throwable error) {
                }
            }, poolExecutor);

            // Fallback probe: runs when no accurate result exists yet or the last one is older
            // than 60 seconds. A new Item starts with FAST_AND_APPROX and a timestamp 120 seconds
            // in the past, so its first check always probes.
            long now = System.currentTimeMillis();
            if ((Item.ChannelStateAssessmentMethod.DETAILED_AND_ACCURATE != item.method.get()) ||
                ((now - item.timeStampWhenLastChannelStateComputed) > 60000 /* 1 minute */)) {
                boolean online = false;
                online = isLiveStreamingAvailable(ctx, item.getURI());

                // The method is read again because an ICY or failure callback may have finished
                // during the blocking probe; an accurate result is kept and the probe's answer
                // dropped, otherwise the answer is stored as FAST_AND_APPROX with the time taken
                // before probing.
                if (Item.ChannelStateAssessmentMethod.DETAILED_AND_ACCURATE != item.method.get()) {
                    item.setState(online ? Item.ChannelStatus.ONLINE : Item.ChannelStatus.OFFLINE, now);
                }
            }
            // The Future hands back the same mutable Item, which the timer task then posts.
            return item;
        });
    }    
    
    ///////// RETRIEVER /////////////////////////////////////////////////////////////////////////////
    public enum MusicType
    {
        /**
         * The constructor argument is the bit index used by bitSetValue and clear:
         * URL_AUDIO_STREAM is bit 0, URL_VIDEO_STREAM bit 1, LOCAL_CONTENT bit 2. Parcels store
         * the ordinal instead.
         */
        URL_AUDIO_STREAM(0),
        URL_VIDEO_STREAM(1),
        LOCAL_CONTENT(2);

        private final int value;

        private MusicType(int val) {
            value = val;
        }

        /**
         * Sets this type's bit, creating a BitSet when bs is null, and returns it so calls chain
         * into a mask for clear; LOCAL_CONTENT.bitSetValue(URL_AUDIO_STREAM.bitSetValue(null)) has
         * bits 0 and 2 set.
         */
        public BitSet bitSetValue(BitSet bs)
        {
            if (null == bs) bs = new BitSet();
            bs.set(value);
            return bs;
        }
    }
    /**
     * Each list is synchronized on its own, but compound steps such as clear-then-addAll in
     * prepare or the flavour swaps rely on mutex. getItems routes every type except LOCAL_CONTENT
     * and URL_AUDIO_STREAM here, and prepare clears it without refilling it.
     */
    private final List<Item> mLocalVideoItems = Collections.synchronizedList(new ArrayList<Item>());
    /**
     * Holds one entry per channel uid; the channel's other flavours hang off that entry's
     * mFlavourList.
     */
    private final List<Item> mRadioItems = Collections.synchronizedList(new ArrayList<Item>());
    private final List<Item> mLocalAudioItems = Collections.synchronizedList(new ArrayList<Item>());

    /**
     * Chooses the list used by getPlayList, navigation and the availability timer; volatile so the
     * timer thread sees switches made on other threads.
     */
    private volatile MusicType mCurrentPlayListType = MusicType.LOCAL_CONTENT;
    /**
     * Guards the lists as a group together with mCurrentlyLoadedTrack and its index. Java monitors
     * are reentrant, so methods holding it can call getPlayList, getPlayListSize and
     * scheduleFetchChannelsAvailability.
     */
    private final Object mutex = new Object();

    /**
     * The only constructor sets it to true, so prepare always queries MediaStore.
     */
    private final boolean mRetrieveLocal;
    private final ContentResolver mContentResolver;
    /**
     * -1 means no position in the current playlist; mCurrentlyLoadedTrack may still be set then,
     * for a track found in no list.
     */
    private final AtomicInteger mCurrentlyLoadedTrackIndex = new AtomicInteger(-1);
    private Item mCurrentlyLoadedTrack = null;
    private final Random mRandom = new Random();

    private final Context ctx;
    /**
     * A daemon timer, so it never keeps the process alive. stopItemsAvailabilityScheduler sets it
     * to null, after which scheduling does nothing.
     */
    private Timer mTimer = new Timer("MusicRetrieverItemStatusFetcher", true);
    /**
     * The single periodic availability task; each reschedule cancels it and creates a new one.
     */
    private TimerTask mTaskTimer = null;
    /**
     * Receives every change notification; messages are sent from whichever thread made the change,
     * including pool and timer threads.
     */
    private final Handler mHandler;

    /**
     * One playable entry: a stream flavour or a local audio file. equals, hashCode and compareTo
     * use only id, mUid, mUrl and type, so mutable fields such as state, bitrate, title or
     * mIsPlaying can change without affecting indexOf lookups.
     */
    public static class Item implements Parcelable, Comparable<Item>
    {
        public static final Parcelable.Creator CREATOR = new Parcelable.Creator()
        {

            @Override
            public Item createFromParcel(Parcel source)
            {
                return new Item(source);
            }

            @Override
            public Item[] newArray(int size)
            {
                return new Item[size];
            }
        };

        /**
         * Starts 120 seconds in the past so the 60-second freshness check in
         * computeChannelAvailability treats a new item as stale.
         */
        volatile long timeStampWhenLastChannelStateComputed = System.currentTimeMillis() - 120 * 1000; // 120 seconds
        public enum ChannelStateAssessmentMethod
        {
            FAST_AND_APPROX,
            DETAILED_AND_ACCURATE
        };
        /**
         * state starts COMPUTING, which isChannelProbablyLive counts as live, so items not yet
         * checked aren't skipped by getNextItem. method records whether state came from the ICY
         * lookup or from the plain connection probe.
         */
        volatile AtomicReference<ChannelStatus>           state       = new AtomicReference<>(ChannelStatus.COMPUTING);
        volatile AtomicReference<ChannelStateAssessmentMethod> method      = new AtomicReference<>(ChannelStateAssessmentMethod.FAST_AND_APPROX);

        /**
         * id is the provider or MediaStore row id; mUid groups rows into one channel, and prepare
         * gives local files the negated id.
         */
        long id;
        long mUid;
        /**
         * artist, title, info and mBitrate are atomics because pool callbacks rewrite them while
         * other threads read them.
         */
        final AtomicReference<String> artist;
        final AtomicReference<String> title;
        volatile String album;
        final AtomicReference<String> info;
        long        duration;
        MusicType   type;
        String      mUrl;
        /**
         * Tells apart the variants that share one mUid; setCurrentlyLoadedTrackIndex matches on it
         * when swapping the list entry.
         */
        int         flavourId;
        final AtomicReference<String>         mBitrate;
        volatile boolean isRecordingPermitted;
        /**
         * Kept true on the current track by prepare and the navigation methods; written under
         * mutex but read without it.
         */
        boolean mIsPlaying;
        final private boolean isManagedItem;
        /**
         * Only the entry currently in the playlist holds this list; every swap moves it to the new
         * entry and nulls it on the old one.
         */
        public List<Item> mFlavourList;

        /**
         * Leaves mIsPlaying false and mFlavourList null. The setState call keeps state at
         * COMPUTING, resets method to FAST_AND_APPROX and back-dates the timestamp by 120 seconds.
         */
        public Item(long id, long uid, String artist, String title, String album, String info, long duration, MusicType itemContentType, String url, final int flavourId, String bitrate, boolean isRecordingPermitted, boolean isManagedItem)
        {
            this.id          = id;
            this.mUid        = uid;
            this.artist      = new AtomicReference<>(artist);
            this.title       = new AtomicReference<>(title);
            this.album       = album;
            this.info        = new AtomicReference<>(info);
            this.duration    = duration;
            this.type        = itemContentType;
            this.mUrl        = url;
            this.flavourId   = flavourId;
            this.mBitrate    = new AtomicReference<>(bitrate);
            this.isRecordingPermitted = isRecordingPermitted;
            this.setState(this.state.getAndSet(ChannelStatus.COMPUTING), System.currentTimeMillis() - 120 * 1000);
            this.isManagedItem = isManagedItem;
        }

        /**
         * Marks the item as managed.
         */
        public Item(long id, long uid, String artist, String title, String album, String info, long duration, MusicType itemContentType, String url, final int flavourId, String bitrate, boolean isRecordingPermitted)
        {
            this(id, uid, artist, title, album, info, duration, itemContentType, url, flavourId, bitrate, isRecordingPermitted, true);
        }

        /**
         * Defaults both the recording permission and the managed flag to true.
         */
        public Item(long id, long uid, String artist, String title, String album, String info, long duration, MusicType itemContentType, String url, final int flavourId, String bitrate)
        {
            this(id, uid, artist, title, album, info, duration, itemContentType, url, flavourId, bitrate, true, true);
        }

        /**
         * Reads fields in exactly the order writeToParcel writes them. Enums travel as ordinals,
         * so reordering ChannelStatus, ChannelStateAssessmentMethod or MusicType changes how
         * parcelled items decode. The flavour list is read with this class's loader so its Items
         * come back through CREATOR.
         */
        public Item(Parcel source)
        {
            this.id                = source.readLong();
            this.mUid              = source.readLong();
            this.artist            = new AtomicReference<>(source.readString());
            this.title             = new AtomicReference<>(source.readString());
            this.album             = source.readString();
            this.info              = new AtomicReference<>(source.readString());
            this.duration          = source.readLong();
            int type_value         = source.readInt();
            this.type              = MusicType.values()[type_value];
            this.mUrl              = source.readString();
            this.flavourId         = source.readInt();
            this.mBitrate          = new AtomicReference<>(source.readString());
            this.isRecordingPermitted = (0 != source.readInt());
            this.mIsPlaying           = (0 != source.readInt());
            ChannelStatus state_value = ChannelStatus.values()[source.readInt()];
            ChannelStateAssessmentMethod method_value = ChannelStateAssessmentMethod.values()[source.readInt()];
            this.setState(state_value, method_value, source.readLong());
            this.mFlavourList      = source.readArrayList(MusicRetriever.class.getClassLoader());
            this.isManagedItem     = (0 != source.readInt());
        }

        public void setRecordingPermitted(boolean isRecordingPermitted)
        {
            this.isRecordingPermitted = isRecordingPermitted;
        }

        /**
         * Synchronized so the probe and the pool callbacks can't interleave their writes of state,
         * method and timestamp; readers use the atomics without the lock. The two-argument form
         * always records FAST_AND_APPROX.
         */
        public synchronized void setState(ChannelStatus state_value, ChannelStateAssessmentMethod method_value, long timestamp)
        {
            this.state.set(state_value);
            this.method.set(method_value);
            this.timeStampWhenLastChannelStateComputed = timestamp;
        }

        public synchronized void setState(ChannelStatus state_value, long timestamp)
        {
            this.setState(state_value, ChannelStateAssessmentMethod.FAST_AND_APPROX, timestamp);
        }

        public void setBitrate(String mBitrate)
        {
            this.mBitrate.set(mBitrate);
        }

        public void setInfo(String info)
        {
            this.info.set(info);
        };

        public void setTitle(String title)
        {
            this.title.set(title);
        }

        public void setArtist(String artist)
        {
            this.artist.set(artist);
        }

        public long getChannelUid()
        {
            return mUid;
        }

        /**
         * Stream items are created with a null artist, so until tag metadata arrives they read as
         * "Unknown Artist".
         */
        public String getArtist()
        {
            String tmp = artist.get();
            return ((null == tmp) || tmp.contentEquals("<unknown>"))? "Unknown Artist" : tmp;
        }
        public String getTitle()
        {
            return title.get();
        }
        public String getAlbum()
        {
            return album;
        }
        public long getDuration()
        {
            return duration;
        }
        public String getInfo() { return info.get(); };
        public Uri getURI()
        {
            if (MusicType.LOCAL_CONTENT == this.type)
            {
                return (null != mUrl)
                    ? Uri.parse(mUrl)
                    : ContentUris.withAppendedId(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
            }
            return Uri.parse(mUrl);
        }
        public int getFlavourId()
        {
            return flavourId;
        }
        public String getBitrate()
        {
            return mBitrate.get();
        }
        public boolean isRecordingPermitted()
        {
            return isRecordingPermitted;
        }
        public MusicType getItemContentType()
        {
            return type;
        }
        public boolean isPlaying()
        {
            return mIsPlaying;
        }
        public boolean isManagedItem() {return isManagedItem; }
        
        public enum ChannelStatus {
            COMPUTING,ONLINE,OFFLINE};
        public ChannelStatus getChannelStatus()
        {
            return state.get();
        }
        public ChannelStateAssessmentMethod getChannelStateAssessmentMethod()
        {
            return method.get();
        }
        /**
         * Local files always count as live; a stream counts unless its last check said OFFLINE.
         */
        public boolean isChannelProbablyLive()
        {
            return ((MusicType.LOCAL_CONTENT == this.type) || (ChannelStatus.COMPUTING == state.get()) || (ChannelStatus.ONLINE == state.get()));
        }

        @Override
        public int describeContents()
        {
            return 0;
        }

        /**
         * The field order here is the contract with the Parcel constructor; a new field must go at
         * the same position in both.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags)
        {
            dest.writeLong(this.id);
            dest.writeLong(this.mUid);
            dest.writeString(this.artist.get());
            dest.writeString(this.title.get());
            dest.writeString(this.album);
            dest.writeString(this.info.get());
            dest.writeLong(this.duration);
            dest.writeInt(this.type.ordinal());
            dest.writeString(this.mUrl);
            dest.writeInt(this.flavourId);
            dest.writeString(this.mBitrate.get());
            dest.writeInt((this.isRecordingPermitted)? 1 : 0);
            dest.writeInt((this.mIsPlaying)? 1 : 0);
            dest.writeInt(this.state.get().ordinal());
            dest.writeInt(this.method.get().ordinal());
            dest.writeLong(this.timeStampWhenLastChannelStateComputed);
            dest.writeList(this.mFlavourList);
            dest.writeInt((this.isManagedItem)? 1 : 0);
        }

        /**
         * Checks identity, then the same concrete class, mUid, mUrl (compared only when this
         * item's URL is non-null), type (only when non-null) and id. prepare relies on it to spot
         * the loaded flavour among provider rows, and the navigation code through indexOf.
         */
        @Override
        public boolean equals(Object obj)
        {
            if (null == obj) return false;

            boolean equalsUsingDefaultImpl = super.equals(obj);
            if (equalsUsingDefaultImpl) return true;

            if (!obj.getClass().equals(this.getClass())) return false;
            Item other = (Item)obj;

            if (this.mUid != other.mUid) return false;

            if ((null != this.mUrl) && !this.mUrl.equals(other.mUrl)) return false;

            if ((null != this.type) && !this.type.equals(other.type)) return false;

            return this.id == other.id;
        }

        /**
         * Combines the same four fields as equals with the usual multiplier 31, folding each
         * long's high and low halves together.
         */
        @Override
        public int hashCode()
        {
            final int prime = 31;
            int hash = 1;

            hash = prime * hash + (int) (this.id ^ (this.id >>> 32));
            hash = prime     * hash + (int) (this.mUid ^ (this.mUid >>> 32));
            hash = prime     * hash + ((this.mUrl == null)? 0 : this.mUrl.hashCode());
            hash = prime     * hash + ((this.type == null)? 0 : this.type.hashCode());
            return hash;
        }

        /**
         * Orders by mUid, then URL with a null URL before any non-null one, then type ordinal,
         * then id; a null or different-class argument sorts this item first.
         * isCurrentlyLoadedTrack takes a result of 0 as the same track.
         */
        @Override
        public int compareTo(Item other)
        {
            if (null == other) return -1;
            if ((!other.getClass().equals(this.getClass()))) return -1;

            if (this.mUid != other.mUid) return (int) (this.mUid - other.mUid);

            if ((null != this.mUrl) && !this.mUrl.equals(other.mUrl))
            {
                if (null == other.mUrl) return 1;
                return this.mUrl.compareTo(other.mUrl);
            }
            if ((null == this.mUrl) && (null != other.mUrl)) return -1;

            if ((null != this.type) && !this.type.equals(other.type)) return this.type.compareTo(other.type);

            return Long.compare(this.id, other.id);
        }
    }

    /**
     * Only stores its dependencies; nothing is loaded until prepare runs.
     */
    public MusicRetriever(Context context, ContentResolver cr, Handler handler)
    {
        ctx = context;
        mContentResolver = cr;
        mRetrieveLocal = true;
        mHandler = handler;
    }

    /**
     * Rebuilds every playlist on the calling thread and makes newlyLoadedItem, which may be null,
     * the current track. It runs two ContentResolver queries, so it belongs on a background
     * thread, as prepareAsync arranges. Lists are built locally and put in place under mutex at
     * the end, so readers never see a half-built list. Afterwards it posts the playlist and
     * restarts the availability timer.
     */
    @SuppressLint("UseSparseArrays")
    void prepare(Item newlyLoadedItem)
    {
        List<Item> radioItemsList = new ArrayList<Item>();
        List<Item> localContentItemsList = new ArrayList<Item>();

        Cursor cursor = null;
        try
        {
            // Sorting by channel_uid, then flavour ascending, puts all rows of one channel next to
            // each other, which the grouping below depends on: each row is compared only with the
            // last list entry.
            cursor = mContentResolver.query(Channel.CHANNELS_CONTENT_URI, null, null, null, "channel_uid, flavour ASC");
            Log.i(TAG, "Query finished. " + ((null == cursor ? "Returned NULL." : "Returned a cursor.")));

            if ((null != cursor) && cursor.moveToFirst())
            {
                int idColumn = cursor.getColumnIndex("_id");
                int uidColumn = cursor.getColumnIndex("channel_uid");
                int nameColumn = cursor.getColumnIndex("name");
                int descriptionColumn = cursor.getColumnIndex("description");
                int typeColumn = cursor.getColumnIndex("stream_type");
                int urlColumn = cursor.getColumnIndex("url");
                int flavorColumn = cursor.getColumnIndex("flavour");
                int bitrateColumn = cursor.getColumnIndex("bitrate");
                int isRecordingPermittedColumn = cursor.getColumnIndex("recording_permitted");

                do
                {
                    // Any stream_type other than "video" becomes an audio stream.
                    MusicRetriever.MusicType mType = MusicType.URL_AUDIO_STREAM;
                    if (cursor.getString(typeColumn).contentEquals("video")) {
                        mType = MusicType.URL_VIDEO_STREAM;
                    }
                    // Stream rows have no artist or title yet; the channel name goes into album
                    // and the description into info, and the timer's metadata lookup may later
                    // fill artist, title and info.
                    Item item = new MusicRetriever.Item(
                        cursor.getLong(idColumn),
                        cursor.getLong(uidColumn),
                        null,
                        null,
                        cursor.getString(nameColumn),
                        cursor.getString(descriptionColumn),
                        0, /* duration */
                        mType,
                        cursor.getString(urlColumn),
                        cursor.getInt(flavorColumn),
                        cursor.getString(bitrateColumn),
                        (cursor.getInt(isRecordingPermittedColumn) != 0)
                    );

                    final int length = radioItemsList.size();
                    Item previousItem = (length - 1) >= 0 ? radioItemsList.get(length - 1) : null;
                    // Example for uid 7 with flavours 1, 2 and 3, flavour 2 loaded: row 1 becomes
                    // the entry; row 2 matches, takes the slot and gets [f1]; row 3 is appended to
                    // f2's list, leaving f2 with [f1, f3].
                    if ((null != previousItem) && (item.getChannelUid() == previousItem.getChannelUid()))
                    {
                        // The row that matches the loaded item takes the list slot. The previous
                        // entry goes to the front of its flavour list. In a group that includes
                        // the loaded item, that item ends up as the entry.
                        if ((null != newlyLoadedItem) && newlyLoadedItem.equals(item))
                        {
                            // The flavour of the loaded channel becomes the list entry; the others go to its flavour list.
                            if (null == previousItem.mFlavourList) item.mFlavourList = new ArrayList<Item>();
                            else {
                                // The list moves to the new entry and is cleared on the old one,
                                // so only the slot holder owns it.
                                item.mFlavourList = previousItem.mFlavourList;
                                previousItem.mFlavourList = null;
                            }
                            item.mFlavourList.add(0/* index */, previousItem);
                            radioItemsList.set(length - 1, item);
                        }
                        else
                        {
                            if (null == previousItem.mFlavourList)
                            {
                                previousItem.mFlavourList = new ArrayList<Item>();
                            }
                            previousItem.mFlavourList.add(item);
                        }
                    }
                    else
                    {
                        // A new uid, or the very first row, starts a new entry.
                        radioItemsList.add(item);
                    }
                } while (cursor.moveToNext());
            }
        }
        finally
        {
            // Closing in finally releases the cursor even if building an item throws.
            if (null != cursor)
            {
                cursor.close();
                cursor = null;
            }
        }

        // retrieve the info about all the local files on the sdcard
        List<Item> allItems = new ArrayList<Item>(radioItemsList);
        if (mRetrieveLocal)
        {
            localContentItemsList = new ArrayList<Item>();

            // From Android Q on, the external volume is addressed by name; earlier versions use
            // the fixed external URI.
            Uri uri = android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            if (BackwardsCompatibility.isQOrLater())
            {
                uri = android.provider.MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);
            }
            // Only files that MediaStore flags as music, most recently modified first.
            String selection = android.provider.MediaStore.Audio.Media.IS_MUSIC + " = 1";

            final String sort = android.provider.MediaStore.Audio.Media.DATE_MODIFIED + " DESC";

            Log.i(TAG, "Querying media...");
            Log.i(TAG, "URI: " + uri.toString());

            try
            {
                cursor = mContentResolver.query(uri, null, selection, null, sort);

                Log.i(TAG, "Query finished. " + ((null == cursor ? "Returned NULL." : "Returned a cursor.")));

                if ((null != cursor) && cursor.moveToFirst())
                {
                    Log.i(TAG, "Listing...");
                    int artistColumn = cursor.getColumnIndex(android.provider.MediaStore.Audio.Media.ARTIST);
                    int titleColumn = cursor.getColumnIndex(android.provider.MediaStore.Audio.Media.TITLE);
                    int albumColumn = cursor.getColumnIndex(android.provider.MediaStore.Audio.Media.ALBUM);
                    int durationColumn = cursor.getColumnIndex(android.provider.MediaStore.Audio.Media.DURATION);
                    int idColumn = cursor.getColumnIndex(android.provider.MediaStore.Audio.Media._ID);
                    int urlColumn = cursor.getColumnIndex(android.provider.MediaStore.Audio.Media.DISPLAY_NAME);

                    Log.i(TAG, "Title column index: " + titleColumn);
                    Log.i(TAG, "ID column index: " + idColumn);

                    do
                    {
                        Log.i(TAG, "ID: " + cursor.getString(idColumn) + " Title: " + cursor.getString(titleColumn));

                        // Each local file gets the negated row id as uid (row 42 gets -42), a null
                        // URL so getURI builds the content URI, flavour 1, and "File: " plus the
                        // display name as info.
                        localContentItemsList.add(new MusicRetriever.Item(
                            cursor.getLong(idColumn),
                            -cursor.getLong(idColumn),
                            cursor.getString(artistColumn),
                            cursor.getString(titleColumn),
                            cursor.getString(albumColumn),
                            "File: " + cursor.getString(urlColumn),
                            cursor.getLong(durationColumn),
                            MusicType.LOCAL_CONTENT,
                            null,
                            1,
                            null
                        ));
                    } while (cursor.moveToNext());
                }
            }
            catch (SecurityException ex)
            {
                // Missing storage permission on Marshmallow and later: go on without local items.
                if (!BackwardsCompatibility.isMarshMellowOrLater()) throw ex;
            }
            finally
            {
                if (null != cursor)
                {
                    cursor.close();
                    cursor = null;
                }
            }
            // allItems serves only below, as the list searched for a loaded item whose type has no
            // list of its own.
            allItems.addAll(localContentItemsList);
        }

        // The shared lists are cleared and refilled in place, so views handed out earlier by
        // getPlayList see the new contents.
        synchronized (mutex)
        {
            this.mRadioItems.clear();
            this.mRadioItems.addAll(new ArrayList<Item>(radioItemsList));

            this.mLocalAudioItems.clear();
            this.mLocalAudioItems.addAll(new ArrayList<Item>(localContentItemsList));

            this.mLocalVideoItems.clear();

            int newlyLoadedTrackIndex = -1;
            if (null != newlyLoadedItem)
            {
                // The loaded item is looked up in the list for its type; any other type falls back
                // to allItems.
                List<Item> list = allItems;
                if (MusicType.LOCAL_CONTENT == newlyLoadedItem.getItemContentType()) {
                    list = mLocalAudioItems;
                } else if (MusicType.URL_AUDIO_STREAM == newlyLoadedItem.getItemContentType()) {
                    list = mRadioItems;
                }

                newlyLoadedTrackIndex = list.indexOf(newlyLoadedItem);
                // A loaded item that neither query returned is inserted at the front and becomes
                // index 0.
                if (-1 == newlyLoadedTrackIndex)
                {
                    newlyLoadedTrackIndex = 0;
                    list.add(0, newlyLoadedItem);
                }
            }
            this.mCurrentlyLoadedTrackIndex.set(newlyLoadedTrackIndex);
            // Moves the playing flag from the previous track to the new one.
            if (null != this.mCurrentlyLoadedTrack)
            {
                this.mCurrentlyLoadedTrack.mIsPlaying = false;
            }
            this.mCurrentlyLoadedTrack = newlyLoadedItem;
            if (null != this.mCurrentlyLoadedTrack)
            {
                this.mCurrentlyLoadedTrack.mIsPlaying = true;
            }
        }

        // Posted after mutex is released; the message carries the live view from getPlayList.
        this.sendMusicDBChangedMessage();
        this.scheduleFetchChannelsAvailability();

        Log.i(TAG, "Done querying media. MusicRetriever is ready.");
    }

  /**
   * Runs prepare on an AsyncTask worker, so a caller holding mutex isn't blocked by the queries;
   * the worker waits for mutex only at the end of prepare.
   */
  private void prepareAsync(Item newlyLoadedTrack)
  {
    new AsyncTask<Item, Void, Void>(){

        @Override
        protected Void doInBackground(Item... params)
        {
            MusicRetriever.this.prepare(params[0] /* newlyLoadedTrack */);
            return null;
        }
    }.execute(new Item[]{newlyLoadedTrack});
  }

    /**
     * Cancels any earlier task and schedules a fresh one that runs at once and then repeats. The
     * period is 60 seconds plus 2.1 seconds per item of the current playlist, taken when
     * scheduling: 20 items give 102000 ms. With Timer's fixed-delay scheduling, a slow run pushes
     * the next one back.
     */
    public void scheduleFetchChannelsAvailability()
    {
        cancelChannelsAvailabilityTask();

        if (null == mTaskTimer) {
          mTaskTimer = new TimerTask()
          {
            @Override
            public void run()
            {
                // While the local playlist is current a run does nothing; local items need no
                // availability check.
                if (MusicType.LOCAL_CONTENT != mCurrentPlayListType) {
                    List<Item> items;
                    synchronized (mutex) {
                        // Snapshot under mutex so the loop is unaffected by prepare, clear or
                        // swaps changing the shared list meanwhile.
                        items = new ArrayList<Item>(getPlayList());
                    }
                    List<Future<Item>> futures = new ArrayList<>();

                    for (int i = 0; i < items.size(); ++i) {
                        Item item = items.get(i);
                        Future<Item> future = MusicRetriever.this.computeChannelAvailability(item);
                        futures.add(future);
                    }

                    if (futures.size() > 0) {
                        try
                        {
                            // Waiting for each Future in order blocks the single timer thread, so
                            // runs never overlap. An ExecutionException or interruption ends the
                            // loop, and the remaining items get no message from this run.
                            for (Future<Item> future : futures) {
                                MusicRetriever.this.sendMusicItemsStateChangedMessage(future.get());
                            }
                        }
                        catch (ExecutionException e) { }
                        catch (InterruptedException e) { }
                    } else {
                        // An empty stream playlist still posts a message, with a null item.
                        MusicRetriever.this.sendMusicItemsStateChangedMessage(null);
                    }
                }
            }
          };
        }

        // After stopItemsAvailabilityScheduler the timer is null and nothing is scheduled.
        if (null != mTimer) {
            mTimer.schedule(mTaskTimer, 0 /* DELAY*/, 60 * 1000 /* 60 seconds */ + (2100 * getPlayListSize()));
        }
    }

    /**
     * Cancelling prevents any further run, though a run already in progress finishes; purge
     * removes cancelled tasks from the timer's queue.
     */
    public void cancelChannelsAvailabilityTask()
    {
        if (null != mTaskTimer) {
            mTaskTimer.cancel();
            mTaskTimer = null;
            
            if (null != mTimer) {
                mTimer.purge();
            }
        }
    }

    /**
     * Ends the timer thread and all its tasks for good: a cancelled Timer can't be reused, and
     * this class creates mTimer only once.
     */
    public void stopItemsAvailabilityScheduler()
    {
        mTimer.cancel();
        mTimer = null;
    }

    /**
     * True only when newItem is non-null and compareTo reports it equal to getCurrentlyLoadedItem;
     * with no current track compareTo returns -1, so the answer is false.
     */
    boolean isCurrentlyLoadedTrack(Item newItem)
    {
        boolean result = false;
        synchronized(mutex)
        {
            Item currentlyLoadedItem = getCurrentlyLoadedItem();
            result = ((null == newItem) || (0 != newItem.compareTo(currentlyLoadedItem))) ? false : true;
        }
        return result;
    }

    /**
     * LOCAL_CONTENT maps to local audio, URL_AUDIO_STREAM to the radio list, and every other type,
     * including URL_VIDEO_STREAM, to the video list.
     */
    private List<Item> getItems(MusicType itemContentType)
    {
        if (MusicType.LOCAL_CONTENT == itemContentType) {
            return this.mLocalAudioItems;
        }
        if (MusicType.URL_AUDIO_STREAM == itemContentType) {
            return this.mRadioItems;
        }
        return this.mLocalVideoItems;
    }

    int getPlayListSize()
    {
      synchronized (mutex)
      {
        return getItems(mCurrentPlayListType).size();
      }
    }

    /**
     * Returns a read-only view of the shared list, not a snapshot: it reflects later changes by
     * prepare, clear and flavour swaps, so a caller needing stable contents must copy it under
     * mutex, as the timer task does.
     */
    List<Item> getPlayList()
    {
      synchronized (mutex)
      {
        List<Item> result = getItems(mCurrentPlayListType);
        return Collections.unmodifiableList(result);
      }
    }

    /**
     * Rescheduling lets the timer pick up the new type and a period based on the new list's size.
     */
    List<Item> switchPlayList(MusicType newPlayListType)
    {
        synchronized (mutex)
        {
          mCurrentPlayListType = newPlayListType;
          scheduleFetchChannelsAvailability();
          return getPlayList();
        }
    }

    /**
     * Makes newlyLoadedTrack current. A direct match in its type's list just sets the index.
     * Otherwise, if an entry shares its uid and that entry's flavour list holds an item with the
     * same flavourId, the two swap: entry f1 with [f2, f3], loading f3, leaves f3 in the slot with
     * [f2, f1]. Only the first entry with that uid is examined. With no match the track is kept at
     * index -1, and an empty list also starts prepareAsync, which inserts it at the front.
     */
    void setCurrentlyLoadedTrackIndex(Item newlyLoadedTrack)
    {
        synchronized (mutex)
        {
            if (null != this.mCurrentlyLoadedTrack)
            {
                this.mCurrentlyLoadedTrack.mIsPlaying = false;
            }
            if (null != newlyLoadedTrack)
            {
                List<Item> list = getItems(newlyLoadedTrack.getItemContentType());
                int newlyLoadedTrackIndex = list.indexOf(newlyLoadedTrack);
                if (-1 == newlyLoadedTrackIndex)
                {
                    final int length = list.size();
                    final long newItemUid = newlyLoadedTrack.getChannelUid();

                    for (int itemPos = 0; itemPos < length; ++itemPos)
                    {
                        Item item = list.get(itemPos);
                        if (newItemUid == item.getChannelUid())
                        {
                            List<Item> flavourList = item.mFlavourList;
                            if (null != flavourList)
                            {
                                final int listSize = flavourList.size();
                                final int flavourId = newlyLoadedTrack.getFlavourId();

                                for (int i = 0; i < listSize; ++i)
                                {
                                    Item flavourItem = flavourList.get(i);

                                    if (flavourId == flavourItem.getFlavourId())
                                    {
                                        // swap loaded item with playing item
                                        item.mFlavourList = null;
                                        // The old entry takes the flavour's position and the list
                                        // moves to the new entry, keeping ownership with the slot
                                        // holder.
                                        flavourList.set(i /* flavourPos */, item);
                                        flavourItem.mFlavourList = flavourList;
                                        list.set(itemPos, flavourItem);
                                        // The swap changed the visible playlist, so listeners are
                                        // told while mutex is still held.
                                        this.sendMusicDBChangedMessage();
                                        newlyLoadedTrackIndex = itemPos;
                                        break;
                                    }
                                }
                            }
                            break;
                        }
                    }
                }

                if (newlyLoadedTrackIndex >= 0)
                {
                    this.mCurrentlyLoadedTrackIndex.set(newlyLoadedTrackIndex);
                    // Read back from the list, so after a swap the current track is the object now
                    // in the slot.
                    this.mCurrentlyLoadedTrack = list.get(newlyLoadedTrackIndex);
                    this.mCurrentlyLoadedTrack.mIsPlaying = true;
                }
                else
                {
                    // Only an empty list triggers a background prepare with this track.
                    if (0 == list.size())
                    {
                        this.prepareAsync(newlyLoadedTrack);
                    }
                    this.mCurrentlyLoadedTrackIndex.set(-1);
                    this.mCurrentlyLoadedTrack = newlyLoadedTrack;
                    this.mCurrentlyLoadedTrack.mIsPlaying = true;
                    this.sendMusicDBChangedMessage();
                }
            }
            else
            {
                this.mCurrentlyLoadedTrackIndex.set(-1);
                this.mCurrentlyLoadedTrack = null;
            }
        } // synchronized (mutex)
    }

    /**
     * The obj is the live playlist view; the Handler reads it later on its own thread, so it sees
     * the list as it is then.
     */
    private void sendMusicDBChangedMessage()
    {
        Message msg = Message.obtain();
        msg.what = 10; // music DB changed
        msg.obj = this.getPlayList();
        mHandler.sendMessage(msg);
    }

    /**
     * obj is one Item, or null when a timer run found an empty stream playlist; sent from pool,
     * timer or caller threads.
     */
    final void sendMusicItemsStateChangedMessage(Item item)
    {
        Message msg = Message.obtain();
        msg.what = 11; // item state changed
        msg.obj = item;
        mHandler.sendMessage(msg);
    }

    /**
     * Always forgets the current track and index first. With all three bits set every list is
     * cleared; otherwise each set bit clears its own list, e.g. a mask from
     * URL_AUDIO_STREAM.bitSetValue(null), bit 0, clears only the radio list. A playlist message
     * follows even if no bit was set.
     */
    public void clear(BitSet playListTypes2BeCleared)
    {
        synchronized (mutex)
        {
          mCurrentlyLoadedTrackIndex.set(-1);
          mCurrentlyLoadedTrack = null;

          if (MusicType.values().length == playListTypes2BeCleared.cardinality())
          {
            mLocalVideoItems.clear();
            mRadioItems.clear();
            mLocalAudioItems.clear();
          }
          else
          {
            if (playListTypes2BeCleared.get(MusicType.URL_VIDEO_STREAM.value)) {
              mLocalVideoItems.clear();
            }
            if (playListTypes2BeCleared.get(MusicType.LOCAL_CONTENT.value)) {
              mLocalAudioItems.clear();
            }
            if (playListTypes2BeCleared.get(MusicType.URL_AUDIO_STREAM.value)) {
              mRadioItems.clear();
            }
          }
          sendMusicDBChangedMessage();
        }
    }

    /**
     * Prefers the stored track; only when that is null does it index into the current playlist,
     * giving null for -1 or an index past the end, e.g. after switching to a shorter playlist.
     */
    Item getCurrentlyLoadedItem()
    {
        Item result = null;
        synchronized (mutex)
        {
            result = mCurrentlyLoadedTrack;
            if (null == result)
            {
                int currentlyLoadedTrackIndex = mCurrentlyLoadedTrackIndex.get();
                List<Item> list = getPlayList();
                result = ((currentlyLoadedTrackIndex < list.size()) && (currentlyLoadedTrackIndex >= 0))?
                    list.get(currentlyLoadedTrackIndex) : null;
            }
            return result;
        }
    }

    /**
     * Peeks without changing the current track: in shuffle mode any non-empty playlist has more;
     * otherwise getNextItem decides whether a following live item exists.
     */
    boolean hasMore(boolean shuffle, boolean repeat)
    {
        boolean result = true;
        synchronized (mutex) {
            if (shuffle) result = getRandomItem(mCurrentPlayListType, false /* updateIndex */) != null;
            else result = getNextItem(mCurrentPlayListType, repeat, false /* updateIndex */) != null;
        }
        return result;
    }

    /**
     * With updateIndex it clears the current track first, then picks a uniformly random index,
     * which may repeat the item just played. Liveness isn't checked, so offline streams can be
     * chosen; the result is null only for an empty list.
     */
    private Item getRandomItem(MusicType itemContentType, boolean updateIndex)
    {
        List<Item> goodItems = getItems(itemContentType);
        synchronized (mutex)
        {
          int newIndex = 0;
          if (updateIndex) {
            if (null != mCurrentlyLoadedTrack) {
                mCurrentlyLoadedTrack.mIsPlaying = false;
            }
            mCurrentlyLoadedTrack = null;
            mCurrentlyLoadedTrackIndex.set(-1);
          }

          if (goodItems.size() > 0) {
            newIndex = mRandom.nextInt(goodItems.size());
            Item randItem = goodItems.get(newIndex);
            if (updateIndex) {
              mCurrentlyLoadedTrack = randItem;
              if (null != mCurrentlyLoadedTrack) {
                  mCurrentlyLoadedTrack.mIsPlaying = true;
              }
              mCurrentlyLoadedTrackIndex.set(newIndex);
            }
            return randItem;
          }
          return null;
      }
    }

    /**
     * Same search as getNextItem, leaving the current track unchanged.
     */
    Item peekNextItem(boolean repeat)
    {
        return getNextItem(mCurrentPlayListType, repeat, false /* updateIndex */);
    }

    Item getNextItem(boolean repeat)
    {
        return getNextItem(mCurrentPlayListType, repeat, true /* updateIndex */);
    }

    /**
     * Walks forward from the current index, skipping items that aren't probably live; the start is
     * read before updateIndex clears it. From -1 the first candidate is item 0. With repeat the
     * index wraps, e.g. size 5 at index 4 moves to 0; without repeat, passing the end gives null,
     * which ends the search.
     */
    private Item getNextItem(MusicType itemContentType, boolean repeat, boolean updateIndex)
    {
        List<Item> list = getItems(itemContentType);
        synchronized (mutex)
        {
          Item result = null;
          int newlyLoadedTrackIndex = mCurrentlyLoadedTrackIndex.get();

          if (updateIndex) {
            if (null != mCurrentlyLoadedTrack) {
                mCurrentlyLoadedTrack.mIsPlaying = false;
            }
            mCurrentlyLoadedTrack = null;
            mCurrentlyLoadedTrackIndex.set(-1);
          }

          int badAttempts = 0;
          if (list.size() > 0)
          {
            final int size = list.size();
            boolean found = false;
            do
            {
              ++badAttempts;
              if (-1 != newlyLoadedTrackIndex) {
                if (repeat) {
                  newlyLoadedTrackIndex = (newlyLoadedTrackIndex + 1) % size;
                } else {
                  ++newlyLoadedTrackIndex;
                  if (newlyLoadedTrackIndex >= size) {
                    newlyLoadedTrackIndex = -1;
                  }
                }

                result = (newlyLoadedTrackIndex != -1) ? list.get(newlyLoadedTrackIndex) : null;
                if (updateIndex) {
                  mCurrentlyLoadedTrack = result;
                  if (null != mCurrentlyLoadedTrack) {
                    mCurrentlyLoadedTrack.mIsPlaying = true;
                  }
                  mCurrentlyLoadedTrackIndex.set(newlyLoadedTrackIndex);
                }
              } else {
                result = list.get(0);
                if (updateIndex) {
                  mCurrentlyLoadedTrack = result;
                  if (null != mCurrentlyLoadedTrack) {
                      mCurrentlyLoadedTrack.mIsPlaying = true;
                  }
                  mCurrentlyLoadedTrackIndex.set(0);
                }
                // Later attempts advance from 0 instead of retrying item 0.
                newlyLoadedTrackIndex = 0;
              }

              // Accept a live item, or the end of the list when not repeating.
              if (((null != result) && result.isChannelProbablyLive()) || (!repeat && (null == result))) {
                found = true;
              } else {
                // badAttempts counts every attempt including the current one; with 3 items all
                // offline and repeat on, the fourth failed attempt returns null.
                if (badAttempts > list.size()) {
                  return null;
                }
                result = null;
              }
            } while (!found);
            return result;
          }
          return null;
        }
    }
}
