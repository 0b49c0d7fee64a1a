/*
 * Extends a TLSKey with the pid of its Unterzentrale and of its Eak, both fixed at construction,
 * and with a Sammelkanal object that stays null until setSammelKanal is called.
 */
package de.aldenor.archdatei.archdatei;

import de.aldenor.dav.daf.main.config.ConfigurationObject;

public class DeDaten extends TLSKey {
   private String pidUz;
   private String pidEak;
   /**
    * Set by Konfiguration.buildDe; a De whose channel is 0xff holds itself here.
    */
   private ConfigurationObject sammelKanal;

   public DeDaten(int knotenNr,
                  byte functionsGruppe,
                  short deKanal,
                  String pidUz,
                  String pidEak) {
      super(knotenNr, functionsGruppe, deKanal);
      this.pidUz = pidUz;
      this.pidEak = pidEak;
   }

   public String getUnterZentrale() {
      return pidUz;
   }

   public String getEak() {
      return pidEak;
   }

   public void setSammelKanal(ConfigurationObject sammelKanal) {
      this.sammelKanal = sammelKanal;
   }

   public ConfigurationObject getSammelKanal() {
      return sammelKanal;
   }

}
