/*
 * Formats dates with a pattern given per call, at zero offset from GMT, by re-applying that
 * pattern to one inner SimpleDateFormat before each format.
 */
package de.aldenor.archdatei.archdatei;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class GMTDateFormat extends SimpleDateFormat {

   SimpleDateFormat simpleDateFormat;

   public GMTDateFormat() {
      simpleDateFormat = new SimpleDateFormat();
      TimeZone timeZone = TimeZone.getTimeZone("GMT+00.00");
      this.simpleDateFormat.setTimeZone(timeZone);
   }

   public String getTimeStamp(Date date, String formatString) {
      simpleDateFormat.applyPattern(formatString);
      return simpleDateFormat.format(date);
   }


}
