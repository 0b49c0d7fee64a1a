/*
 * Connects and logs in through ClientDavConnection in its constructor, then walks the
 * configuration from each given Unterzentrale pid to its connected devices, their Steuermodule,
 * their Eak sets and finally their De objects. Each De found is appended to deListe and stored in
 * tLSKeyMap under its pid as a DeDaten holding node number, DE channel, Unterzentrale and Eak pids
 * and Sammelkanal. Every query method except getObject and getPid checks initFinished and throws
 * IllegalStateException while it is false; it turns true once the first Unterzentrale is found.
 */
package de.aldenor.archdatei.archdatei;

import de.aldenor.dav.daf.main.ClientDavConnection;
import de.aldenor.dav.daf.main.ClientDavParameters;
import de.aldenor.dav.daf.main.Data;
import de.aldenor.dav.daf.main.config.AttributeGroup;
import de.aldenor.dav.daf.main.config.ConfigurationException;
import de.aldenor.dav.daf.main.config.ConfigurationObject;
import de.aldenor.dav.daf.main.config.DataModel;
import de.aldenor.dav.daf.main.config.ObjectSet;
import de.aldenor.dav.daf.main.config.SystemObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Konfiguration {

   private DataModel dataModel;
   private ClientDavConnection connection;
   private TLSKeyMap tLSKeyMap = new TLSKeyMap();
   private ArrayList deListe = new ArrayList();
   private boolean initFinished = false;

   /**
    * connect and login must come before getDataModel, which every later lookup uses. An empty uz
    * list leaves initFinished false, so all guarded getters then throw; an unknown pid aborts the
    * constructor with ConfigurationException.
    */
   public Konfiguration(ClientDavParameters parameter, ArrayList uz) throws Exception {
      connection = new ClientDavConnection(parameter);
      connection.connect();
      connection.login();
      dataModel = connection.getDataModel();

      for (int i = 0; i < uz.size(); i++) {
         String unterZentrale = (String)uz.get(i);
         buildSetDe(unterZentrale);
      }
   }

   public TLSKeyMap getTLSKeyMap() {
      if (this.initFinished) {
         return this.tLSKeyMap;
      }
      else {
         throw new IllegalStateException("Instanz Konfiguration noch nicht initialisiert");
      }
   }

   public SystemObject getObject(String pid) throws ConfigurationException {
      return this.dataModel.getObject(pid);
   }

   /**
    * The first call lists the devices connected to the Unterzentrale, the second the Steuermodule
    * connected to each device; a device that is itself a Steuermodul returns only itself.
    * initFinished is set even when no device is found.
    */
   private void buildSetDe(String uzPid) throws ConfigurationException {
      ConfigurationObject uz = (ConfigurationObject)dataModel.getObject(uzPid);
      if (uz != null) {
         ArrayList geraete = getAngeschlosseneGeraete(uz);
         for (int i = 0; i < geraete.size(); i++) {
            ConfigurationObject tls = (ConfigurationObject)geraete.get(i);
            ArrayList steuerModule = getAngeschlosseneGeraete(tls);
            buildDe(uz, steuerModule);

         }
         initFinished = true;
      }
      else {
         throw new ConfigurationException("Fehler: \u00c3\u0153bergebene Unterzentrale " + uzPid + " nicht gefunden.");
      }
   }

   /**
    * Each De in deListe passes three filters in turn: type (null or empty accepts all),
    * Sammelkanal only if nurSammelKanal, and Unterzentrale pid (null or empty accepts all). E.g.
    * typName null, nurSammelKanal true and uzPid empty return every De with channel 0xff, in the
    * order buildDe found them.
    */
   public ArrayList getSetDe(String uzPid, String typName, boolean nurSammelKanal) throws ConfigurationException {
      if (initFinished) {
         ArrayList out = new ArrayList();
         for (int i = 0; i < deListe.size(); i++) {
            ConfigurationObject de = (ConfigurationObject)deListe.get(i);
            DeDaten deData = (DeDaten)tLSKeyMap.get(de.getPid());
            boolean uebernehmen = false;
            if (typName != null && typName.length() != 0) {
               if (de.isOfType(typName)) {
                  uebernehmen = true;
               }
               else {
                  uebernehmen = false;
               }
            }
            else {
               uebernehmen = true;
            }
            if (uebernehmen) {
               // Reset so this stage decides on its own; it only runs when the type filter
               // accepted.
               uebernehmen = false;
               if (nurSammelKanal) {
                  if (deData.istSammelKanal()) {
                     uebernehmen = true;
                  }
                  else {
                     uebernehmen = false;
                  }
               }
               else {
                  uebernehmen = true;
               }
            }
            if (uebernehmen) {
               String uzString = deData.getUnterZentrale();
               if (uzPid != null && uzPid.length() != 0) {
                  if (uzString.equals(uzPid)) {
                     uebernehmen = true;
                  }
                  else {
                     uebernehmen = false;
                  }
               }
               else {
                  uebernehmen = true;
               }
            }
            if (uebernehmen) {
               out.add(de);
            }
         }
         return out;
      }
      else {
         throw new IllegalStateException("Instanz Konfiguration noch nicht initialisiert");
      }
   }

   /**
    * Returns an empty list for null and the object itself for a Steuermodul; otherwise it follows
    * each AnschlussPunkteGerät element through its AnschlussPunkteKommunikationsPartner set to the
    * KommunikationsPartner reference. A ConfigurationException skips only that point or that
    * partner, while one from the first getObjectSet reaches the caller.
    */
   private ArrayList getAngeschlosseneGeraete(ConfigurationObject geraet) throws ConfigurationException {
      ArrayList tlsGeraete = new ArrayList();
      if (geraet == null) {
         return tlsGeraete;
      }
      if (geraet.isOfType("typ.steuerModul")) {
         tlsGeraete.add(geraet);
         return tlsGeraete;
      }
      else {
         ObjectSet apkSet = geraet.getObjectSet("AnschlussPunkteGerät");
         List apkObjects = apkSet.getElements();
         for (ConfigurationObject apk : (List<ConfigurationObject>)apkObjects) {
            ObjectSet apkkpSet;
            try {
               apkkpSet = apk.getObjectSet("AnschlussPunkteKommunikationsPartner");
            }
            catch (ConfigurationException e) {
               continue;
            }
            if (apkkpSet != null) {
               Iterator iter = apkkpSet.getElements().iterator();
               while (iter.hasNext()) {
                  ConfigurationObject apkkpKnoten = (ConfigurationObject)iter.next();

                  try {
                     AttributeGroup atAPKKP = this.dataModel.getAttributeGroup("atg.anschlussPunktKommunikationsPartner");
                     Data cdAPKKP = apkkpKnoten.getConfigurationData(atAPKKP);
                     Data.ReferenceValue refVal = cdAPKKP.getReferenceValue("KommunikationsPartner");
                     tlsGeraete.add(refVal.getSystemObject());
                  }
                  catch (ConfigurationException e) {
                  }
               }
            }
            else {
               System.out.println("Fehler: Am AnschlussPunkt " + apk.toString()
                     + " befindet sich keine Menge 'AnschlussPunkteKommunikationsPartner'!");
            }
         }
      }
      return tlsGeraete;
   }

   /**
    * For each Steuermodul the KnotenNummer comes from atg.gerät; if reading it fails the node
    * number stays 0 and its De are still registered. Function group is always 1. One try covers
    * all Eak of a Steuermodul, so a ConfigurationException on any De skips the rest of that
    * Steuermodul and leaves the pending De of that Eak without Sammelkanal.
    */
   private ArrayList buildDe(ConfigurationObject uz, ArrayList tlsList) {
      ArrayList list = new ArrayList();
      for (ConfigurationObject tlsObj : (ArrayList<ConfigurationObject>)tlsList) {
         int tlsNr = 0;
         try {
            AttributeGroup atg = dataModel.getAttributeGroup("atg.gerät");
            Data configData = tlsObj.getConfigurationData(atg);
            Data.NumberValue knotenNummer = configData.getScaledValue("KnotenNummer");
            tlsNr = knotenNummer.intValue();
         }
         catch (ConfigurationException e1) {
            System.out.println(e1.getMessage());
         }
         try {
            ObjectSet eakKnoten = tlsObj.getObjectSet("Eak");
            if (eakKnoten != null) {
               List eakMengen = eakKnoten.getElements();
               for (ConfigurationObject eak : (List<ConfigurationObject>)eakMengen) {
                  ObjectSet deKnoten = eak.getObjectSet("De");
                  if (deKnoten != null) {
                     ArrayList tlsKeyZu = new ArrayList();
                     // De before the Sammelkanal in iteration order wait in tlsKeyZu and get it
                     // after the loop; De after it get it at once. E.g. channels 1, 255, 2: 255
                     // becomes sammelKanal and points to itself, 2 is set directly, 1 is set after
                     // the loop. With no channel 255 all stay null.
                     ConfigurationObject sammelKanal = null;
                     Iterator iter = deKnoten.getElements().iterator();
                     while (iter.hasNext()) {
                        ConfigurationObject de = (ConfigurationObject)iter.next();

                        AttributeGroup atDE = dataModel.getAttributeGroup("atg.de");
                        Data cdDE = de.getConfigurationData(atDE);
                        Data.NumberValue datDE = cdDE.getScaledValue("DEKanal");
                        short deKanal = datDE.shortValue();

                        DeDaten deDaten = new DeDaten(tlsNr, (byte)1, deKanal, uz.getPid(), eak.getPid());
                        if (deDaten.istSammelKanal()) {
                           sammelKanal = de;
                        }
                        if (sammelKanal != null) {
                           deDaten.setSammelKanal(sammelKanal);
                        }
                        else {
                           tlsKeyZu.add(deDaten);
                        }
                        // A De reached twice, e.g. via two Unterzentralen, appears twice in
                        // deListe but once in the map, where the last visit wins.
                        tLSKeyMap.put(de.getPid(), deDaten);
                        deListe.add(de);
                     }
                     if (sammelKanal != null) {
                        for (int j = 0; j < tlsKeyZu.size(); j++) {
                           DeDaten daten = (DeDaten)tlsKeyZu.get(j);
                           daten.setSammelKanal(sammelKanal);
                        }

                     }
                     else {
                        System.out.println("EAK ohne SammelKanal " + eak);
                     }
                  }
                  else {
                     System.out.println("Fehler: Am Eak " + eak.toString() + "befindet sich keine Menge 'De'!");
                  }
               }
            }
            else {
               System.out.println("Fehler: Am SteuerModul " + tlsObj.toString() + " befindet sich keine Menge 'Eak'!");
            }
         }
         catch (ConfigurationException e) {
            System.out.println(e.getMessage());
         }
      }

      return list;
   }

   /**
    * Delegates to tLSKeyMap, which throws ObjectNotFoundException for a pid that buildDe did not
    * register.
    */
   public int getKnotenNr(SystemObject de) throws TLSKeyMap.ObjectNotFoundException {
      if (initFinished) {
         return this.tLSKeyMap.getKnotenNr(de);
      }
      else {
         throw new IllegalStateException("Instanz Konfiguration noch nicht initialisiert");
      }
   }

   public short getDeKanal(SystemObject de) throws TLSKeyMap.ObjectNotFoundException {
      if(initFinished){
         return this.tLSKeyMap.getDeKanal(de);
      }
      else{
         throw new IllegalStateException("Instanz Konfiguration noch nicht initialisiert");
      }
   }

   public ConfigurationObject findSammelkanal(SystemObject de) throws TLSKeyMap.ObjectNotFoundException {
      if (this.initFinished) {
         return this.tLSKeyMap.getSammelKanal(de);
      }
      else {
         throw new IllegalStateException("Instanz Konfiguration noch nicht initialisiert");
      }
   }

   /**
    * Same lookup as getObject, not guarded by initFinished.
    */
   public SystemObject getPid(String pid) throws ConfigurationException {
      return this.dataModel.getObject(pid);
   }
}
