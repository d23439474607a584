package consent;

/** The device described in a consent request: osType the OS type (3 Android), model the model, apiLevel the API level. */
public final class DeviceInfo {
    public final int osType;
    public final Object model;
    public final Object apiLevel;

    public DeviceInfo(int osType, Object model, Object apiLevel) {
        this.osType = osType;
        this.model = model;
        this.apiLevel = apiLevel;
    }
}
