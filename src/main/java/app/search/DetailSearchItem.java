/*
 * Holds the serializable state of one search option: its label, a type that picks the control an
 * adapter shows, an option id that picks the value list, and the checked flag and spinner
 * positions that adapter listeners write back.
 */
package app.search;

public class DetailSearchItem implements java.io.Serializable {

    private String name = null;
    private boolean checked = false;
    private String summary;
    /**
     * 0 matches no type branch in the adapters. 1 is a checkbox, 2 a single spinner, 3 a from/to
     * range, and 4 to 6 a text summary.
     */
    private int type = 0;
    private String note = null;
    private String code = null;
    /**
     * These are positions in the array chosen by optionId, and all start at the first entry.
     */
    private int selectedIndex = 0;
    private int fromIndex = 0;
    private int toIndex = 0;
    private String color = null;
    /**
     * -1 matches none of the option id constants, so an item whose setOptionId was never called
     * gets no value list in its spinners.
     */
    private long optionId = -1;
    private String displayValue;
    private String rangeLabel;

    public String getColor() {
        return color;
    }

    public int getFromIndex() {
        return fromIndex;
    }

    public long getOptionId() {
        return optionId;
    }

    public String getName() {
        return name;
    }

    public String getSummary() { return summary; }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public String getDisplayValue() { return displayValue; }

    public String getRangeLabel() { return rangeLabel; }

    public int getToIndex() {
        return toIndex;
    }

    public int getType() {
        return type;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setFromIndex(int fromIndex) {
        this.fromIndex = fromIndex;
    }

    public void setOptionId(long optionId) {
        this.optionId = optionId;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSummary(String summary) { this.summary = summary; }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public void setDisplayValue(String displayValue) { this.displayValue = displayValue; }

    public void setRangeLabel(String rangeLabel) { this.rangeLabel = rangeLabel; }

    public void setToIndex(int toIndex) {
        this.toIndex = toIndex;
    }

    public void setType(int type) {
        this.type = type;
    }
}
