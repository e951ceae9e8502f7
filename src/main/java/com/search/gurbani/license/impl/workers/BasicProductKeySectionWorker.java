/*
 * Derives one product key byte from a timestamp and three encoding values: the first value modulo
 * 25 sets one shift of the timestamp, and its parity chooses OR or AND for combining the third
 * value with the timestamp shifted by the second value modulo 3; the two results are XORed and the
 * low eight bits kept.
 */
package com.search.gurbani.license.impl.workers;

import com.search.gurbani.license.api.workers.ProductKeySectionWorker;
import com.search.gurbani.license.impl.api.BasicProductKeyEncodingData;

public class BasicProductKeySectionWorker implements ProductKeySectionWorker<BasicProductKeyEncodingData> {

    @Override
    public byte buildProductKeySection(long timestampLong, BasicProductKeyEncodingData encodingData) {

        byte part1 = (byte)(encodingData.getA() % 25);
        byte part2 = (byte)(encodingData.getB() % 3);
        byte section;

        if (part1 % 2 == 0) {
            section = (byte)(((timestampLong >> part1) & 0xFF) ^ (timestampLong >> part2 | encodingData.getC()));
        } else {
            section = (byte)(((timestampLong >> part1) & 0xFF) ^ (timestampLong >> part2 & encodingData.getC()));
        }

        return section;
    }
}
