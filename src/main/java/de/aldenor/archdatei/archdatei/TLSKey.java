/*
 * Value key of node number, function group and DE channel whose equals and hashCode use all three
 * fields, so equal keys hash alike.
 */
package de.aldenor.archdatei.archdatei;

public class TLSKey {

   private int knotenNr;
   private byte funktionsGruppe;
   private short deKanal;

   public TLSKey(int knotenNr, byte functionsGruppe, short deKanal) {
      this.knotenNr = knotenNr;
      this.funktionsGruppe = functionsGruppe;
      this.deKanal = deKanal;
   }

   /**
    * Builds a plain TLSKey, so a DeDaten copied this way loses its pid and Sammelkanal fields.
    */
   public TLSKey cloneObject() {
      return new TLSKey(this.knotenNr, this.funktionsGruppe, this.deKanal);
   }

   public int getKnotenNr() {
      return knotenNr;
   }

   public byte getFg() {
      return funktionsGruppe;
   }

   public short getDeKanal() {
      return deKanal;
   }

   /**
    * Changing the channel changes equals and hashCode, so a key altered while stored in a hash
    * collection is no longer found there.
    */
   public void setDeKanal(short sammelkanalID) {
      this.deKanal = sammelkanalID;
   }

   public String toString() {
      return "TLSKey( KnotenNr= " + knotenNr + ", fg= " + funktionsGruppe + ", de= " + deKanal + " )";
   }

   public boolean equals(Object o) {
      if (o == null) {
         return false;
      }
      if (o instanceof TLSKey) {
         TLSKey key = (TLSKey)o;
         if (key.getKnotenNr() == getKnotenNr() && key.getFg() == getFg() && key.getDeKanal() == getDeKanal()) {
            return true;
         }
         else {
            return false;
         }
      }
      return false;
   }

   /**
    * Plain sum: node 12, fg 1, channel 3 give 16, the same as node 13, fg 1, channel 2.
    */
   public int hashCode() {
      int hashcode = 0;

      hashcode = hashcode + knotenNr;
      hashcode = hashcode + funktionsGruppe;
      hashcode = hashcode + deKanal;

      return hashcode;
   }

   /**
    * Channel 0xff marks the Sammelkanal.
    */
   public boolean istSammelKanal() {
      return (deKanal == (short)0xff);
   }
}
