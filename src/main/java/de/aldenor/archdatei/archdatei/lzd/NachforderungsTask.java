/*
 * Timer job that, on each run, logs the current local time and passes the Requester to the
 * follow-up table.
 */
package de.aldenor.archdatei.archdatei.lzd;

import java.util.Date;
import java.util.TimerTask;

public class NachforderungsTask extends TimerTask {

    private Nachforderungen fordTab;

    private Requester requester;

    public NachforderungsTask(Nachforderungen nachforderungen_Lang_Kurzzeit, Requester requester) {
        this.fordTab = nachforderungen_Lang_Kurzzeit;
        this.requester = requester;
    }

    @Override
    public void run() {
        System.out.println("Zeitpunkt f\u00c3\u00bcr NachforderungsTask: "
                + new Date(System.currentTimeMillis()).toLocaleString());
        // The table requests only entries flagged for querying, then removes them; unflagged
        // entries stay for a later run.
        fordTab.fordereFehlende(requester);
    }
}
