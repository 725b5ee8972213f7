/*
 * Holds terminal status values for netmon and tracks which ones changed since the last frame. Each
 * setter stores a value and raises its flag only if the value differs. getFrame emits just the
 * flagged fields and clears their flags, and reset flags every field again so the next getFrame
 * sends a full snapshot.
 */
package com.pelrivo.regional.netmon;

public class TerminalData {

    private boolean updated;
    private int noOfScms;
    private boolean isNoOfScms;
    private int noOfTWs;
    private boolean isNoOfTWs;
    private String scmList;
    private boolean isScmList;
    private String twList;
    private boolean isTwList;
    private int dtm;
    private boolean isDtm;
    private String dtmIp;
    private boolean isDtmIp;
    private int db;
    private boolean isDb;

    /**
     * Int fields start at 0, so a first call with 0 raises no flag: on a new object,
     * setNoOfScms(0) sends nothing until reset is called.
     */
    public void setNoOfScms(int noOfScms) {
        if (this.noOfScms != noOfScms) {
            this.noOfScms = noOfScms;
            this.isNoOfScms = true;
        }
    }

    public void setNoOfTWs(int noOfTWs) {
        if (this.noOfTWs != noOfTWs) {
            this.noOfTWs = noOfTWs;
            this.isNoOfTWs = true;
        }
    }

    /**
     * The comparison ignores case, so a list that differs only in letter case is neither stored
     * nor flagged. The first call on a null field always stores and flags.
     */
    public void setScmList(String scmList) {
        if (this.scmList != null) {
            if (!this.scmList.equalsIgnoreCase(scmList)) {
                this.scmList = scmList;
                this.isScmList = true;
            }
        } else {
            this.scmList = scmList;
            this.isScmList = true;
        }
    }

    public void setTwList(String twList) {
        if (this.twList != null) {
            if (!this.twList.equalsIgnoreCase(twList)) {
                this.twList = twList;
                this.isTwList = true;
            }
        } else {
            this.twList = twList;
            this.isTwList = true;
        }
    }

    public void setDtm(int dtm) {
        if (this.dtm != dtm) {
            this.dtm = dtm;
            this.isDtm = true;
        }
    }

    public void setDtmIp(String dtmIp) {
        if (this.dtmIp != null) {
            if (!this.dtmIp.equalsIgnoreCase(dtmIp)) {
                this.dtmIp = dtmIp;
                this.isDtmIp = true;
            }
        } else {
            this.dtmIp = dtmIp;
            this.isDtmIp = true;
        }
    }

    public void setDb(int db) {
        if (this.db != db) {
            this.db = db;
            this.isDb = true;
        }
    }

    /**
     * Each flagged field becomes the U+0019 character, a tag letter from A to G and the value, in
     * fixed order. After setDb(1) and setDtm(1) on a new object, the result is U+0019 A1 U+0019
     * B1; a second call with no changes returns an empty string.
     */
    public String getFrame() {
        StringBuilder sb = new StringBuilder();
        if (isDb) {
            sb.append("\u0019");
            sb.append('A');

            sb.append(db);

            isDb = false;
        }

        if (isDtm) {
            sb.append("\u0019");
            sb.append('B');

            sb.append(dtm);

            isDtm = false;
        }

        if (isDtmIp) {
            sb.append("\u0019");
            sb.append('C');

            sb.append(dtmIp);

            isDtmIp = false;
        }

        if (isNoOfScms) {
            sb.append("\u0019");
            sb.append('D');

            sb.append(noOfScms);

            isNoOfScms = false;
        }

        if (isNoOfTWs) {
            sb.append("\u0019");
            sb.append('E');

            sb.append(noOfTWs);

            isNoOfTWs = false;
        }

        if (isScmList && scmList != null) {
            sb.append("\u0019");
            sb.append('F');

            sb.append(scmList);

            isScmList = false;
        }

        if (isTwList && twList != null) {
            sb.append("\u0019");
            sb.append('G');

            sb.append(twList);

            isTwList = false;
        }
        return sb.toString();
    }

    /**
     * Forces a full resend on the next getFrame, though the two lists still appear only when they
     * are non-null.
     */
    public void reset() {
        isDb = true;
        isDtm = true;
        isDtmIp = true;
        isNoOfScms = true;
        isNoOfTWs = true;
        isScmList = true;
        isTwList = true;
    }
}
