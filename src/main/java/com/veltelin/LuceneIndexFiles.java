package com.veltelin;

/**
 * Index files of an install, as pairs of where each is read from and where it is written.
 */
public class LuceneIndexFiles {

/**
 * Pairs the source path of an index file with the path it is written to.
 */
public static class IndexFileData {
    String sourcePath;
    String outPath;

    private IndexFileData(final String sourcePath, final String outPath) {
        this.sourcePath = sourcePath;
        this.outPath = outPath;
    }

    /**
     * The only way to build a pair, since the constructor is private. Both paths are stored as
     * given, with no check for null or empty.
     */
    public static IndexFileData of(final String sourcePath, final String outPath) {
        return new IndexFileData(sourcePath, outPath);
    }

    public String getSourcePath() {
        return sourcePath;
    }

    public String getOutPath() {
        return outPath;
    }
}
}
