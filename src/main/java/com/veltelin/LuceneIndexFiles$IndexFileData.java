package com.veltelin;

/**
 * Pairs the source path of an index file with the path it is written to.
 */
public class LuceneIndexFiles$IndexFileData {
    String sourcePath;
    String outPath;

    private LuceneIndexFiles$IndexFileData(final String sourcePath, final String outPath) {
        this.sourcePath = sourcePath;
        this.outPath = outPath;
    }

    public static LuceneIndexFiles$IndexFileData of(final String sourcePath, final String outPath) {
        return new LuceneIndexFiles$IndexFileData(sourcePath, outPath);
    }

    public String getSourcePath() {
        return sourcePath;
    }

    public String getOutPath() {
        return outPath;
    }
}
