/*
 * Record that holds a text label with four integer fields. The label is trimmed of surrounding
 * whitespace on construction, and null is kept as null.
 */
package unnamed;

public final class LabeledValue {

    public String text;
    public int first;
    public int second;
    public int third;
    public int fourth;

    public LabeledValue(String text, int first, int second, int third, int fourth) {
        this.text = text;
        if (this.text != null) {
            this.text = this.text.trim();
        }
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }
}
