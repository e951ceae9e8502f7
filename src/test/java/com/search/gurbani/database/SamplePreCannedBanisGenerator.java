package com.search.gurbani.database;

import com.search.gurbani.Constants;
import com.search.gurbani.DataSource;
import com.search.gurbani.Version;
import com.search.gurbani.database.exchange.DataBackupAsXML;
import com.search.gurbani.lucene.AbstractSearchableTranslatableLine;
import com.search.gurbani.lucene.PothiBani;
import com.search.gurbani.lucene.Shabad;
import com.search.gurbani.lucene.search.LuceneSearch;
import com.search.gurbani.ui.GurbaniSearchApplication;
import com.search.gurbani.util.MutableLong;

import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * Writes the sample Sunder Gutka pre-canned banis that the app installs from its package
 * (assets gutka_data/pre-canned-banis-ver1-0.gs) and, with a subscription, from the storage server
 * (its stand-in serves assets cloud-storage/sundergutka/). One pre-canned bani, Japji Sahib, is
 * compiled from the first shabad of the sample SGGS index as the pothi editor compiles a
 * shabad (LuceneSearch, PothiBani.appendPothiLines), stored in the Sunder Gutka database through
 * CompiledBaniDatabaseManager and exported with the app's own backup (DataBackupAsXML, Sunder
 * Gutka bit 4). Not a test: run it from the project folder with
 * {@code mvn -B test -Dtest=SamplePreCannedBanisGenerator}.
 */
@RunWith(RobolectricTestRunner.class)
public class SamplePreCannedBanisGenerator {

	@Test
	public void generate() throws Exception {
		GurbaniSearchApplication app = (GurbaniSearchApplication) RuntimeEnvironment.getApplication();
		// the entries carry the version of the SGGS index they were read from: the packaged one
		new Version(app).savePackagedVersionInApplicationPreference(Version.VersionInfoType.SGGS_INDEX);
		// The path is relative, so this must run from the project folder. The SGGS index is read
		// straight from the assets.
		Directory sggs = FSDirectory.open(new File("src/main/assets/index", Constants.LUCENE_SGGS_INDEX_PATH.getValue()));

		PothiBani japji = new PothiBani("-1", "-1", "jpujI swihb");
		japji.mIsPreCannedBani = true;
		// Shabad "1", the first shabad of the sample index.
		Shabad shabad = new LuceneSearch().performShabadSearch("1", sggs, DataSource.SGGS);
		AbstractSearchableTranslatableLine line = shabad.getLines().get(0);
		PothiBani.PothiShabadEntry entry = new PothiBani.PothiShabadEntry();
		entry.mPothiLightWeightShabadEntry = new PothiBani.PothiLightWeightShabadEntry();
		entry.mPothiLightWeightShabadEntry.mDataSource = DataSource.getDataSource(line);
		entry.mPothiLightWeightShabadEntry.mFirstCharacters = line.getFirstChars();
		entry.mPothiLightWeightShabadEntry.mSearchedLine = line.getContent();
		// Read back from the preference saved above, so it is the packaged index version.
		entry.mPothiLightWeightShabadEntry.mDataSourceIndexVersion =
				Version.getApplicationPreferenceIndexVersion(app, DataSource.SGGS).floatValue();
		entry.mPothiLightWeightShabadEntry.mShabadId = line.getGroupId();
		entry.mPothiLightWeightShabadEntry.mShabadIndex = line.getShabadIndex();
		entry.mLines = PothiBani.appendPothiLines(null, shabad.getLines(), new MutableLong(0));
		japji.appendShabadEntry(entry);
		SunderGutkaDatabaseHelper helper = app.getSunderGutkaDBSQLHelper();
		new CompiledBaniDatabaseManager(app).addPothiCompiledBani(
				helper.getGurbaniSearcherSQLiteDatabase(helper.getWritableDatabase()), japji);

		for (String folder : new String[] {"src/main/assets/" + Constants.GUTKA_DATA.getValue(),
				"src/main/assets/cloud-storage/sundergutka"}) {
			File out = new File(folder, Constants.PRE_CANNED_BANIS.getValue());
			// Any old file is deleted before the backup writes it again.
			out.delete();
			// 4L selects the Sunder Gutka data for the backup. Both folders get the same database
			// content.
			new DataBackupAsXML(app, out.getAbsolutePath()).doBackup(4L);
			System.out.println("wrote " + out + " (" + out.length() + " bytes)");
		}
	}
}
