/*
 * Mutable holder for one battery reading: the charge percentage as a float, an integer
 * temperature, and flags for plugged in, charging, full and the AC, USB or wireless source. The
 * class allows any combination of flags. BatterySnapshotDataSource stores the three source flags
 * as a single code, preferring AC, then USB, then wireless. After a database round trip, at most
 * one source flag is therefore true.
 */
package com.evrinor.wearbatterymeter.common.battery;

public class BatteryState {
    private float mPercentage;
    private boolean isPluggedIn;
    private boolean isCharging;
    private boolean isUsb;
    private boolean isAc;
    private boolean isWireless;
    private boolean isFull;
    private int temperature;


    public int getTemperature() {
        return temperature;
    }

    public void setTemperature(int temperature) {
        this.temperature = temperature;
    }

    public float getPercentage() {
        return mPercentage;
    }

    public void setPercentage(float percentage) {
        this.mPercentage = percentage;
    }

    public boolean isPluggedIn() {
        return isPluggedIn;
    }

    public void setPluggedIn(boolean isPluggedIn) {
        this.isPluggedIn = isPluggedIn;
    }

    public boolean isCharging() {
        return isCharging;
    }

    public void setCharging(boolean isCharging) {
        this.isCharging = isCharging;
    }

    public boolean isUsb() {
        return isUsb;
    }

    public void setUsb(boolean isUsb) {
        this.isUsb = isUsb;
    }

    public boolean isAc() {
        return isAc;
    }

    public void setAc(boolean isAc) {
        this.isAc = isAc;
    }

    public boolean isWireless() {
        return isWireless;
    }

    public void setWireless(boolean isWirelles) {
        this.isWireless = isWirelles;
    }

    public boolean isFull() {
        return isFull;
    }

    public void setFull(boolean isFull) {
        this.isFull = isFull;
    }
}
