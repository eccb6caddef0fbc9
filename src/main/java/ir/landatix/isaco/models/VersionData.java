/*
 * Carries a version record and a list of what's-new entries as one Serializable object. The
 * record's fields live in the nested VersionInfo class, and callers reach them through
 * getVersionInfo.
 */
package ir.landatix.isaco.models;

import java.io.Serializable;
import java.util.ArrayList;

public class VersionData implements Serializable {

    /**
     * The field and its type share the name VersionInfo, so the accessors spell the type as
     * VersionData.VersionInfo.
     */
    private VersionInfo VersionInfo;
    /**
     * Typed as ArrayList<Object>, so any element can be stored. Java serialization of the whole
     * object throws NotSerializableException if any element is not Serializable.
     */
    private ArrayList<Object> WhatsNew;

    public VersionData.VersionInfo getVersionInfo() {
        return VersionInfo;
    }

    public ArrayList<Object> getWhatsNew() {
        return WhatsNew;
    }

    public void setVersionInfo(final VersionData.VersionInfo versionInfo) {
        this.VersionInfo = versionInfo;
    }

    public void setWhatsNew(final ArrayList<Object> whatsNew) {
        this.WhatsNew = whatsNew;
    }

    /**
     * Static and itself Serializable, which Java serialization of the enclosing VersionData needs
     * whenever its VersionInfo field is non-null.
     */
    public static class VersionInfo implements Serializable {
        /**
         * These fields are package-private with no initializers, so a new instance holds 0 in the
         * int fields and null in the strings until the setters run.
         */
        int forceRefFlg;
        String cmt;
        int version;
        String deployDte;
        String newSys;
        String xsysCode;

        public String getCmt() {
            return cmt;
        }

        public String getDeployDte() {
            return deployDte;
        }

        public int getForceRefFlg() {
            return forceRefFlg;
        }

        public String getNewSys() {
            return newSys;
        }

        public int getVersion() {
            return version;
        }

        public String getXsysCode() {
            return xsysCode;
        }

        public void setCmt(final String cmt) {
            this.cmt = cmt;
        }

        public void setDeployDte(final String deployDte) {
            this.deployDte = deployDte;
        }

        public void setForceRefFlg(final int forceRefFlg) {
            this.forceRefFlg = forceRefFlg;
        }

        public void setNewSys(final String newSys) {
            this.newSys = newSys;
        }

        public void setVersion(final int version) {
            this.version = version;
        }

        public void setXsysCode(final String xsysCode) {
            this.xsysCode = xsysCode;
        }
    }
}
