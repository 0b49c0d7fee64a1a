/*
 * Maps De pid strings to DeDaten, sorted by pid, and answers typed lookups for a SystemObject by
 * its pid; Konfiguration.buildDe fills it through put.
 */
package de.aldenor.archdatei.archdatei;

import de.aldenor.dav.daf.main.config.ConfigurationObject;
import de.aldenor.dav.daf.main.config.SystemObject;

import java.util.TreeMap;

public class TLSKeyMap extends TreeMap {

   /**
    * An inner, non-static class, so it is named TLSKeyMap.ObjectNotFoundException and created from
    * within a map instance.
    */
   public class ObjectNotFoundException extends Exception {

      public ObjectNotFoundException(String string) {
         super(string);
      }
   }

   public int getKnotenNr(SystemObject object)
   throws ObjectNotFoundException {
      return getDeDaten(object).getKnotenNr();
   }

   public short getDeKanal(SystemObject object)
   throws ObjectNotFoundException {
      return getDeDaten(object).getDeKanal();
   }

   public String getEak(SystemObject object)
   throws ObjectNotFoundException {
      return getDeDaten(object).getEak();
   }

   public ConfigurationObject getSammelKanal(SystemObject object)
   throws ObjectNotFoundException {
      return getDeDaten(object).getSammelKanal();
   }

   /**
    * An unknown pid is reported by ObjectNotFoundException rather than by a null from get, so no
    * getter dereferences a missing entry.
    */
   private DeDaten getDeDaten(SystemObject object)
   throws ObjectNotFoundException {
      String pid = object.getPid();
      DeDaten deDaten = (DeDaten)this.get(pid);
      if (deDaten == null) {
         throw new ObjectNotFoundException("Fehler: Objekt " + pid + " nicht gefunden!");
      }
      return deDaten;
   }
}
