/*
 * Appends one semicolon-separated line per reported KZD or LZD state to a per-day text file below
 * errorDir, with dates rendered at zero offset from GMT. writeMessage checks the type, opens the
 * file through openFile, looks up node number and DE channel in Konfiguration, builds the line and
 * closes the stream. Konfiguration must be initialised, or its IllegalStateException passes
 * through; I/O and lookup failures are only printed.
 */
package de.aldenor.archdatei.archdatei;

import de.aldenor.archdatei.archdatei.kzd.TLSDEFehlerStatus;
import de.aldenor.dav.daf.main.config.SystemObject;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

public class ErrorWriter {

   private File errorDir;
   private Konfiguration konfiguration;

   protected GMTDateFormat gMTDateFormat = new GMTDateFormat();

   public ErrorWriter(File errorDir, Konfiguration konfiguration) {
      this.errorDir = errorDir;
      this.konfiguration = konfiguration;
   }

   /**
    * Builds errorDir/yyyy/MM/dd from the date and opens Fehlerliste_ddMMyyyy_LVE there in append
    * mode, so every message of one day goes to the same file; the caller must close the returned
    * stream.
    */
   protected DataOutputStream openFile(Date d) throws FileNotFoundException, IOException {
      String dateiPfad = gMTDateFormat.getTimeStamp(d, "yyyy") 
                       + "/" + gMTDateFormat.getTimeStamp(d, "MM") + "/"
                       + gMTDateFormat.getTimeStamp(d, "dd");
      File dirPath = new File(errorDir, dateiPfad);
      dirPath.mkdirs();
      
      String filename = "Fehlerliste_" + gMTDateFormat.getTimeStamp(d, "ddMMyyyy") + "_LVE";
      File file = new File(dirPath, filename);
      file.createNewFile();
      DataOutputStream dos = new DataOutputStream(new FileOutputStream(file, true));
      return dos;
   }
   
   public void writeMessage(String type, long sendTime, long evTime, SystemObject object, TLSDEFehlerStatus fehlerStatus) {
      // The empty branch only validates; any other type is rejected before a file is opened.
      if (type.equals("KZD") || type.equals("LZD")) {
      } else {
         throw new IllegalArgumentException("Fehler: F\u00ef\u00bf\u00bdr den ersten Parameter muss KZD oder LZD angegeben werden!");
      }
      DataOutputStream dos = null;
      try {
         // The file is chosen by sendTime, while the line itself carries evTime.
         Date d = new Date(sendTime);
         dos = openFile(d);
         int tlsNr = konfiguration.getKnotenNr(object);
         short deKanal = konfiguration.getDeKanal(object);
         StringBuffer sb = new StringBuffer();
         sb.append(String.valueOf(tlsNr) + ";");
         // Only KZD lines carry the DE channel, e.g. node 12, channel 3 gives 12;3;<time>;KZD;...
         // against 12;<time>;LZD;... for LZD.
         if (type.equals("KZD")) {
            sb.append(String.valueOf(deKanal) + ";");
         }
         sb.append(this.gMTDateFormat.getTimeStamp(new Date(evTime), "dd.MM.yyyy HH:mm:ss") + ";");
         sb.append(type + ";");

         // fehlerStatus is only read for KZD; an LZD line is always written as defekt.
         if (type.equals("KZD")) {
            if (fehlerStatus.isok()) {
               sb.append("+++ aktiv;");
            } else {
               sb.append("defekt;");
            }
         }
         else {
            sb.append("defekt;");
         }

         sb.append("\n");
         dos.writeBytes(sb.toString());
         dos.close();
      } catch (IOException e) {
         e.printStackTrace();
         System.out.println(e.getMessage());
         try {
            if (dos != null) dos.close();
         }
         catch(IOException e2) {
            e2.printStackTrace();
         }
      } catch (TLSKeyMap.ObjectNotFoundException e) {
         try{
            dos.close();
         }
         catch(IOException e2){
            e2.printStackTrace();
         }
         e.printStackTrace();
      }
   }
}
