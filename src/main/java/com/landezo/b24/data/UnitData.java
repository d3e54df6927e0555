package com.landezo.b24.data;

/**
 * A unit with every value as text; Unit parses the ratio.
 */
public class UnitData {
    private String hexValue;
    private String group;
    private String name;
    private String symbol;
    private String ratio;

    public String getHexValue() {
        return hexValue;
    }

    public String getGroup() {
        return group;
    }

    public String getName() {
        return name;
    }

    public String getSymbol() {
        return symbol;
    }

    public String getRatio() {
        return ratio;
    }
}
