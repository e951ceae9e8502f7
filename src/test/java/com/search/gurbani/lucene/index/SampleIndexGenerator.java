/*
 * Writes every shipped sample index from in-memory tables whose columns are separated by '|'. For
 * each root folder, main calls one writer per data source. Each writer turns its rows into
 * documents through the shared line helper, adds that source's own fields, and closes with one
 * metadata document. prev and next search a table for the nearest different shabad id on either
 * side of a row, and meta takes the page and shabad counts from the last row. Each run rebuilds
 * every index, because open empties the target folder and opens the writer in CREATE mode.
 */
package com.search.gurbani.lucene.index;

import com.search.gurbani.Constants;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.util.regex.Pattern;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.core.WhitespaceTokenizer;
import org.apache.lucene.analysis.pattern.PatternReplaceCharFilter;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.StringField;
import org.apache.lucene.document.TextField;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.util.Version;

/**
 * Writes the small sample Lucene 4.7 indexes that the app ships (one directory per data source,
 * each a single compound segment: _0.cfs, _0.cfe, _0.si, segments_1, segments.gen), with the field
 * names LuceneSearch reads (Constants.FIELD_*) and the first-letter index made by the app's own
 * LineParser.generateFirstCharIndex. The Gurmukhi is split into words on whitespace, as the app's
 * queries are (WhitespaceAnalyzer), leaving out its vishraam marks. The text is Gurmukhi in the
 * ASCII (Gurbani Akhar) encoding the app indexes; pages and shabads are numbered within the sample.
 * Not a test: run its main from the project folder; it writes src/main/assets/index and
 * src/main/assets/cloud-storage/index (or the folders given).
 */
public final class SampleIndexGenerator
{
    /**
     * Each row is split on '|', and writeSggs reads the columns by the positions in this header:
     * page is column 1, shabad id column 3 and shabad index column 4. Rows must stay sorted by
     * page and shabad, because meta reads the counts from the last row. Here that gives 10 lines,
     * page count "3" and shabad count "3".
     */
    private static final String[] SGGS = {
        // line id | page | line no | shabad id | shabad index | author | raag | gurmukhi | english
        "1|1|1|1|1|mhlw 1|jpu|<> siq nwmu krqw purKu inrBau inrvYru Akwl mUriq AjUnI sYBM gur pRswid ]|One Creator. Truth is the Name. The Creator-being, without fear, without hate, timeless in form, unborn, self-existent, known by the Guru's grace.",
        "2|1|2|1|1|mhlw 1|jpu|] jpu ]|Chant and meditate.",
        "3|1|3|1|1|mhlw 1|jpu|Awid scu; jugwid scu ]|True in the beginning, true through the ages.",
        "4|1|4|1|1|mhlw 1|jpu|hY BI scu; nwnk hosI BI scu ]1]|True here and now; O Nanak, forever true. ||1||",
        "5|2|1|2|2|mhlw 1|jpu|socY soic n hoveI; jy socI lK vwr ]|By thinking, He cannot be reduced to thought, even by thinking hundreds of thousands of times.",
        "6|2|2|2|2|mhlw 1|jpu|cupY cup n hoveI; jy lwie rhw ilv qwr ]|By remaining silent, inner silence is not obtained, even by remaining absorbed deep within.",
        "7|3|1|3|3|mhlw 1|gauVI dIpkI|jY Gir kIriq AwKIAY; krqy kw hoie bIcwro ]|In that house where the praises of the Creator are chanted and contemplated,",
        "8|3|2|3|3|mhlw 1|gauVI dIpkI|iqqu Gir gwvhu sohilw; isvirhu isrjxhwro ]1]|in that house, sing songs of praise and remember the Creator Lord. ||1||",
        "9|3|3|3|3|mhlw 1|gauVI dIpkI|qum gwvhu myry inrBau kw sohilw ]|Sing the songs of praise of my Fearless Lord.",
        "10|3|4|3|3|mhlw 1|gauVI dIpkI|hau vwrI ijqu sohilY sdw sUKu hoie ]1] rhwau ]|I am a sacrifice to that song of praise which brings lasting peace. ||1||Pause||",
    };

    // The English transliteration of each line above, kept apart as its verse marks are '|'.
    private static final String[] SGGS_TRANSLITERATION = {
        "Ik Oankaar Sat Naam Karataa Purakh Nirabho Niravair Akaal Moorat Ajoonee Saibhan Gur Prasaad ||",
        "|| Jap ||",
        "Aad Sach Jugaad Sach ||",
        "Hai Bhee Sach Naanak Hosee Bhee Sach ||1||",
        "Sochai Soch N Hovaee Jae Sochee Lakh Vaar ||",
        "Chupai Chup N Hovaee Jae Laae Rehaa Liv Taar ||",
        "Jai Ghar Keerat Aakheeai Karatae Kaa Hoe Beechaaro ||",
        "Tith Ghar Gaavahu Sohilaa Sivarihu Sirajanehaaro ||1||",
        "Tum Gaavahu Maerae Nirabho Kaa Sohilaa ||",
        "Ho Vaaree Jit Sohilai Sadaa Sookh Hoe ||1|| Rehaao ||",
    };

    /**
     * Rows split into nine columns. The vaar and pauri columns, 5 and 6, become exact keys, and
     * the last row's shabad index gives a shabad count of "2".
     */
    private static final String[] VAAR = {
        // line id | page | line no | shabad id | shabad index | vaar | pauri | gurmukhi | english
        "100001|1|1|1001|1|1|1|nmskwru gurdyv ko siqnwmu ijsu mMqRu suxwieAw ]|I bow to the Guru, who gave the mantra of the True Name.",
        "100002|1|2|1001|1|1|1|Bvjl ivco kiF kY mukiq pdwrQu mwih smwieAw ]|Lifting me out of the world-ocean, he merged me in liberation.",
        "100003|1|3|1001|1|1|1|jnm mrx Bau ktieAw sMsw rogu ivjogu imtwieAw ]|The fear of birth and death was cut away, and doubt, sickness and separation were ended.",
        "100004|2|1|1002|2|2|1|pMQu clwieAw inrml gurmuiK mwrgu vyd vIcwrw ]|He set the pure path going, the way of the Guru-minded.",
    };

    /**
     * Each transliteration array is read by row index next to its table, so both must keep the
     * same length and order. A shorter array throws ArrayIndexOutOfBoundsException inside the
     * writer loop.
     */
    private static final String[] VAAR_TRANSLITERATION = {
        "Namasakaar Guradev Ko Satinaam Jis Mantr Sunaaiaa ||",
        "Bhavajal Vicho Kadh Kai Mukat Padaarath Maahi Samaaiaa ||",
        "Janam Maran Bhau Kattiaa Sansaa Rog Vijog Mittaaiaa ||",
        "Panth Chalaaiaa Niramal Guramukh Maarag Vaed Veechaaraa ||",
    };

    /**
     * Column 5, the bani, is stored as an exact key, and column 6, the raag, as text.
     */
    private static final String[] DASAM_GRANTH = {
        // line id | page | line no | shabad id | shabad index | bani | raag | gurmukhi | english
        "200001|1|1|2001|1|1|CpY CMd|ckR icMn Aru brn jwiq Aru pwiq nihn ijh ]|He who has no mark or sign, no colour, caste or lineage,",
        "200002|1|2|2001|1|1|CpY CMd|rUp rMg Aru ryK ByK koaU kih n skiq ikh ]|whose form, hue, outline and garb no one can describe,",
        "200003|1|3|2001|1|1|CpY CMd|Acl mUriq AnBau pRkws Aimqoij khijY ]1]|He is the immovable form, self-luminous, of boundless glory. ||1||",
    };

    private static final String[] DASAM_GRANTH_TRANSLITERATION = {
        "Chakr Chihan Ar Baran Jaat Ar Paat Nahin Jih ||",
        "Roop Rang Ar Raekh Bhaekh Kouoo Kahi N Sakat Kih ||",
        "Achal Moorat Anabhau Prakaas Amitoj Kahijai ||1||",
    };

    /**
     * One column fewer than SGGS: writeKabit reads the Gurmukhi from column 6 and the English from
     * column 7.
     */
    private static final String[] KABIT = {
        // line id | page | line no | shabad id | shabad index | kabit | gurmukhi | english
        "300001|1|1|3001|1|1|Gt Gt kw prvys eyk Anyk ibbyk ]|The One pervades every heart, seen in the many by discernment.",
        "300002|1|2|3001|1|1|gurmuiK sbd suriq ilv lwey ]|The Guru-minded join their mind to the Word.",
    };

    private static final String[] KABIT_TRANSLITERATION = {
        "Ghatt Ghatt Kaa Paravaes Eaek Anaek Bibaek ||",
        "Guramukh Sabad Surat Liv Laaeae ||",
    };

    /**
     * Same layout as KABIT; writeProse writes column 5 to both the prose index and the prose type.
     */
    private static final String[] PROSE = {
        // line id | page | line no | shabad id | shabad index | prose index | gurmukhi | english
        "400001|1|1|4001|1|1|idlo jwnmw bhr sbwho mswh ]|Heart and soul, morning and evening, remember the Lord.",
        "400002|1|2|4001|1|1|ikh bwSd nwm pwky Ahl ]|Whose Name is the wealth of the pure.",
    };

    private static final String[] PROSE_TRANSLITERATION = {
        "Dilo Jaan Maa Bahar Sabaaho Masaah ||",
        "Kih Baashad Naam Paakae Ahal ||",
    };

    /**
     * Eleven columns, so the Gurmukhi and English sit at columns 9 and 10. The shabad name and
     * section become text, and the line-in-shabad and section-page columns become exact keys.
     */
    private static final String[] AMRIT_KIRTAN = {
        // line id | page | line no | shabad id | shabad index | shabad name | line in shabad | section | section page | gurmukhi | english
        "500001|1|1|5001|1|AnMdu BieAw myrI mwey|1|Anµd swihb|1|AnMdu BieAw myrI mwey siqgurU mY pwieAw ]|I am in bliss, O my mother, for I have found my True Guru.",
        "500002|1|2|5001|1|AnMdu BieAw myrI mwey|2|Anµd swihb|1|siqguru q pwieAw shj syqI min vjIAw vwDweIAw ]|I have found the True Guru with ease, and my mind rings with gladness.",
    };

    private static final String[] AMRIT_KIRTAN_TRANSLITERATION = {
        "Anand Bhaeiaa Maeree Maaeae Satiguroo Mai Paaiaa ||",
        "Satigur Ta Paaiaa Sehaj Saetee Man Vajeeaa Vaadhaaeeaa ||",
    };

    /**
     * Only static helpers and main; the class is never instantiated.
     */
    private SampleIndexGenerator()
    {
    }

    /**
     * Any arguments given replace both default roots, and every root receives all seven indexes.
     */
    public static void main(String[] args) throws IOException
    {
        // The app installs from its package (assets index/) and, with a subscription, from the
        // storage server (its stand-in serves assets cloud-storage/index/).
        final String[] roots = args.length > 0 ? args
                : new String[] {"src/main/assets/index", "src/main/assets/cloud-storage/index"};
        for (String rootPath : roots)
        {
            final File root = new File(rootPath);
            // Each source goes into its own subfolder under the root, named by the matching
            // Constants path value.
            writeSggs(new File(root, Constants.LUCENE_SGGS_INDEX_PATH.getValue()));
            writeVaar(new File(root, Constants.LUCENE_VAAR_INDEX_PATH.getValue()));
            writeDasamGranth(new File(root, Constants.LUCENE_DASAMGRANTH_INDEX_PATH.getValue()));
            writeKabit(new File(root, Constants.LUCENE_KABITBHAIGURDASJI_INDEX_PATH.getValue()));
            writeProse(new File(root, Constants.LUCENE_PROSEBHAINANDLALJI_INDEX_PATH.getValue()));
            writeAmritKirtan(new File(root, Constants.LUCENE_AMRIT_KIRTAN_INDEX_PATH.getValue()));
            writeKosh(new File(root, Constants.LUCENE_KOSH_INDEX_PATH.getValue()));
        }
    }

    private static IndexWriter open(File dir) throws IOException
    {
        // An existing folder is emptied first, so no files from an earlier run sit beside the new
        // segment.
        if (dir.isDirectory())
        {
            for (File f : dir.listFiles())
            {
                f.delete();
            }
        }
        // mkdirs also creates any missing parent folders.
        dir.mkdirs();
        // This analyzer tokenizes every TextField. StringField values bypass it and are indexed as
        // single exact terms.
        final IndexWriterConfig config = new IndexWriterConfig(Version.LUCENE_47, new GurmukhiAnalyzer());
        // CREATE replaces any index already in the folder instead of appending to it.
        config.setOpenMode(IndexWriterConfig.OpenMode.CREATE);
        config.setUseCompoundFile(true);
        return new IndexWriter(FSDirectory.open(dir), config);
    }

    /**
     * Splits on whitespace, as the app's queries do; the vishraam marks (';' short, ',' long) that
     * the stored Gurmukhi text keeps are left out of the searchable words.
     */
    private static final class GurmukhiAnalyzer extends Analyzer
    {
        /**
         * Matches a single ';' or ',' character; each one is replaced by nothing.
         */
        private static final Pattern VISHRAAM = Pattern.compile("[;,]");

        @Override
        protected TokenStreamComponents createComponents(String fieldName, Reader reader)
        {
            // Splitting on whitespace is the only step: no filter follows, so terms keep their
            // case and marks such as ']'.
            return new TokenStreamComponents(new WhitespaceTokenizer(Version.LUCENE_47, reader));
        }

        @Override
        protected Reader initReader(String fieldName, Reader reader)
        {
            // The vishraam filter runs only on the Gurmukhi field, so English and transliteration
            // keep their commas and semicolons. For example, "Awid scu; jugwid scu ]" is indexed
            // as Awid, scu, jugwid, scu and ].
            return Constants.FIELD_DESCRIPTION_GURMUKHI.getValue().equals(fieldName)
                    ? new PatternReplaceCharFilter(VISHRAAM, "", reader) : reader;
        }
    }

    /**
     * A stored TextField: searchable word by word through the analyzer, and returned intact with
     * the document.
     */
    private static void text(Document doc, Constants field, String value)
    {
        doc.add(new TextField(field.getValue(), value, Field.Store.YES));
    }

    private static void text(Document doc, String field, String value)
    {
        doc.add(new TextField(field, value, Field.Store.YES));
    }

    /**
     * A stored StringField holding one untokenized term; ids, numbers and counts are written this
     * way so they match only exactly.
     */
    private static void key(Document doc, Constants field, String value)
    {
        key(doc, field.getValue(), value);
    }

    private static void key(Document doc, String field, String value)
    {
        doc.add(new StringField(field, value, Field.Store.YES));
    }

    /** The fields every line of every source has. */
    private static Document line(String dataSource, String id, String page, String lineNo, String shabadId,
                                 String shabadIndex, String prevShabadId, String nextShabadId, String gurmukhi, String english,
                                 String transliteration)
    {
        // Callers add their source-specific fields to the returned document and then pass it to
        // the writer themselves.
        final Document doc = new Document();
        key(doc, Constants.FIELD_LINE_ID, id);
        key(doc, Constants.FIELD_DATA_SOURCE, dataSource);
        key(doc, Constants.FIELD_PAGE, page);
        key(doc, Constants.FIELD_LINE_NUMBER, lineNo);
        key(doc, Constants.FIELD_SHABAD_ID, shabadId);
        key(doc, Constants.FIELD_SHABAD_INDEX, shabadIndex);
        key(doc, Constants.FIELD_PREV_SHABAD_ID, prevShabadId);
        key(doc, Constants.FIELD_NEXT_SHABAD_ID, nextShabadId);
        text(doc, Constants.FIELD_DESCRIPTION_GURMUKHI, gurmukhi);
        // The first letters are taken from the line without its vishraam marks.
        key(doc, Constants.FIELD_INITIAL_LETTERS, LineParser.generateFirstCharIndex(gurmukhi.replaceAll("[;,]", "")));
        // The English translation and the transliteration are full-text fields, split on
        // whitespace only.
        text(doc, Constants.FIELD_DESCRIPTION_ENG_TRANS, english);
        text(doc, Constants.FIELD_DESCRIPTION_ENG_TRANSLITERATION, transliteration);
        return doc;
    }

    /**
     * Walks backwards from row i to the nearest row with a different shabad id and returns that
     * id. For example, SGGS element 6 (shabad 3) steps to element 5 and returns "2". The first
     * shabad gets "", which is still stored as a key.
     */
    private static String prev(String[] rows, int i, int shabadIdColumn)
    {
        final String id = rows[i].split("\\|")[shabadIdColumn];
        for (int k = i - 1; k >= 0; k--)
        {
            final String other = rows[k].split("\\|")[shabadIdColumn];
            if (!other.equals(id))
            {
                return other;
            }
        }
        return "";
    }

    /**
     * The forward mirror of prev: SGGS element 0 (shabad 1) skips elements 1 to 3 and returns "2"
     * from element 4. The last shabad gets "".
     */
    private static String next(String[] rows, int i, int shabadIdColumn)
    {
        final String id = rows[i].split("\\|")[shabadIdColumn];
        for (int k = i + 1; k < rows.length; k++)
        {
            final String other = rows[k].split("\\|")[shabadIdColumn];
            if (!other.equals(id))
            {
                return other;
            }
        }
        return "";
    }

    /**
     * Adds the per-source metadata document after the line documents. When extra is given, the
     * common counts are added to it, so both sets of metadata end up in one document. The line
     * count is the number of rows. The page and shabad counts are copied as text from the last
     * row, which is correct only if rows are sorted and numbered from 1 without gaps; for VAAR
     * this gives 4 lines, 2 pages and 2 shabads.
     */
    private static void meta(IndexWriter writer, Constants dataSource, String[] rows, int pageColumn, int shabadColumn,
                             Document extra) throws IOException
    {
        final Document doc = extra != null ? extra : new Document();
        key(doc, Constants.FIELD_META_DATA_SOURCE, dataSource.getValue());
        key(doc, Constants.FIELD_META_LINES_COUNT, Integer.toString(rows.length));
        key(doc, Constants.FIELD_META_PAGE_COUNT, rows[rows.length - 1].split("\\|")[pageColumn]);
        key(doc, Constants.FIELD_META_SHABAD_COUNT, rows[rows.length - 1].split("\\|")[shabadColumn]);
        writer.addDocument(doc);
    }

    private static void writeSggs(File dir) throws IOException
    {
        // try-with-resources closes the writer, and closing commits the segment and its segments
        // file.
        try (IndexWriter writer = open(dir))
        {
            for (int i = 0; i < SGGS.length; i++)
            {
                final String[] c = SGGS[i].split("\\|");
                final Document doc = line(Constants.DATA_SOURCE_SGGS.getValue(), c[0], c[1], c[2], c[3], c[4],
                        prev(SGGS, i, 3), next(SGGS, i, 3), c[7], c[8], SGGS_TRANSLITERATION[i]);
                // SGGS takes the author and raag from row columns 5 and 6 as text.
                text(doc, Constants.FIELD_AUTHOR, c[5]);
                text(doc, Constants.FIELD_RAAG, c[6]);
                writer.addDocument(doc);
            }
            meta(writer, Constants.DATA_SOURCE_SGGS, SGGS, 1, 4, null);
        }
    }

    private static void writeVaar(File dir) throws IOException
    {
        try (IndexWriter writer = open(dir))
        {
            for (int i = 0; i < VAAR.length; i++)
            {
                final String[] c = VAAR[i].split("\\|");
                final Document doc = line(Constants.DATA_SOURCE_VAAR.getValue(), c[0], c[1], c[2], c[3], c[4],
                        prev(VAAR, i, 3), next(VAAR, i, 3), c[7], c[8], VAAR_TRANSLITERATION[i]);
                // Every Vaar row gets the same fixed author value.
                text(doc, Constants.FIELD_AUTHOR, "BweI gurdws jI");
                text(doc, Constants.FIELD_RAAG, ""); // sung in no raag
                key(doc, Constants.FIELD_VAAR_INDEX, c[5]);
                key(doc, Constants.FIELD_PAURI_INDEX, c[6]);
                writer.addDocument(doc);
            }
            // Vaar-only metadata written as literals: two vaars, starting on pages 1 and 2. These
            // values must be edited by hand whenever the VAAR rows change.
            final Document meta = new Document();
            key(meta, Constants.FIELD_META_VAAR_COUNT, "2");
            key(meta, Constants.FIELD_META_STARTING_PAGE_INDICES_OF_VAARS, "1,2");
            meta(writer, Constants.DATA_SOURCE_VAAR, VAAR, 1, 4, meta);
        }
    }

    private static void writeDasamGranth(File dir) throws IOException
    {
        try (IndexWriter writer = open(dir))
        {
            for (int i = 0; i < DASAM_GRANTH.length; i++)
            {
                final String[] c = DASAM_GRANTH[i].split("\\|");
                final Document doc = line(Constants.DATA_SOURCE_DASAMGRANTH.getValue(), c[0], c[1], c[2], c[3], c[4],
                        prev(DASAM_GRANTH, i, 3), next(DASAM_GRANTH, i, 3), c[7], c[8], DASAM_GRANTH_TRANSLITERATION[i]);
                text(doc, Constants.FIELD_AUTHOR, "pwiqSwhI 10");
                // The bani column is an exact key, so it matches only as a whole value.
                key(doc, Constants.FIELD_BANI, c[5]);
                text(doc, Constants.FIELD_RAAG, c[6]);
                writer.addDocument(doc);
            }
            meta(writer, Constants.DATA_SOURCE_DASAMGRANTH, DASAM_GRANTH, 1, 4, null);
        }
    }

    private static void writeKabit(File dir) throws IOException
    {
        try (IndexWriter writer = open(dir))
        {
            for (int i = 0; i < KABIT.length; i++)
            {
                final String[] c = KABIT[i].split("\\|");
                // KABIT has no raag column, so the Gurmukhi and English come from columns 6 and 7.
                final Document doc = line(Constants.DATA_SOURCE_KABIT_BHAI_GURDASJI.getValue(), c[0], c[1], c[2], c[3], c[4],
                        prev(KABIT, i, 3), next(KABIT, i, 3), c[6], c[7], KABIT_TRANSLITERATION[i]);
                text(doc, Constants.FIELD_AUTHOR, "BweI gurdws jI");
                text(doc, Constants.FIELD_RAAG, ""); // sung in no raag
                key(doc, Constants.FIELD_KABIT_INDEX, c[5]);
                writer.addDocument(doc);
            }
            meta(writer, Constants.DATA_SOURCE_KABIT_BHAI_GURDASJI, KABIT, 1, 4, null);
        }
    }

    private static void writeProse(File dir) throws IOException
    {
        try (IndexWriter writer = open(dir))
        {
            for (int i = 0; i < PROSE.length; i++)
            {
                final String[] c = PROSE[i].split("\\|");
                final Document doc = line(Constants.DATA_SOURCE_PROSE_BHAI_NAND_LALJI.getValue(), c[0], c[1], c[2], c[3], c[4],
                        prev(PROSE, i, 3), next(PROSE, i, 3), c[6], c[7], PROSE_TRANSLITERATION[i]);
                text(doc, Constants.FIELD_AUTHOR, "BweI nµd lwl jI");
                text(doc, Constants.FIELD_RAAG, ""); // sung in no raag
                // The same column 5 value fills both the prose index and the prose type.
                key(doc, Constants.FIELD_PROSE_INDEX, c[5]);
                key(doc, Constants.FIELD_PROSE_TYPE, c[5]);
                writer.addDocument(doc);
            }
            meta(writer, Constants.DATA_SOURCE_PROSE_BHAI_NAND_LALJI, PROSE, 1, 4, null);
        }
    }

    private static void writeAmritKirtan(File dir) throws IOException
    {
        try (IndexWriter writer = open(dir))
        {
            for (int i = 0; i < AMRIT_KIRTAN.length; i++)
            {
                final String[] c = AMRIT_KIRTAN[i].split("\\|");
                // The Gurmukhi and English come from columns 9 and 10 because the shabad name and
                // section columns sit in between.
                final Document doc = line(Constants.DATA_SOURCE_AMRIT_KIRTAN.getValue(), c[0], c[1], c[2], c[3], c[4],
                        prev(AMRIT_KIRTAN, i, 3), next(AMRIT_KIRTAN, i, 3), c[9], c[10], AMRIT_KIRTAN_TRANSLITERATION[i]);
                text(doc, Constants.FIELD_AUTHOR, "mhlw 3");
                text(doc, Constants.FIELD_RAAG, "rwmklI");
                // The shabad name and section are text, while the line-in-shabad and section-page
                // numbers are exact keys.
                text(doc, Constants.FIELD_SHABAD_NAME, c[5]);
                key(doc, Constants.FIELD_LINE_NUMBER_IN_SHABAD, c[6]);
                text(doc, Constants.FIELD_SECTION, c[7]);
                key(doc, Constants.FIELD_SECTION_PAGE_NO, c[8]);
                writer.addDocument(doc);
            }
            meta(writer, Constants.DATA_SOURCE_AMRIT_KIRTAN, AMRIT_KIRTAN, 1, 4, null);
        }
    }

    /**
     * Kosh words: the repeated parts of an entry are stored under the field name with "#i" (and
     * "#i#j") appended, with their counts, as LuceneSearch reads them.
     */
    private static void writeKosh(File dir) throws IOException
    {
        // sep + 0 is string concatenation, so the first meaning of an entry is stored under
        // FIELD_WORD_MEANING + "#0" and its first illustration under
        // FIELD_WORD_MEANING_ILLUSTRATION + "#0#0". Each count field must match how many numbered
        // fields are written.
        final String sep = "#";
        try (IndexWriter writer = open(dir))
        {
            // Entry 0 has two meanings, the first with one illustration and the second with none,
            // plus one alternate form.
            Document doc = new Document();
            key(doc, Constants.FIELD_WORD_ID, "0");
            text(doc, Constants.FIELD_WORD, "nwmu");
            text(doc, Constants.FIELD_WORD_ENGLISH_MEANING, "name; the Divine Name");
            key(doc, Constants.FIELD_WORD_MEANING_COUNT, "2");
            text(doc, Constants.FIELD_WORD_MEANING.getValue() + sep + 0, "nwm, ^ austq, ismrn krn leI pRBU dw nwm");
            key(doc, Constants.FIELD_WORD_MEANING_ILLUSTRATION_COUNT.getValue() + sep + 0, "1");
            text(doc, Constants.FIELD_WORD_MEANING_ILLUSTRATION.getValue() + sep + 0 + sep + 0, "<> siq nwmu krqw purKu");
            text(doc, Constants.FIELD_WORD_MEANING_ILLUSTRATION_META.getValue() + sep + 0 + sep + 0, "jpu, 1");
            text(doc, Constants.FIELD_WORD_MEANING.getValue() + sep + 1, "pRis`DI, soBw");
            key(doc, Constants.FIELD_WORD_MEANING_ILLUSTRATION_COUNT.getValue() + sep + 1, "0");
            key(doc, Constants.FIELD_ALTERNATE_FORM_WORD_COUNT, "1");
            text(doc, Constants.FIELD_ALTERNATE_FORM_WORD.getValue() + sep + 0, "nwm");
            // Besides its numbered copy, the form is also stored under the plain field name.
            // KoshTest expects a search for it to return this entry as a WORD line and an
            // ALTERNATE_WORD line.
            text(doc, Constants.FIELD_ALTERNATE_FORM_WORD.getValue(), "nwm");
            key(doc, Constants.FIELD_ALTERNATE_FORM_WORD_MEANING_COUNT.getValue() + sep + 0, "0");
            text(doc, Constants.FIELD_WORD_ALSO_SEE, "ismrn");
            writer.addDocument(doc);

            // Entry 1 has one meaning with one illustration and an alternate-form count of 0, so
            // it has no numbered alternate fields.
            doc = new Document();
            key(doc, Constants.FIELD_WORD_ID, "1");
            text(doc, Constants.FIELD_WORD, "scu");
            text(doc, Constants.FIELD_WORD_ENGLISH_MEANING, "truth; true, eternal");
            key(doc, Constants.FIELD_WORD_MEANING_COUNT, "1");
            text(doc, Constants.FIELD_WORD_MEANING.getValue() + sep + 0, "sdw kwiem rihx vwlw, A`tl");
            key(doc, Constants.FIELD_WORD_MEANING_ILLUSTRATION_COUNT.getValue() + sep + 0, "1");
            text(doc, Constants.FIELD_WORD_MEANING_ILLUSTRATION.getValue() + sep + 0 + sep + 0, "Awid scu jugwid scu ]");
            text(doc, Constants.FIELD_WORD_MEANING_ILLUSTRATION_META.getValue() + sep + 0 + sep + 0, "jpu, 1");
            key(doc, Constants.FIELD_ALTERNATE_FORM_WORD_COUNT, "0");
            writer.addDocument(doc);

            // Kosh metadata is written by hand because there is no row table for meta to read. A
            // word count of 2 matches the two entries above.
            doc = new Document();
            key(doc, Constants.FIELD_META_DATA_SOURCE, Constants.DATA_SOURCE_KOSH.getValue());
            key(doc, Constants.FIELD_META_PAGE_COUNT, "2");
            key(doc, Constants.FIELD_META_WORD_COUNT, "2");
            writer.addDocument(doc);
        }
    }
}
