package ad.control;

/**
 * The daily limits of one strategy (-1: no limit): dayUvLoad shows and dayUvClick clicks a day,
 * with the server's other counters kept alongside.
 */
public class StrategyCounter {
    private String strategyId = "";
    private int dayUvClick = -1;
    private int uvClickDay = -1;
    private int dayUvLoad = -1;
    private int uvLoadDay = -1;
    private int dayUvClick2 = -1;
    private int uvClickDay2 = -1;

    public String getStrategyId() { return strategyId; }
    public void setStrategyId(String strategyId) { this.strategyId = strategyId; }
    public int getDayUvClick() { return dayUvClick; }
    public void setDayUvClick(int dayUvClick) { this.dayUvClick = dayUvClick; }
    public void setUvClickDay(int uvClickDay) { this.uvClickDay = uvClickDay; }
    public int getDayUvLoad() { return dayUvLoad; }
    public void setDayUvLoad(int dayUvLoad) { this.dayUvLoad = dayUvLoad; }
    public void setUvLoadDay(int uvLoadDay) { this.uvLoadDay = uvLoadDay; }
    public void setDayUvClick2(int dayUvClick2) { this.dayUvClick2 = dayUvClick2; }
    public void setUvClickDay2(int uvClickDay2) { this.uvClickDay2 = uvClickDay2; }
}
