/*
 * Hashtable that maps a key built from node number, FG and DE channel to a sensor id, loaded once
 * from a comma-separated file. Each line with at least four fields adds its own key. The first
 * line for a given node and FG also adds a default key with DE 0. Both get overloads build the key
 * the same way as the loader.
 */
package de.aldenor.archdatei.archdatei.kzd;

import de.aldenor.archdatei.archdatei.TLSKey;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.Hashtable;


public class Sensortable extends Hashtable {

	private File file = new File("K:/Archivierung_LZD_KZD/konfig/Sensor.csv");
	
	/**
	 * If the file does not exist the table stays empty, and every lookup returns null.
	 */
	public Sensortable() {
		
		if(file.exists()) {
			readFile();
		}
	}	
	
	public Sensortable(File inputFile) {
		
		this.file = inputFile;
		
		if(file.exists()) {
			readFile();
		}
	}

	private StringBuffer readFile() {
		StringBuffer sBuffer = new StringBuffer();

		try (FileReader reader = new FileReader(file);
				LineNumberReader myInput = new LineNumberReader(reader)) {
			String[] splitArray;
			
			while(myInput.ready()) {				

				splitArray = myInput.readLine().split(",");

				// Shorter lines are skipped and fields after the fourth are ignored; a non-numeric
				// field throws NumberFormatException out of the constructor, because only I/O
				// exceptions are caught.
				if(splitArray.length > 3) {
					int knotenNr = Integer.parseInt(splitArray[0]);
					byte fg = Byte.parseByte(splitArray[1]);
					byte de = Byte.parseByte(splitArray[2]);
					int sensorID = Integer.parseInt(splitArray[3]);
					Integer sensorIDint = new Integer(sensorID);
					
					Long deKanalKey = createKey(knotenNr, fg, de);
					Long defaultKey = createKey(knotenNr, fg, (short)0);
					// The DE 0 entry takes the first sensor of that node and FG; a later line with
					// DE 0 overwrites it through the put below.
					if(!(this.containsKey(defaultKey))) {
						this.put(defaultKey, sensorIDint);
						System.out.println("KnotenNr(" + knotenNr + ") Fg(" + fg + ")De(" + 0 + ") SensorId(" + sensorID + ")");
					}
					this.put(deKanalKey, sensorIDint);
					System.out.println("KnotenNr(" + knotenNr + ") Fg(" + fg + ")De(" + de + ") SensorId(" + sensorID + ")");
				}
			}
		}
		catch (FileNotFoundException e) {
			System.out.println(e);
		}
		catch (IOException e) {
			System.out.println(e);
		}
		return sBuffer;
	}
	
	/**
	 * Packs the fields as knotenNr*65536 + fg*256 + de in int arithmetic. Example: node 3, FG 1,
	 * DE 2 gives 196608 + 256 + 2 = 196866.
	 */
	private Long createKey(int knotenNr, byte fg, short de) {
		
		return new Long(knotenNr*256*256 + fg*256 + de);
	}
	
	/**
	 * Exact lookup with no fallback, so the DE 0 default is found only when asking with DE 0.
	 */
	public Integer get(int packetKnotenNr, byte packetFG, byte packetDe) {
		
		final Long key = createKey(packetKnotenNr, packetFG, packetDe);
		return((Integer)this.get(key));
		
	}
	
	public Integer get(TLSKey tlsKey) {
				
		final Long key = createKey(tlsKey.getKnotenNr(), tlsKey.getFg(), tlsKey.getDeKanal());
		return((Integer)this.get(key));
		
	}
}
