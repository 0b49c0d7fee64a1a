/*
 * Keeps sorted strings, and add(String) drops the smallest once over 10000 entries, so the set
 * tops out at 10001.
 */
package de.aldenor.archdatei.archdatei;

import java.util.TreeSet;

public class TimeStampSet extends TreeSet{
   public void add(String str){
      if(this.size() > 10000){
         this.remove(this.first());
      }
      super.add(str);
   }
}
