<?xml version='1.0' encoding='utf-8' standalone='yes' ?>
<root_data>
  <meta_contents version="1">
    <meta_data name="sundergutka.db" version="2" />
  </meta_contents>
  <export-database name="/tmp/robolectric-SamplePreCannedBanisGenerator_generate15542248984541829993/com.search.gurbani.ui-dataDir/databases/sundergutka.db" version="2">
    <table name="pothi_compiled_banis" schema="CREATE TABLE pothi_compiled_banis( _id INTEGER NOT NULL PRIMARY KEY, pothiBaniDisplayName text not null DEFAULT '', pothiBaniIsPreCanned integer not null DEFAULT 0, pothiBaniFormat text not null DEFAULT 'STANDARD', pothiBaniPrimaryBaniID integer not null, pothiBaniIsActiveBaniFormat integer not null DEFAULT 0)">
      <row>
        <col name="_id" data_type="INTEGER">1</col>
        <col name="pothiBaniDisplayName" data_type="TEXT">jpujI swihb</col>
        <col name="pothiBaniIsPreCanned" data_type="INTEGER">1</col>
        <col name="pothiBaniFormat" data_type="TEXT">STANDARD</col>
        <col name="pothiBaniPrimaryBaniID" data_type="INTEGER">1</col>
        <col name="pothiBaniIsActiveBaniFormat" data_type="INTEGER">1</col>
      </row>
    </table>
    <table name="pothi_compiled_bani_order_visibility" schema="CREATE TABLE pothi_compiled_bani_order_visibility( _id INTEGER NOT NULL PRIMARY KEY, pothiBaniOrder integer not null, pothiBaniVisibility integer not null DEFAULT 1 )">
      <row>
        <col name="_id" data_type="INTEGER">1</col>
        <col name="pothiBaniOrder" data_type="INTEGER">0</col>
        <col name="pothiBaniVisibility" data_type="INTEGER">1</col>
      </row>
    </table>
    <table name="pothi_shabad_entry" schema="CREATE TABLE pothi_shabad_entry( _id INTEGER NOT NULL PRIMARY KEY, baniId INTEGER NOT NULL, shabadId TEXT NOT NULL, shabadIndex TEXT NOT NULL, firstChars TEXT NOT NULL, searchedLine TEXT NOT NULL, pothiSearchDataSource INTEGER NOT NULL, pothiShabadOrder INTEGER NOT NULL, indexVersion TEXT NOT NULL)">
      <row>
        <col name="_id" data_type="INTEGER">1</col>
        <col name="baniId" data_type="INTEGER">1</col>
        <col name="shabadId" data_type="TEXT">1</col>
        <col name="shabadIndex" data_type="TEXT">1</col>
        <col name="firstChars" data_type="TEXT">snkpnnAmAsgp</col>
        <col name="searchedLine" data_type="TEXT">&lt;&gt; siq nwmu krqw purKu inrBau inrvYru Akwl mUriq AjUnI sYBM gur pRswid ]</col>
        <col name="pothiSearchDataSource" data_type="INTEGER">0</col>
        <col name="pothiShabadOrder" data_type="INTEGER">0</col>
        <col name="indexVersion" data_type="TEXT">2.46000003814697</col>
      </row>
    </table>
    <table name="pothi_lines_details" schema="CREATE TABLE pothi_lines_details( _id INTEGER NOT NULL PRIMARY KEY, pothiShabadEntryId INTEGER NOT NULL, shabadEntrylineId INTEGER NOT NULL, lineId INTEGER NOT NULL, lineNumber INTEGER NOT NULL, lineFirstChars TEXT NOT NULL, gurmukhiContents TEXT NOT NULL, punjabiTeekaShabadArth TEXT NOT NULL DEFAULT '', punjabiTeekaBhavArth TEXT NOT NULL DEFAULT '', punjabiTranslation TEXT NOT NULL DEFAULT '', faridkotTeeka TEXT NOT NULL DEFAULT '', hindiTeekaShabadArth TEXT NOT NULL DEFAULT '', hindiTeekaBhavArth TEXT NOT NULL DEFAULT '', hindiTranslation TEXT NOT NULL DEFAULT '', engTranslation TEXT NOT NULL, engTranslitration TEXT NOT NULL DEFAULT '', angNumber TEXT NOT NULL DEFAULT '', author TEXT NOT NULL DEFAULT '', raag TEXT NOT NULL DEFAULT '', vaarIndex TEXT NOT NULL DEFAULT '', pauriIndex TEXT NOT NULL DEFAULT '', kabitIndex TEXT NOT NULL DEFAULT '', proseIndex TEXT NOT NULL DEFAULT '', dasamGranthCompositionTitle TEXT NOT NULL DEFAULT '', pothiTagType INTEGER NOT NULL, pothiLineVisibility INTEGER NOT NULL DEFAULT 1)">
      <row>
        <col name="_id" data_type="INTEGER">1</col>
        <col name="pothiShabadEntryId" data_type="INTEGER">1</col>
        <col name="shabadEntrylineId" data_type="INTEGER">1</col>
        <col name="lineId" data_type="INTEGER">0</col>
        <col name="lineNumber" data_type="INTEGER">1</col>
        <col name="lineFirstChars" data_type="TEXT">snkpnnAmAsgp</col>
        <col name="gurmukhiContents" data_type="TEXT">&lt;&gt; siq nwmu krqw purKu inrBau inrvYru Akwl mUriq AjUnI sYBM gur pRswid ]</col>
        <col name="punjabiTeekaShabadArth" data_type="TEXT"></col>
        <col name="punjabiTeekaBhavArth" data_type="TEXT"></col>
        <col name="punjabiTranslation" data_type="TEXT"></col>
        <col name="faridkotTeeka" data_type="TEXT"></col>
        <col name="hindiTeekaShabadArth" data_type="TEXT"></col>
        <col name="hindiTeekaBhavArth" data_type="TEXT"></col>
        <col name="hindiTranslation" data_type="TEXT"></col>
        <col name="engTranslation" data_type="TEXT">One Creator. Truth is the Name. The Creator-being, without fear, without hate, timeless in form, unborn, self-existent, known by the Guru's grace.</col>
        <col name="engTranslitration" data_type="TEXT">Ik Oankaar Sat Naam Karataa Purakh Nirabho Niravair Akaal Moorat Ajoonee Saibhan Gur Prasaad ||</col>
        <col name="angNumber" data_type="TEXT">1</col>
        <col name="author" data_type="TEXT">mhlw 1</col>
        <col name="raag" data_type="TEXT">jpu</col>
        <col name="vaarIndex" data_type="TEXT"></col>
        <col name="pauriIndex" data_type="TEXT"></col>
        <col name="kabitIndex" data_type="TEXT"></col>
        <col name="proseIndex" data_type="TEXT"></col>
        <col name="dasamGranthCompositionTitle" data_type="TEXT"></col>
        <col name="pothiTagType" data_type="INTEGER">1</col>
        <col name="pothiLineVisibility" data_type="INTEGER">1</col>
      </row>
      <row>
        <col name="_id" data_type="INTEGER">2</col>
        <col name="pothiShabadEntryId" data_type="INTEGER">1</col>
        <col name="shabadEntrylineId" data_type="INTEGER">2</col>
        <col name="lineId" data_type="INTEGER">1</col>
        <col name="lineNumber" data_type="INTEGER">2</col>
        <col name="lineFirstChars" data_type="TEXT">j</col>
        <col name="gurmukhiContents" data_type="TEXT">] jpu ]</col>
        <col name="punjabiTeekaShabadArth" data_type="TEXT"></col>
        <col name="punjabiTeekaBhavArth" data_type="TEXT"></col>
        <col name="punjabiTranslation" data_type="TEXT"></col>
        <col name="faridkotTeeka" data_type="TEXT"></col>
        <col name="hindiTeekaShabadArth" data_type="TEXT"></col>
        <col name="hindiTeekaBhavArth" data_type="TEXT"></col>
        <col name="hindiTranslation" data_type="TEXT"></col>
        <col name="engTranslation" data_type="TEXT">Chant and meditate.</col>
        <col name="engTranslitration" data_type="TEXT">|| Jap ||</col>
        <col name="angNumber" data_type="TEXT">1</col>
        <col name="author" data_type="TEXT">mhlw 1</col>
        <col name="raag" data_type="TEXT">jpu</col>
        <col name="vaarIndex" data_type="TEXT"></col>
        <col name="pauriIndex" data_type="TEXT"></col>
        <col name="kabitIndex" data_type="TEXT"></col>
        <col name="proseIndex" data_type="TEXT"></col>
        <col name="dasamGranthCompositionTitle" data_type="TEXT"></col>
        <col name="pothiTagType" data_type="INTEGER">2</col>
        <col name="pothiLineVisibility" data_type="INTEGER">1</col>
      </row>
      <row>
        <col name="_id" data_type="INTEGER">3</col>
        <col name="pothiShabadEntryId" data_type="INTEGER">1</col>
        <col name="shabadEntrylineId" data_type="INTEGER">3</col>
        <col name="lineId" data_type="INTEGER">2</col>
        <col name="lineNumber" data_type="INTEGER">3</col>
        <col name="lineFirstChars" data_type="TEXT">Asjs</col>
        <col name="gurmukhiContents" data_type="TEXT">Awid scu; jugwid scu ]</col>
        <col name="punjabiTeekaShabadArth" data_type="TEXT"></col>
        <col name="punjabiTeekaBhavArth" data_type="TEXT"></col>
        <col name="punjabiTranslation" data_type="TEXT"></col>
        <col name="faridkotTeeka" data_type="TEXT"></col>
        <col name="hindiTeekaShabadArth" data_type="TEXT"></col>
        <col name="hindiTeekaBhavArth" data_type="TEXT"></col>
        <col name="hindiTranslation" data_type="TEXT"></col>
        <col name="engTranslation" data_type="TEXT">True in the beginning, true through the ages.</col>
        <col name="engTranslitration" data_type="TEXT">Aad Sach Jugaad Sach ||</col>
        <col name="angNumber" data_type="TEXT">1</col>
        <col name="author" data_type="TEXT">mhlw 1</col>
        <col name="raag" data_type="TEXT">jpu</col>
        <col name="vaarIndex" data_type="TEXT"></col>
        <col name="pauriIndex" data_type="TEXT"></col>
        <col name="kabitIndex" data_type="TEXT"></col>
        <col name="proseIndex" data_type="TEXT"></col>
        <col name="dasamGranthCompositionTitle" data_type="TEXT"></col>
        <col name="pothiTagType" data_type="INTEGER">0</col>
        <col name="pothiLineVisibility" data_type="INTEGER">1</col>
      </row>
      <row>
        <col name="_id" data_type="INTEGER">4</col>
        <col name="pothiShabadEntryId" data_type="INTEGER">1</col>
        <col name="shabadEntrylineId" data_type="INTEGER">4</col>
        <col name="lineId" data_type="INTEGER">3</col>
        <col name="lineNumber" data_type="INTEGER">4</col>
        <col name="lineFirstChars" data_type="TEXT">hBsnhBs</col>
        <col name="gurmukhiContents" data_type="TEXT">hY BI scu; nwnk hosI BI scu ]1]</col>
        <col name="punjabiTeekaShabadArth" data_type="TEXT"></col>
        <col name="punjabiTeekaBhavArth" data_type="TEXT"></col>
        <col name="punjabiTranslation" data_type="TEXT"></col>
        <col name="faridkotTeeka" data_type="TEXT"></col>
        <col name="hindiTeekaShabadArth" data_type="TEXT"></col>
        <col name="hindiTeekaBhavArth" data_type="TEXT"></col>
        <col name="hindiTranslation" data_type="TEXT"></col>
        <col name="engTranslation" data_type="TEXT">True here and now; O Nanak, forever true. </col>
        <col name="engTranslitration" data_type="TEXT">Hai Bhee Sach Naanak Hosee Bhee Sach ||1||</col>
        <col name="angNumber" data_type="TEXT">1</col>
        <col name="author" data_type="TEXT">mhlw 1</col>
        <col name="raag" data_type="TEXT">jpu</col>
        <col name="vaarIndex" data_type="TEXT"></col>
        <col name="pauriIndex" data_type="TEXT"></col>
        <col name="kabitIndex" data_type="TEXT"></col>
        <col name="proseIndex" data_type="TEXT"></col>
        <col name="dasamGranthCompositionTitle" data_type="TEXT"></col>
        <col name="pothiTagType" data_type="INTEGER">0</col>
        <col name="pothiLineVisibility" data_type="INTEGER">1</col>
      </row>
    </table>
  </export-database>
</root_data>