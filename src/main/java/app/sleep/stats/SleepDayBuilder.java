/*
 * Builds one night's summary from the stored records of the user's device: it queries a window
 * around the given date, drops leading state-4 records, and sums the time spent in each state.
 */
package app.sleep.stats;


import com.pelberen.band.data.DataBase;
import com.pelberen.band.data.StepsModel;
import com.pelberen.band.data.UserData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SleepDayBuilder {
   public SleepDayBuilder() {
   }

   public static SleepDaySummary buildSleepDay(int year, int month, int day) {
      // Starts from time 0, so fields not set here take their values from that instant rather than
      // from the current time; month is zero-based, as in Calendar.
      Calendar calendar = Calendar.getInstance();
      calendar.setTimeInMillis(0L);
      calendar.set(Calendar.YEAR, year);
      calendar.set(Calendar.MONTH, month);
      calendar.set(Calendar.DAY_OF_MONTH, day);
      calendar.set(Calendar.HOUR_OF_DAY, 0);
      SleepDaySummary summary = new SleepDaySummary();
      String mac = UserData.getInstance().getDevice();
      // The window runs from 2 hours before to 9 hours after hour 0 of the date, e.g. 22:00 the
      // evening before to 09:00.
      long startTime = calendar.getTimeInMillis() - 7200000L;
      long endTime = calendar.getTimeInMillis() + 32400000L;
      List<StepsModel> listSleepData = DataBase.query(StepsModel.class, "where mac ='" + mac + "'" + " and recvTime >= " + startTime + " and recvTime <= " + endTime + " and state >=0 order by recvTime");
      if(listSleepData.size() == 0) {
         return null;
      } else {
         List<StepsModel> listStep = new ArrayList<>();
         boolean isAwake = false;

         // Records with state 4 are skipped until the first state 3 or 5 record.
         for(int i = 0; i < listSleepData.size(); ++i) {
            int state = listSleepData.get(i).getState();
            if(state != 4 || isAwake) {
               if(state == 3 || state == 5) {
                  isAwake = true;
               }

               listStep.add(listSleepData.get(i));
            }
         }

         // If every record was filtered out, all records are used instead.
         if(listSleepData.size() > 0 && listStep.isEmpty()) {
            listStep = listSleepData;
         }

         if(!listStep.isEmpty()) {
            int lastState = listStep.get(0).getState();

            // Each gap is credited to the state of the earlier record: 3 to deep, 5 to light,
            // anything else to awake. Records at 0 s (3), 600 s (5) and 900 s (4) give 600 deep
            // and 300 light seconds; the last record adds nothing.
            for(int i = 1; i < listStep.size(); ++i) {
               int spanSec = (int)((listStep.get(i).getRecvTime() - listStep.get(i - 1).getRecvTime()) / 1000);
               if(lastState == 3) {
                  summary.deepSeconds += spanSec;
               } else if(lastState == 5) {
                  summary.lightSeconds += spanSec;
               } else {
                  summary.awakeSeconds += spanSec;
               }

               lastState = listStep.get(i).getState();
            }
         }

         // Month 2, day 5 gives "3.5"; records keeps the unfiltered list.
         summary.label = new StringBuilder("").append(month + 1).append(".").append(day).toString();
         summary.records = listSleepData;
         return summary;
      }
   }
}
