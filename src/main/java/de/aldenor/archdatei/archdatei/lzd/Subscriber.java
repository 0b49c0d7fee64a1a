/*
 * Holds the configuration, connection and data model as static fields shared by all subclasses.
 * initSubscriber must succeed once before any instance is built; otherwise the constructor ends
 * the process with exit code 1. A null parameter object is replaced by a default one, and the
 * connection is connected before login. initComplete is set only after every step has succeeded,
 * so an exception leaves it false.
 */
package de.aldenor.archdatei.archdatei.lzd;

import de.aldenor.archdatei.archdatei.Konfiguration;
import de.aldenor.dav.daf.main.ClientDavConnection;
import de.aldenor.dav.daf.main.ClientDavParameters;
import de.aldenor.dav.daf.main.DataDescription;
import de.aldenor.dav.daf.main.config.DataModel;
import de.aldenor.dav.daf.main.config.SystemObject;

import java.util.ArrayList;

/**
 * This class contains functionality common to subscriber classes, namely
 * the instance of the data model and the configuration
 */
public class Subscriber {
	
	protected static DataModel dataModel;
	protected static ClientDavConnection connection;
	protected static Konfiguration konfiguration;
	protected static boolean initComplete = false;

	public Subscriber() {
		if(!initComplete) {
			System.out.println("Die statischen Anteile des Subscriber müssen vor der Instanzierung mit initSubcriber initialisiert werden!");
			System.exit(1);
		}
	}
	
	public static void initSubscriber(ClientDavParameters parameters, ArrayList pidListe) throws Exception {
		if (parameters == null) {
			parameters = new ClientDavParameters();
		}
		konfiguration = new Konfiguration(parameters, pidListe);
		connection = new ClientDavConnection(parameters);
		connection.connect();
		connection.login();
		dataModel = connection.getDataModel();
		initComplete = true;
	}
	
	/**
	 * Callback for data requests - not implemented.
	 */
	public void dataRequest(SystemObject object, DataDescription dataDescription,
			byte state) {
		// not implemented - do nothing
	} 

	/**
	 * Returns false for any object.
	 */
	public boolean isRequestSupported(SystemObject object,
			DataDescription dataDescription) {
		return false;
	}
	
}
