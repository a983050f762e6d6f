/*
 * Holds one pump profile as an immutable set of values built from a single record of the decrypted
 * pump table. Only code in this package can create one or read its id, which the registry uses as
 * its map key. Everything else is exposed through public getters, and getPumpUnit rebuilds the
 * same type-dash-pump label that the registry stores in its unit list.
 */
package com.torvifen.pump.db;

public class PumpDatabase {
    /**
     * Joins type and pump with a dash, so type "A" and pump "7" give "A-7", which matches the
     * entry the registry adds for that record.
     */
    public String getPumpUnit() {
        return pumpType + "-" + pump;
    }
    /**
     * The profile id comes from the first column; duplicates are not rejected here, so the
     * registry's map keeps the last one parsed.
     */
    private final int profileId;
    private final int appendedPump;
    private final String pumpController;
    private final String pumpType;
    private final String pump;
    private final String states;
    /**
     * Lift limits are whole numbers while the speed limits below are doubles; none of these bounds
     * are checked against each other, so a minimum above its maximum is stored as given.
     */
    private final int minLift;
    private final int maxLift;
    private final double minSpeed;
    private final double minSetSpeed;
    private final double maxSpeed;
    private final double minSpeedHz;
    private final double minSetSpeedHz;
    private final double maxSpeedHz;
    /**
     * This field and the ones through nci are kept exactly as parsed from columns 14 through 26 of
     * the record, in declaration order; this class does no arithmetic with them.
     */
    private final double maq;
    private final double naq;
    private final double mbq;
    private final double nbq;
    private final double mcq;
    private final double ncq;
    private final double mdq;
    private final double ndq;
    private final double corrFactor;
    private final double mbi;
    private final double nbi;
    private final double mci;
    private final double nci;
    /**
     * The last three values come from columns 33 to 35; columns 27 to 32 of the record are never
     * passed in.
     */
    private final double voltageFactor;
    private final double currentFactor;
    private final double currentOffset;

    /**
     * Package-private so only the parser in this package builds profiles; argument order must
     * match the column order used there, because every value is positional.
     */
    PumpDatabase(int profileId, int appendedPump, String pumpController, String pumpType, String pump,
                 String states, int minLift, int maxLift, double minSpeed, double minSetSpeed,
        double maxSpeed, double minSpeedHz, double minSetSpeedHz, double maxSpeedHz,
        double maq, double naq, double mbq, double nbq, double mcq, double ncq, double mdq, double ndq, double corrFactor,
        double mbi, double nbi, double mci, double nci, double voltageFactor, double currentFactor,
        double currentOffset) {
        this.profileId=profileId;
        this.appendedPump=appendedPump;
        this.pumpController=pumpController;
        this.pumpType = pumpType;
        this.pump = pump;
        this.states=states;
        this.minLift=minLift;
        this.maxLift=maxLift;
        this.minSpeed=minSpeed;
        this.minSetSpeed=minSetSpeed;
        this.maxSpeed=maxSpeed;
        this.minSpeedHz=minSpeedHz;
        this.minSetSpeedHz=minSetSpeedHz;
        this.maxSpeedHz=maxSpeedHz;
        this.maq=maq;
        this.naq=naq;
        this.mbq=mbq;
        this.nbq=nbq;
        this.mcq=mcq;
        this.ncq=ncq;
        this.mdq=mdq;
        this.ndq=ndq;
        this.corrFactor=corrFactor;
        this.mbi=mbi;
        this.nbi=nbi;
        this.mci=mci;
        this.nci=nci;
        this.voltageFactor=voltageFactor;
        this.currentFactor=currentFactor;
        this.currentOffset=currentOffset;

    }
    /**
     * Package-private because only the registry needs the id, to key its profile map.
     */
    int getProfileId() {
        return profileId;
    }
    public int getAppendedPump() {
        return appendedPump;
    }
    public String getPumpController() {
        return pumpController;
    }
    public String getPumpType() {
        return pumpType;
    }
    public String getPump() {
        return pump;
    }
    public String getStates() {
        return states;
    }
    public int getMinLift() {
        return minLift;
    }
    public int getMaxLift() {
        return maxLift;
    }
    public double getMinSpeed() {
        return minSpeed;
    }
    public double getMinSetSpeed() {
        return minSetSpeed;
    }
    public double getMaxSpeed() {
        return maxSpeed;
    }
    public double getMinSpeedHz() {
        return minSpeedHz;
    }
    public double getMinSetSpeedHz() {
        return minSetSpeedHz;
    }
    public double getMaxSpeedHz() {
        return maxSpeedHz;
    }
    public double getMaq() {
        return maq;
    }
    public double getNaq() {
        return naq;
    }
    public double getMbq() {
        return mbq;
    }
    public double getNbq() {
        return nbq;
    }
    public double getMcq() {
        return mcq;
    }
    public double getNcq() {
        return ncq;
    }
    public double getMdq() {
        return mdq;
    }
    public double getNdq() {
        return ndq;
    }
    public double getCorrFactor() {
        return corrFactor;
    }
    public double getMbi() {
        return mbi;
    }
    public double getNbi() {
        return nbi;
    }
    public double getMci() {
        return mci;
    }
    public double getNci() {
        return nci;
    }
    public double getVoltageFactor() {
        return voltageFactor;
    }
    public double getCurrentFactor() {
        return currentFactor;
    }
    public double getCurrentOffset() {
        return currentOffset;
    }

}
