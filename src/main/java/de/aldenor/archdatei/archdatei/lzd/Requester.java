/*
 * Builds request telegrams for the buffer contents of collection channels and sends them over the
 * data distributor connection. Requests go out every hour for the hour before, and on demand for a
 * stretch of missed hours. A Nachforderungen table records, per channel, the time from which data
 * are still missing; Writer feeds it through fuegeHinzu and registryDataReceive. start puts two
 * hourly tasks, each given this object, on one Timer. notiereKanaeleFuerNachforderung must run
 * before the hourly request, since it sets the channel list.
 */
package de.aldenor.archdatei.archdatei.lzd;

import de.aldenor.archdatei.archdatei.Konfiguration;
import de.aldenor.dav.daf.main.ClientDavConnection;
import de.aldenor.dav.daf.main.ClientSenderInterface;
import de.aldenor.dav.daf.main.Data;
import de.aldenor.dav.daf.main.DataDescription;
import de.aldenor.dav.daf.main.DataNotSubscribedException;
import de.aldenor.dav.daf.main.ResultData;
import de.aldenor.dav.daf.main.SendSubscriptionNotConfirmed;
import de.aldenor.dav.daf.main.config.Aspect;
import de.aldenor.dav.daf.main.config.AttributeGroup;
import de.aldenor.dav.daf.main.config.ConfigurationException;
import de.aldenor.dav.daf.main.config.ConfigurationObject;
import de.aldenor.dav.daf.main.config.DataModel;
import de.aldenor.dav.daf.main.config.SystemObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.Observable;
import java.util.Timer;

/**
 * Generiert Abruf-Telegramme fuer den Dienst Langzeit-Daten und steuert die
 * Bearbeitung der nachgeforderten Daten
 */
public class Requester extends Observable implements ClientSenderInterface {

	private ClientDavConnection connection;
	/**
	 * Static, so every new Requester replaces the configuration seen by all instances;
	 * abrufPufferInhalt(String, long) looks up pids through it.
	 */
	protected static Konfiguration konfiguration;
	private LastReceiveFile lastReceiveFile;
	private DataDescription abrufPufferDesc;
	private ArrayList sammelKanaele;
	private Nachforderungen fordTab;
	private long startRequestTime;

	/**
	 * Initialisiert den Requester
	 * @param connection Verbindung zum Datenverteiler
	 * @param konfiguration Die aktuelle Konfiguration
	 * @param lastReceiveFile Das geschriebene File mit dem Zeitstempel des fuer Nachforderung relevanten Zeitpunkts
	 * @param nachforderungFile Das geschriebene File mit den nachzufordernden Sammelkanaelen
	 * @param startRequestTime Zeit, aus der die Nachforderung gestartet werden soll; wenn &lt;= 0 wird als
	 * 		  Nachforderungszeitpunkt vor 4 Tagen und einer Stunde angenommen.
	 */
	public Requester(ClientDavConnection connection, Konfiguration konfiguration, LastReceiveFile lastReceiveFile, File nachforderungFile, long startRequestTime) {
		this.startRequestTime = startRequestTime;
		// The table receives startRequestTime before any default is applied, so a value <= 0
		// reaches it unchanged.
		fordTab = new Nachforderungen(nachforderungFile, this.startRequestTime);
		this.connection = connection;
		DataModel mod = connection.getDataModel();
		Requester.konfiguration = konfiguration;
		this.lastReceiveFile = lastReceiveFile;
		// Lookup failures are only logged and leave abrufPufferDesc null.
		try {
			AttributeGroup atgAbrufPuffer = mod.getAttributeGroup("atg.tlsLveAbrufPufferInhalt");
			Aspect aspAbruf = mod.getAspect("asp.tlsAbruf");
			abrufPufferDesc = new DataDescription(atgAbrufPuffer,aspAbruf); 
		}
		catch (Exception ex) {
			System.out.println(ex.getMessage());
			ex.printStackTrace();
		}
	}
	
	public Nachforderungen getNachforderungsTable() {
		return fordTab;
	}
	
	/**
	 * With no start time given, the default is the half hour of the current hour, moved back four
	 * days and one hour: at 14:10 it becomes 13:30 four days earlier. Every list entry must be a
	 * ConfigurationObject, and its pid is added with that time.
	 */
	public void notiereKanaeleFuerNachforderung(ArrayList sammelKanaele) {
		this.sammelKanaele = sammelKanaele;
		if(startRequestTime <= 0) {
			Stundenwert swMinus4days = rundeHalbStundenwert(System.currentTimeMillis());
			swMinus4days.add(Calendar.DAY_OF_YEAR, -4);
			swMinus4days.add(Calendar.HOUR_OF_DAY, -1);
			startRequestTime = swMinus4days.getTimeInMillis();
		}
		for(int i=0; i<this.sammelKanaele.size(); i++) {
			fordTab.fuegeHinzu(((ConfigurationObject)this.sammelKanaele.get(i)).getPid(),startRequestTime);
		}
		System.out.println("nach Initialisieren der HashMap: "+fordTab);
	}
	
	public void dataRequest(SystemObject object, DataDescription dataDescription, byte state) {
	}


	/**
	 * Returns false for every object and description.
	 */
	public boolean isRequestSupported(SystemObject object, DataDescription dataDescription) {
		return false;
	}

	
	/**
	 * Observable delivers this call to observers only after setChanged has been called.
	 */
	public void notifyObservers() {
		super.notifyObservers();
	}
	
	/**
	 * The first start is the hour of now plus 29 minutes, cut to the full hour, plus 30 minutes,
	 * minus one hour: 13:30 at 14:10, and 14:30 at 14:40. That time always lies at least a minute
	 * in the past, so Timer runs the task at once and then hourly. The second start lies 14 to 74
	 * minutes ahead: 14:45 at 14:10, and 15:45 at 14:40. Both tasks run on aktAbrufTimer's single
	 * thread, so they never overlap.
	 */
	public void start() {
		GregorianCalendar cal = new GregorianCalendar();
		LangzeitDatenTask aktAbrufTask = new LangzeitDatenTask(this);

		Timer aktAbrufTimer = new Timer();
		// Start zur halben Stunde, stuendlich wiederholt
		Stundenwert sw = new Stundenwert(cal.getTimeInMillis(), true);
		sw.addHalfHour();
		sw.add(Calendar.HOUR_OF_DAY, -1);
		int periode = 3600*1000;
		System.out.println("Aktuelle LangzeitDatenTask beginnt ab " + new Date(sw.getTimeInMillis()).toLocaleString() + " Intervalll\u00c3\u00a4nge in Millisekunden:" + periode);
		aktAbrufTimer.schedule(aktAbrufTask, sw.getTime(), periode);
		
		NachforderungsTask nachforderungsTask = new NachforderungsTask(fordTab, this);
		Timer nachforderungsTimer = new Timer();
		sw = new Stundenwert(cal.getTimeInMillis(), true);
		sw.addThreeQuarterHour();
		System.out.println("Nachforderungstask beginnt ab " + new Date(sw.getTimeInMillis()).toLocaleString() + " Intervalll\u00c3\u00a4nge in Millisekunden:" + periode);
		aktAbrufTimer.schedule(nachforderungsTask, sw.getTime(), periode);
		
	}
	
	/**
	 * Needs abrufPufferDesc, which stays null when the lookup in the constructor failed. Anzahl is
	 * clamped to 0..96: 120 becomes 96, and -3 becomes 0.
	 */
	public Data createData(long time, int anz) {
		Data data = connection.createData(abrufPufferDesc.getAttributeGroup());
		data.getItem("Zeitpunkt").asTimeValue().setMillis(time);
		Data anzData = data.getItem("Anzahl"); 
		if(anz > 96) {
			System.out.println("Die Anzahl anzufordernder Datensätze (" + anz + ") überschreitet das Maximum 96.");
			anz = 96;
		}
		if(anz < 0) {
			System.out.println("Die Anzahl anzufordernder Datensätze (" + anz + ") unterschreitet das Minimum 0.");
			anz = 0;
		}
		anzData.asScaledValue().set(anz);
		return data;
	}
	
	/**
	 * At 14:10 the requested time is 13:30. The table and the timestamp file are saved with that
	 * time before sending, and an IOException from either one stops the request.
	 */
	public void abrufPufferInhalt() {
		Stundenwert sw = rundeHalbStundenwert(System.currentTimeMillis());
		// Angefordert wird der Halbstundenwert der vorangegangenen Stunde
		sw.subtractOneHour();

		try {
			fordTab.save(sw.getTimeInMillis());
			lastReceiveFile.writeTimeStamp(sw.getTimeInMillis());
			abrufPufferInhalt(sammelKanaele, sw.getTimeInMillis(), 1);
		} catch (IOException ex) {
			System.out.println(ex.getMessage());
			ex.printStackTrace();
		}
	}
	
	/**
	 * Rundet auf die volle Stunde ab und addiert eine halbe Stunde
	 * @param time Zeitpunkt, aus dem der Wert gebildet wird
	 * @return Auf volle Stunde abgerundeter Wert plus 30 Minuten
	 */
	private Stundenwert rundeHalbStundenwert(long time) {
		Stundenwert sw = new Stundenwert(time, false);
		sw.addHalfHour();
		return sw;
	}

	public void abrufPufferInhalt(String pid, long time) {
		GregorianCalendar cal = new GregorianCalendar();
		// Counts whole hours from time up to half an hour before now, truncated by integer
		// division. Time 10:30 and now 14:10 leave 3h10m, so 3 records are requested. At 11:50
		// only 50 minutes remain, so the count is 0 and nothing is sent.
		int anz = (int) ((cal.getTimeInMillis() - time - 30*60*1000) / (60 * 60 * 1000));
		if(anz > 0) {
			try {
				SystemObject sammelKanal = konfiguration.getObject(pid);
				Data data = createData(time, anz);
				pufferAbrufen(sammelKanal, data);
			} catch (ConfigurationException ex) {
				System.out.println(ex.getMessage());
				ex.printStackTrace();
			}
		}else{
			System.out.println("Nachfordern von Daten ab " + new Date(time).toLocaleString() + " bis " + new Date(cal.getTimeInMillis()).toLocaleString() + " nicht erforderlich, da schon vorhanden!");
		}
	}

	/**
	 * One Data object, with the same time and count, goes to every channel in the list.
	 */
	private void abrufPufferInhalt(ArrayList sammelKanaele, long time, int anz) {
		Data data = createData(time, anz);
		Iterator kanalIter = sammelKanaele.iterator();
		while(kanalIter.hasNext()) {
			ConfigurationObject sammelKanal = (ConfigurationObject)kanalIter.next();
			System.out.println("SammelKanal:"+sammelKanal.getPid());
			// Dieser Sammelkanal wird nicht angefordert
			if(sammelKanal.getPid().equals("deLve.255.eak.2.steuerModul.2.uz.Dambach")) {
				continue;
			}
			pufferAbrufen(sammelKanal, data);
		}
	}
	
	/**
	 * Send errors are only logged, with no retry here.
	 */
	private void pufferAbrufen(SystemObject sammelKanal,Data data) {
			// The telegram's data time is the moment of sending; the requested time travels inside
			// data.
			ResultData result = new ResultData(sammelKanal, abrufPufferDesc, System.currentTimeMillis(), data);
			printResultDataInfo(result);
			try {
				connection.sendData(result);
			} catch (ConfigurationException | DataNotSubscribedException | SendSubscriptionNotConfirmed e) {
				System.out.println(e.getMessage());
			}		
	}
	
	/**
	 * Cuts to the full hour and adds 30 minutes, so 09:00 and 09:59 both enter the table as 09:30.
	 */
	public void fuegeHinzu(String sammelKanal, long time) {
		Stundenwert sw = rundeHalbStundenwert(time);
		fordTab.fuegeHinzu(sammelKanal, sw.getTimeInMillis());
	}
	
	public void registryDataReceive(String sammelKanal) {
		fordTab.registryDataReceive(sammelKanal);
	}
	
	/**
	 * Details are added only when a source with data is present: delayed data get a fixed label,
	 * otherwise the data themselves are appended.
	 */
	public void printResultDataInfo(ResultData resultData) {
		SystemObject objekt = resultData.getObject();
		StringBuffer strBuffer = new StringBuffer();
		strBuffer.append("Requester " + objekt.getName() + " ");
		DataDescription dataDescription = resultData.getDataDescription();
		dataDescription.getAttributeGroup();
		dataDescription.getAspect();
		dataDescription.getSimulationVariant();
		if ((resultData.isSourceAvailable()) && (resultData.hasData())) {
			if (resultData.isDelayedData()) {
				strBuffer.append("  Nachgelieferte Daten:\n");
			} 
			else {
				strBuffer.append("  Online Daten: " + resultData.getData());
			}
		}
		System.out.println(strBuffer);
	}

}
