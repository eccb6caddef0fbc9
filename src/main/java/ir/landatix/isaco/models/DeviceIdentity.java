/*
 * Holds a phone number, its confirmation code and four device descriptors (os, model, device name
 * and uuid). It offers two derived views of those four descriptors.
 */
package ir.landatix.isaco.models;

public class DeviceIdentity {

    private String mobNumber;
    private String mobNumberConfirmationCode;
    private String deviceName;
    private String model;
    private String uuid;
    private String os;

    /**
     * Readable summary of the four descriptors; the phone number and its code are left out.
     */
    public String getDeviceDetails() {
        return "Operating System:" + os + " Model:" + model + " Device Name:" + deviceName + " UUID:" + uuid;
    }

    /**
     * Hashes os, model, deviceName and uuid joined with no separator, so os "ab" with model "c"
     * hashes like "a" with "bc". Null fields contribute the text "null", and the phone number and
     * its code have no effect.
     */
    public int getDeviceIdentifier() {
        return (os + model + deviceName + uuid).hashCode();
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getMobNumber() {
        return mobNumber;
    }

    public String getMobNumberConfirmationCode() {
        return mobNumberConfirmationCode;
    }

    public String getModel() {
        return model;
    }

    public String getOs() {
        return os;
    }

    public String getUuid() {
        return uuid;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setMobNumber(String mobNumber) {
        this.mobNumber = mobNumber;
    }

    public void setMobNumberConfirmationCode(String mobNumberConfirmationCode) {
        this.mobNumberConfirmationCode = mobNumberConfirmationCode;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
