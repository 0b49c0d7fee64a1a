/*
 * Timer task that asks its ArchivFile to stage a file for the current time on every tick.
 */
package de.aldenor.archdatei.archdatei.kzd;

import java.util.TimerTask;

public class FileOpenerTask extends TimerTask{
 
  private ArchivFile archivFile;
    
  public FileOpenerTask(ArchivFile archivFile) {
  	this.archivFile = archivFile;
  }
  
  public void run() {
  	archivFile.openFile(System.currentTimeMillis());
  }
}
