package app.sleep.stats;

import com.pelberen.band.data.StepsModel;

import java.util.List;

/**
 * Result of buildSleepDay: a month.day label, the raw records and the seconds spent in each state.
 */
public class SleepDaySummary {
    public String label;
    public List<StepsModel> records;
    public int lightSeconds;
    public int deepSeconds;
    public int awakeSeconds;
}
