/*
 * Holds one unit record: a hex value, a group, a name, a symbol and a numeric ratio. It is built
 * empty, or from a UnitData whose ratio arrives as text. UnitCursor writes it and assigns the id.
 * hexValue and group have no setters.
 */
package com.landezo.b24.entities;

import com.landezo.b24.data.UnitData;

import io.objectbox.annotation.Entity;

@Entity
public class Unit {
    private long id;
    private String hexValue;
    private String group;
    private String name;
    private String symbol;
    private double ratio;

    public Unit() {

    }

    public Unit(UnitData unitData) {
        this.hexValue = unitData.getHexValue();
        this.group = unitData.getGroup();
        this.name = unitData.getName();
        this.symbol = unitData.getSymbol();
        // The ratio text is parsed here, e.g. "0.5" gives 0.5. A non-numeric ratio throws
        // NumberFormatException and a null one NullPointerException, so no unit is built.
        this.ratio = Double.parseDouble(unitData.getRatio());
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getHexValue() {
        return hexValue;
    }

    public String getGroup() {
        return group;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public double getRatio() {
        return ratio;
    }

    public void setRatio(double ratio) {
        this.ratio = ratio;
    }

    @Override
    public String toString() {
        return "Unit{" +
                "id=" + id +
                ", hexValue='" + hexValue + '\'' +
                ", group='" + group + '\'' +
                ", name='" + name + '\'' +
                ", symbol='" + symbol + '\'' +
                ", ratio=" + ratio +
                '}';
    }
}
