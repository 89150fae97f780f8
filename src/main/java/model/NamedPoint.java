package model;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * A name with up to three coordinates. Float.NaN marks a coordinate that was never set, and
 * toString and the parsers rely on that.
 */
public class NamedPoint {
    public String name;
    public float x, y, z;

    public NamedPoint(String name) {
        this.x = Float.NaN;
        this.y = Float.NaN;
        this.z = Float.NaN;
        this.name = name;
    }

    public NamedPoint(String name, float x) {
        this.y = Float.NaN;
        this.z = Float.NaN;
        this.name = name;
        this.x = x;
    }

    public NamedPoint(String name, float x, float y) {
        this.z = Float.NaN;
        this.name = name;
        this.x = x;
        this.y = y;
    }

    public NamedPoint(String name, float x, float y, float z) {
        this.name = name;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * Appends the points parsed from text to points and never clears the list. A comma at bracket
     * depth 1 emits a name-only point. Inside a deeper bracket, fields collect until its ']' emits
     * name, x, y, z. Quotes and spaces are dropped everywhere, so names cannot contain them.
     */
    public static void parseList(String text, ArrayList<NamedPoint> points) {
        if (text == null || text.length() == 0)
            return;
        Object[] data = new Object[4];
        StringBuilder sb = new StringBuilder();
        int paramIndex = 0;
        int startList = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case ',': // New parameter
                    // Only the first three commas split fields. Later text stays in the buffer and
                    // ends up in the fourth field.
                    if (paramIndex < 3) { // Room for another parameter
                        data[paramIndex] = sb.toString();
                        sb.setLength(0); // Clear the buffer
                        paramIndex++; // Increment parameter count
                    }
                    if (startList == 1) {
                        if (data[0] == null || data[0].toString().length() == 0) { // No name so skip
                            data[0] = null;
                            paramIndex = 0;
                            break;
                        }
                        points.add(new NamedPoint(data[0].toString()));
                        data[0] = null; // Reset the name data for the next one.
                        paramIndex = 0;
                    }
                    break;
                case '[': // Start of list.
                    startList++;
                    break;
                case ']':  // End of the list
                    // A ']' with no open '[' is ignored.
                    if (startList <= 0) {
                        break;
                    }
                    startList--;
                    // Missing fields stay null and parse to NaN. Inside an outer list, ['c',1,2]
                    // gives x 1, y 2, z NaN.
                    data[paramIndex] = sb.toString();
                    sb.setLength(0); // Clear the buffer
                    if (data[0] == null || data[0].toString().length() == 0) { // No name so skip
                        Arrays.fill(data, null);
                        paramIndex = 0;
                        break;
                    }
                    points.add(new NamedPoint(data[0].toString(), parseFloat(data[1]),
                            parseFloat(data[2]), parseFloat(data[3])));
                    // Clear all four slots so a shorter next item cannot inherit coordinates.
                    Arrays.fill(data, null);

                    paramIndex = 0;
                    break;
                case '\'': // Quote.. Ignore it
                case ' ':
                    break;
                default:
                    sb.append(c);
                    break;
            }
        }
    }

    /**
     * Null, blank or unparseable input gives NaN instead of throwing.
     */
    public static float parseFloat(Object text) {
        try {
            return Float.parseFloat(text.toString());
        } catch (Exception ignored) {
            return Float.NaN;
        }
    }

    /**
     * Parses one item, so "['a',1,2]" gives a, 1, 2, NaN. Fields past the fourth are ignored, and
     * spaces stay in the name. Text made only of commas, brackets and quotes splits to no fields
     * and returns null.
     */
    public static NamedPoint parseItem(String text) {
        String[] nums = text.replaceAll("[\\[\\]\\']", "").split(",");
        if (nums.length == 0)
            return null;
        Object[] data = new Object[4];
        for (int i = 0; i < nums.length && i < data.length; i++) {
            data[i] = nums[i];
        }

        return new NamedPoint(data[0].toString().replace("'", ""),
                parseFloat(data[1]), parseFloat(data[2]), parseFloat(data[3]));
    }

    public String getName() {
        return name;
    }

    public float getZ() {
        return z;
    }

    public float getY() {
        return y;
    }

    public float getX() {
        return x;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setZ(float z) {
        this.z = z;
    }

    public void setY(float y) {
        this.y = y;
    }

    public void setX(float x) {
        this.x = x;
    }

    @NonNull
    @Override
    public String toString() {
        // A null or empty name serializes to "", so an unnamed point drops out of a list built by
        // concatenation.
        if (name != null && name.length() != 0) {
            StringBuilder sb = new StringBuilder();
            // Brackets are written only when some coordinate is set. A bare name is written as
            // 'name',.
            boolean parts = !Float.isNaN(x) || !Float.isNaN(y) || !Float.isNaN(z);
            if (parts)
                sb.append("[");
            // A lower coordinate that is NaN is written as 0.0 when a higher one is set. So x NaN,
            // y 2 gives ['a',0.0,2.0], and it reads back with x 0.
            sb.append("'").append(name).append("'");
            // Add each of the values, if we have them
            if (!Float.isNaN(z))
                // Full 3 parameter
                sb.append(",").append(Float.isNaN(x) ? 0 : x).append(",")
                        .append(Float.isNaN(y) ? 0 : y).append(",").append(z);
            else if (!Float.isNaN(y))
                sb.append(",").append(Float.isNaN(x) ? 0 : x).append(",").append(y);
            else if (!Float.isNaN(x))
                sb.append(",").append(x);
            if (parts)
                sb.append("]");
            // The trailing comma on every item lets items be joined directly into a list.
            sb.append(",");
            return sb.toString();
        }
        return "";
    }
}
