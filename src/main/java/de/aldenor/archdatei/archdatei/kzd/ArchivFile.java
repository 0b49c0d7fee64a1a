/*
 * Rolls CSV archive output across time-based folders and files under a root directory. A Timer
 * started in the constructor calls openFile through FileOpenerTask on every tick, with ticks
 * aligned to the start of the current hour. openFile decides whether the folder must change by
 * comparing the new time with the folder's time, builds the file name from the finer calendar
 * fields, and stages an appending stream in nextOut. requestFileChange then closes the current
 * stream and promotes the staged one to out, which writeBytes uses. Both stream-switching methods
 * are synchronized on the instance, so staging and swapping never interleave.
 */
package de.aldenor.archdatei.archdatei.kzd;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.NumberFormat;
import java.util.GregorianCalendar;
import java.util.Timer;

public class ArchivFile {
	
	private File outputRootDir;

	/**
	 * Folder granularity, one of the ORDNER_FREQUENZ constants; the constructor always replaces
	 * this initial value.
	 */
	private byte aufbauOrdnerName = 2;
	public static final byte ORDNER_FREQUENZ_TAG = 0;
	public static final byte ORDNER_FREQUENZ_STUNDE = 1;
	public static final byte ORDNER_FREQUENZ_MINUTE = 2;
	
	
	private byte aufbauDateiName = 2;
	public static final byte DATEI_FREQUENZ_STUNDE = 0;
	public static final byte DATEI_FREQUENZ_MINUTE = 1;
	public static final byte DATEI_FREQUENZ_SEKUNDE = 2;
	
	private DecimalFormat zweiStellenFormat;
	
	/**
	 * Time of the folder currently in use; openFile compares its coarse calendar fields with each
	 * new time stamp, and it stays null until a folder has been created.
	 */
	private GregorianCalendar dayLastWritten;
	/**
	 * out is the stream writeBytes writes to; nextOut holds the stream staged by openFile until
	 * requestFileChange promotes it.
	 */
	private DataOutputStream out;
	private DataOutputStream nextOut;
	
	private File outputDir;
	
	
	
	public ArchivFile(File outputRootDir, int dateiIntervall, byte aufbauDateiName, byte aufbauOrdnerName) {
		this.outputRootDir = outputRootDir;
		if(!this.outputRootDir.exists() && !this.outputRootDir.mkdirs() ) {
			System.out.println("Directory " + this.outputRootDir.getName() + " konnte nicht erzeugt werden!");
			throw new IllegalArgumentException("Fehlerhaftes Verzeichnis " + outputRootDir + " wurde ArchivFile übergeben!");
		}		
		
		this.aufbauDateiName = aufbauDateiName;
		this.aufbauOrdnerName = aufbauOrdnerName;
		
		init(dateiIntervall);
		System.out.println("ArchivFile: aufbauDateiName= " + aufbauDateiName + " aufbauOrdnerName= " + aufbauOrdnerName + " dateiIntervall= " + dateiIntervall);
	}
	
	private void init(int dateiIntervall) {
		
		// The formatter must exist before the timer starts, because the timer's first openFile may
		// run at once and formats names with it.
		defineDecimalFormat();
		
		startTimer(dateiIntervall);		
	}
	
	
	/**
	 * Uses the default locale's NumberFormat with at least two integer digits, so 7 becomes "07";
	 * the field stays null if that locale does not return a DecimalFormat.
	 */
	private void defineDecimalFormat() {
		
		NumberFormat zahlenFormat = NumberFormat.getInstance(); 
		if(zahlenFormat instanceof DecimalFormat) {
			zweiStellenFormat = (DecimalFormat)zahlenFormat;
			zweiStellenFormat.setMinimumIntegerDigits(2);
		}
	}
	
		
	/**
	 * Builds the folder name from finest to coarsest as [hour_][minute_]day_month_year with
	 * two-digit fields, so an hourly folder at 14:07 starts with "14_". Month adds one because
	 * Calendar months count from zero, and the year uses String.valueOf so no locale grouping
	 * separator is inserted.
	 */
	private void changePath(GregorianCalendar date) {
		
		
		StringBuffer name = new StringBuffer();
		if(aufbauOrdnerName == ORDNER_FREQUENZ_STUNDE || aufbauOrdnerName == ORDNER_FREQUENZ_MINUTE) {
			zweiStellenFormat.format(date.get(GregorianCalendar.HOUR_OF_DAY), name, new FieldPosition(0));
			name.append("_");
		}
		if(aufbauOrdnerName == ORDNER_FREQUENZ_MINUTE) {
			zweiStellenFormat.format(date.get(GregorianCalendar.MINUTE), name, new FieldPosition(0));
			name.append("_");
		}
		zweiStellenFormat.format(date.get(GregorianCalendar.DATE), name, new FieldPosition(0));
		name.append("_");
		zweiStellenFormat.format(date.get(GregorianCalendar.MONTH) + 1, name, new FieldPosition(0));
		name.append("_");
		name.append(String.valueOf(date.get(GregorianCalendar.YEAR)));
			
		// outputDir is switched before mkdirs, so if creation fails the file open in openFile
		// targets the missing folder and its FileNotFoundException is printed.
		outputDir = new File(outputRootDir, name.toString());
		System.out.println("Directory " + outputDir + " erstellt!");
		// A failed mkdirs is logged and leaves dayLastWritten unchanged, so the next openFile tries
		// the folder again.
		if(!outputDir.exists() && !outputDir.mkdirs()) {
			System.out.println("Directory " + outputDir.getName() + " konnte nicht erzeugt werden!");
			return;
		}		
		
		dayLastWritten = date;
	}
	
	
	public synchronized void openFile(long zeitStempel) {
		
		GregorianCalendar heute = new GregorianCalendar();
		heute.setTimeInMillis(zeitStempel);
		boolean neuesVerzeichnis = false;		
		
		// Calendar fields from coarse to fine; the leading ones decide the directory, the rest the file name
		int[] toCheck = {GregorianCalendar.ERA, GregorianCalendar.YEAR, GregorianCalendar.DAY_OF_YEAR,
				GregorianCalendar.HOUR_OF_DAY, GregorianCalendar.MINUTE, GregorianCalendar.SECOND};
		
		// The count says how many leading toCheck fields must match to keep the folder: 3 (ERA,
		// YEAR, DAY_OF_YEAR) for daily folders, 4 adds the hour, 5 the minute. An unknown value
		// leaves 0, so the loop compares nothing and a folder is made only while none is set.
		int toCheckDirectory = 0;
		switch(aufbauOrdnerName) {
			case ORDNER_FREQUENZ_TAG:
				toCheckDirectory = 3;
				break;
			case ORDNER_FREQUENZ_STUNDE:
				toCheckDirectory = 4;
				break;
			case ORDNER_FREQUENZ_MINUTE:
				toCheckDirectory = 5;
				break;
			default:
				System.out.println("Fehlerhafte Ordnerfrequenz: " + aufbauOrdnerName);
		}
		
		if(outputDir == null || dayLastWritten == null) {
			neuesVerzeichnis = true;
		}
		else {			
			for(int dirIndex = 0; dirIndex < toCheckDirectory; dirIndex++) {
				
				if(dayLastWritten.get(toCheck[dirIndex]) != heute.get(toCheck[dirIndex])) {
					neuesVerzeichnis = true;
					break;
				}
			}
		}
				
		if( neuesVerzeichnis ) {
			changePath(heute);
		}
		
		// The file count is the exclusive end index into toCheck: 4 stops before MINUTE, 5 before
		// SECOND, 6 includes SECOND.
		int toCheckFile = 0;
		switch(aufbauDateiName) {
			case DATEI_FREQUENZ_STUNDE:
				toCheckFile = 4;
				break;
			case DATEI_FREQUENZ_MINUTE:
				toCheckFile = 5;
				break;
			case DATEI_FREQUENZ_SEKUNDE:
				toCheckFile = 6;
				break;
			default:
				System.out.println("Fehlerhafte Dateifrequenz: " + aufbauDateiName);
		}
		
		StringBuffer file = new StringBuffer();			
		// Name fields are those between the folder's fields and the file end, joined by "_".
		// Example: daily folder (3) with minute files (5) takes HOUR_OF_DAY and MINUTE, giving
		// "14_07.csv"; hourly folder (4) with second files (6) gives "07_30.csv".
		for(int fileIndex = toCheckDirectory; fileIndex < toCheckFile; fileIndex++) {
			if(fileIndex != toCheckDirectory) {
				file.append("_");
			}
			zweiStellenFormat.format(heute.get(toCheck[fileIndex]), file, new FieldPosition(0));
		}
		// When the folder is at least as fine as the file setting, for example minute folders with
		// hourly files, the loop adds nothing and every file in the folder is "daten.csv".
		if(file.length() == 0) {
			file.append("daten");
		}
		file.append(".csv");
		
		try {
			File outputFile = new File(outputDir, file.toString());
			// Append mode means a repeated name, such as "daten.csv" or a restart within the same
			// interval, continues the existing file.
			DataOutputStream writeFile = new DataOutputStream(new FileOutputStream(outputFile, true));
			// A stream staged earlier and never promoted is closed and replaced, so at most one
			// stream waits in nextOut; the timer's catch-up runs take this path.
			if(nextOut == null) {
				nextOut = writeFile;
			}
			else {
				synchronized(nextOut) {
					try { nextOut.close(); } catch(IOException e) { e.printStackTrace(); System.out.println(e.getMessage()); }
					nextOut = writeFile;
				}
			}
		}
		catch(FileNotFoundException e) {
			// If the file cannot be opened, nextOut keeps its previous value.
			System.out.println(e.getMessage());
		}
	}
	

	
	/**
	 * Makes the staged stream current and closes the previous one. If nothing is open at all, a
	 * file for the current time is opened first. Both this and openFile hold the ArchivFile's lock.
	 */
	public synchronized void requestFileChange() {
		
		if(nextOut == null && out == null) {
			openFile(System.currentTimeMillis());
		}
		
		// If openFile failed, nextOut stays null and out keeps writing to the old file.
		if(nextOut != null) {
			
			if(out != null) {
				try {
					out.close();
				}
				catch(IOException e) {
					System.out.println(e.getMessage());
				}
			}
			
			synchronized(nextOut) {
				out = nextOut;
				nextOut = null;
			}
		}
	}
	
	private void startTimer(int dateiIntervall) {
		
		GregorianCalendar jetzt = new GregorianCalendar();
		// Scheduling from this past instant aligns ticks to the hour start plus multiples of the
		// interval, and a fixed-rate Timer runs missed ticks immediately. Example: interval 60
		// started at 14:20:30 fires 21 times at once (14:00 through 14:20), then at 14:21:00,
		// 14:22:00 and so on.
		GregorianCalendar beginnDieserStunde = new GregorianCalendar(jetzt.get(GregorianCalendar.YEAR), jetzt.get(GregorianCalendar.MONTH), jetzt.get(GregorianCalendar.DATE), jetzt.get(GregorianCalendar.HOUR_OF_DAY), 0);

		FileOpenerTask fileOpener = new FileOpenerTask(this);
		Timer timer = new Timer();
		// The interval is in seconds and is converted to milliseconds here; new Timer() runs on a
		// non-daemon thread, which keeps the JVM alive.
		timer.scheduleAtFixedRate(fileOpener, beginnDieserStunde.getTime(), (long)dateiIntervall * 1000);
	}
	
	/**
	 * DataOutputStream.writeBytes keeps only the low eight bits of each char. out is null until
	 * the first requestFileChange, so that call must come first.
	 */
	public void writeBytes(String instring) throws IOException{
		out.writeBytes(instring);
	}
}
