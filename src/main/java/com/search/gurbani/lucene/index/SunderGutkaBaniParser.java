/*
 * Reads a bani text asset line by line into a SunderGutkaBani and can also stream each line to a
 * consumer through a queue. Blank and form-feed lines are skipped. Every other line goes through
 * one reused SunderGutkaLineParser, becomes a SunderGutkaLine that is appended to the bani, and is
 * offered to the queue. After the last line, an end-of-file marker is queued.
 */
package com.search.gurbani.lucene.index;

import android.content.Context;
import android.content.res.AssetManager;

import com.search.gurbani.Constants;
import com.search.gurbani.lucene.SunderGutkaBani;
import com.search.gurbani.lucene.SunderGutkaLine;
import com.search.gurbani.ui.BaniFlavour;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.atomic.AtomicLong;

public class SunderGutkaBaniParser
{
	private String mDisplayName = "";
	private String mBaniId = "";
	private String mFilePath = "";
	private BaniFlavour.BaniFormat mFormat = BaniFlavour.BaniFormat.STANDARD;
	/**
	 * The id counter belongs to the instance, so a second parseFile call on the same parser
	 * continues numbering where the first call stopped.
	 */
	private final AtomicLong lineId = new AtomicLong(0);

	public SunderGutkaBaniParser(String displayName, String baniId, String filePath, BaniFlavour.BaniFormat format)
	{
		this.mBaniId = baniId;
		this.mDisplayName = displayName;
		this.mFilePath = filePath;
		this.mFormat = format;
	}

	public SunderGutkaBani parseFile(Context context, BlockingQueue<SunderGutkaLine> messageQueue) throws IOException
	{
		InputStream fstream = context.getAssets().open(mFilePath, AssetManager.ACCESS_BUFFER);

		// Lets make a generic file reader from this file stream
		FileReader fileReader = new GenericFileReader(fstream, Constants.UTF8.getValue());

		SunderGutkaBani bani = new SunderGutkaBani(mDisplayName, mBaniId, mFilePath, mFormat);
		long currentLineId = lineId.getAndIncrement();
		SunderGutkaLineParser parser = new SunderGutkaLineParser();

		while (true)
		{
			// Read line
			String line = fileReader.readLine();

			// If line is null, break now
			if (line == null)
			{
				break;
			}
			else if ("".equals(line) || "\f".equals(line))
			{
				continue;
			}
			else
			{
				parser.parse(line);

				// The id argument is read before ++ runs, so a line with id 0 is given "1", which
				// is the id the next line draws from lineId.
				SunderGutkaLine sunderGutkaLine =
						SunderGutkaLine.getSunderGutkaLine(currentLineId, parser.getLineContent(), "", null, null, null, null, null, null, "", "",
								Long.toString(++currentLineId), parser.getInitialLetters(), mBaniId, parser.isTitle(), parser.getTagType());

				bani.appendLine(sunderGutkaLine);

				if (messageQueue != null)
				{
					// Spins until the queue has room, so a consumer must keep draining the queue
					// or this loop never ends.
					while (!messageQueue.offer(sunderGutkaLine))
					{
						// Retry until the queue accepts the line
					}
				}
				
				currentLineId = lineId.getAndIncrement();
			}
		}

		if (messageQueue != null)
		{
			// The marker uses id -1 and EOF values; if parse throws, the method exits before the
			// marker is sent.
			SunderGutkaLine sunderGutkaLine = SunderGutkaLine.getSunderGutkaLine(-1, Constants.EOF.getValue(), "", null, null, null, null, null, null, Constants.EOF.getValue(),
					Constants.EOF.getValue(), "", "", mBaniId, false, "");

			while (!messageQueue.offer(sunderGutkaLine))
			{
				// Retry until the queue accepts the end marker
			}
		}

		return bani;
	}
}
