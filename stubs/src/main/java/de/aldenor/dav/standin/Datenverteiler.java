// Stand-in for the data distributor (stubs/), the configuration and the TLS field stations: not the
// real server. It listens on a TCP port of this machine, sends each client at login the configuration
// from a text file (-konfiguration, default stubs/testnetz.txt), relays every telegram a client sends
// to all clients and prints it, and reads station telegrams on standard input, one per line, in the
// form that ClientDavConnection describes.
package de.aldenor.dav.standin;

import de.aldenor.sys.funclib.commandLineArgs.ArgumentList;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Datenverteiler {

	private final List<String> konfiguration;
	private final ServerSocket serverSocket;
	private final List<PrintWriter> clients = new CopyOnWriteArrayList<>();

	/** Port 0 waehlt einen freien Port. */
	public Datenverteiler(int port, File konfigurationsDatei) throws IOException {
		konfiguration = Files.readAllLines(konfigurationsDatei.toPath(), StandardCharsets.UTF_8);
		serverSocket = new ServerSocket(port);
		Thread annahme = new Thread(this::nimmAn, "Annahme");
		annahme.setDaemon(true);
		annahme.start();
	}

	public int getPort() {
		return serverSocket.getLocalPort();
	}

	private void nimmAn() {
		try {
			while (true) {
				Socket socket = serverSocket.accept();
				Thread client = new Thread(() -> bediene(socket), "Client " + socket.getPort());
				client.setDaemon(true);
				client.start();
			}
		}
		catch (IOException e) {
			System.out.println("Datenverteiler beendet: " + e.getMessage());
		}
	}

	private void bediene(Socket socket) {
		PrintWriter aus = null;
		try {
			BufferedReader ein = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			aus = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8), true);
			for (String zeile = ein.readLine(); zeile != null; zeile = ein.readLine()) {
				if (zeile.startsWith("login ")) {
					melde(aus, zeile.substring(6));
				}
				else {
					verteile(zeile);
				}
			}
		}
		catch (IOException e) {
			System.out.println("Client getrennt: " + e.getMessage());
		}
		clients.remove(aus);
	}

	private synchronized void melde(PrintWriter aus, String benutzer) {
		System.out.println("Anmeldung: " + benutzer);
		for (String zeile : konfiguration) {
			aus.println(zeile);
		}
		aus.println(".");
		clients.add(aus);
	}

	public synchronized void verteile(String telegramm) {
		System.out.println("Telegramm: " + telegramm);
		for (PrintWriter client : clients) {
			client.println(telegramm);
		}
	}

	public static void main(String[] args) throws Exception {
		ArgumentList argumente = new ArgumentList(args);
		Datenverteiler datenverteiler = new Datenverteiler(argumente.fetchArgument("-port=8083").intValueBetween(0, 65535),
				argumente.fetchArgument("-konfiguration=stubs/testnetz.txt").asFile());
		System.out.println("Datenverteiler (Stand-in) an Port " + datenverteiler.getPort());
		BufferedReader stationen = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String zeile = stationen.readLine(); zeile != null; zeile = stationen.readLine()) {
			if (!zeile.isBlank()) {
				datenverteiler.verteile(zeile.trim());
			}
		}
		// Das Ende der Eingabe beendet den Datenverteiler nicht.
		Thread.currentThread().join();
	}
}
