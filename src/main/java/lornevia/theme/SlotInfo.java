/*
 * Plain holder for a slot's label, name, id and size.
 */
package lornevia.theme;

public class SlotInfo {
    public String label;
    public String name;
    public int slotId;
    public int width;
    public int height;
}
