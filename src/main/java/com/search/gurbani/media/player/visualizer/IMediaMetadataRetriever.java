/*
 * Reads integer-keyed metadata from a data source that must be set first, either directly or as a
 * future run on a given executor; release() frees the underlying retriever.
 */
package com.search.gurbani.media.player.visualizer;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.Map;
import java.util.concurrent.ExecutorService;

public interface IMediaMetadataRetriever {

  ListenableFuture<Map<Integer, String>> retrieveMetadata(ExecutorService service);

  Map<Integer, String> retrieveMetadata();

  void setDataSource(String path, Map<String, String> headers);

  void release();
}
