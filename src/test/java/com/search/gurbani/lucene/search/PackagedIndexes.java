package com.search.gurbani.lucene.search;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.search.gurbani.SourceMeta;
import com.search.gurbani.Version;
import com.search.gurbani.ui.GurbaniSearchApplication;
import com.veltelin.InstallSource;
import com.veltelin.LuceneIndexInstallViewModel;

import org.apache.lucene.index.IndexReader;
import org.apache.lucene.search.IndexSearcher;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Installs the indexes the app ships in its package the way the app's start does
 * (LuceneIndexInstallViewModel, package source, main memory) and waits for the install to end.
 */
public final class PackagedIndexes {

    private PackagedIndexes() {
    }

    public static LuceneIndexInstallViewModel.OverallInstallState install(GurbaniSearchApplication app) throws Exception {
        // This runs before the install so that LuceneSearch opens new readers on this test's
        // directories rather than reusing closed ones.
        forgetReadersOfEarlierTests();
        final LuceneIndexInstallViewModel<Void> viewModel = new LuceneIndexInstallViewModel<>(app);
        final LuceneIndexInstallViewModel.LuceneIndexLiveData<Void> liveData = viewModel.getLuceneIndexLiveData(
                new Version(app), InstallSource.PACKAGE, LuceneIndexInstallViewModel.InstallLocation.MAIN_MEMORY, null);
        // The observer only keeps the live data active; results are read through getValue in the
        // loop below.
        liveData.observeForever(result -> { });
        viewModel.installLuceneIndex();
        // The wait is capped at 30 s. Each round idles the main looper so posted results get
        // delivered, then sleeps to give the install's background work time.
        final long deadline = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            final LuceneIndexInstallViewModel.InstallResult<Void> result = liveData.getValue();
            // Only SUCCEEDED and FAILED end the wait; any other state means the install is still
            // running.
            if (result != null && (LuceneIndexInstallViewModel.OverallInstallState.SUCCEEDED == result.getState()
                    || LuceneIndexInstallViewModel.OverallInstallState.FAILED == result.getState())) {
                return result.getState();
            }
            Thread.sleep(20);
        }
        throw new AssertionError("index install did not finish");
    }

    /**
     * LuceneSearch keeps its index readers in static fields for the life of the process. Each test
     * has its own application, which closes its index directories when the test ends, so readers
     * left from an earlier test are dropped here.
     */
    private static void forgetReadersOfEarlierTests() throws IllegalAccessException {
        for (Field field : LuceneSearch.class.getDeclaredFields()) {
            // Only static, non-final fields holding a reader, a searcher or SourceMeta are
            // cleared. Field.set cannot change a static final field.
            if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
                    && (IndexReader.class.isAssignableFrom(field.getType()) || IndexSearcher.class == field.getType()
                    || SourceMeta.class == field.getType())) {
                field.setAccessible(true);
                field.set(null, null);
            }
        }
    }
}
