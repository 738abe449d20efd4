/*
 * Background thread that drains a shared queue and writes each ad back to the database with
 * update.
 */
package com.evrodor.module.base.model.advertisement;

import com.evrodor.module.base.model.db.DBAdvertisement;
import com.evrodor.module.base.model.db.DBFactory;

import java.util.concurrent.LinkedBlockingQueue;

public class AdvertisementWriter extends Thread {

    private final LinkedBlockingQueue<DBAdvertisement> queue;

    AdvertisementWriter(LinkedBlockingQueue<DBAdvertisement> queue) {
        this.queue = queue;
    }

    private boolean stopped;

    @Override
    public void run() {
        // Loops until interrupted; any other write error is printed and the next ad is taken.
        while (true) {
            try {
                DBAdvertisement ad = queue.take();
                DBFactory.sharedSessions().getDBAdvertisementDao().update(ad);
            } catch (InterruptedException e) {
                e.printStackTrace();
                break;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // After stopWriter, the interrupt status, cleared when take threw, is set again.
        if (stopped) {
            Thread.currentThread().interrupt();
        }
    }

    public void stopWriter() {
        stopped = true;
        interrupt();
    }
}
