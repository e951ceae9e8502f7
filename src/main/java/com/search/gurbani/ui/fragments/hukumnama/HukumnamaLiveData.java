/*
 * Holds the daily hukumnama for observers and starts fetching it on a background thread as soon as
 * it is constructed. The result is published with postValue, so observers receive it on the main
 * thread even though the fetch runs elsewhere.
 */
package com.search.gurbani.ui.fragments.hukumnama;

import androidx.lifecycle.MutableLiveData;

import com.search.gurbani.util.DailyHukumnama;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class HukumnamaLiveData extends MutableLiveData<DailyHukumnama.Hukumnama> {
    public HukumnamaLiveData() {
        super();
        loadData();
    }

    public void loadData() {
        Thread loadHukumanama = new Thread(new Runnable() {
            @Override
            public void run() {
                boolean retry = false;
                int retryCount = 0;
                // Attempts the fetch at most twice. A RetryException bumps the counter and repeats
                // the attempt. Success, a parse or I/O failure, or an interruption during the
                // pause ends the loop. Nothing is posted on failure.
                do {
                    try {
                        DailyHukumnama.Hukumnama hukumnama = DailyHukumnama.getHukumnana();
                        postValue(hukumnama);
                        retry = false;
                    } catch (DailyHukumnama.RetryException ex) {
                        retryCount++;
                        retry = true;
                    } catch (ParserConfigurationException | SAXException | IOException e) {
                        retry = false;
                    }
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        retry = false;
                    }
                } while (retry && retryCount < 2);
            }
        });
        loadHukumanama.start();
    }
}
