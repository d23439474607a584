/*
 * Immutable bundle of everything one consent request carries: app, device, language, screen, SDK,
 * debug settings and the values the form asked to keep. UpdateTask.buildParams fills it on the
 * worker thread and hands it to requestConsent.
 */
package request;

import consent.AppInfo;
import consent.DebugParam;
import consent.DeviceInfo;

import display.ScreenInfo;

import sdk.SdkInfo;

import java.util.List;
import java.util.Map;

/** What requestConsent sends; storedInfos and debugParams are never null. */
public final class ConsentRequestParams {
    /**
     * UpdateTask passes null here and for tagForUnderAgeOfConsent.
     */
    public final String appId;
    public final DeviceInfo deviceInfo;
    /**
     * A tag from Locale.toLanguageTag, for example "en-US".
     */
    public final String languageCode;
    public final Boolean tagForUnderAgeOfConsent;
    public final Map<String, String> storedInfos;
    public final ScreenInfo screenInfo;
    public final AppInfo appInfo;
    public final SdkInfo sdkInfo;
    public final List<DebugParam> debugParams;

    public ConsentRequestParams(String appId, DeviceInfo deviceInfo, String languageCode, Boolean tagForUnderAgeOfConsent,
            Map<String, String> storedInfos, ScreenInfo screenInfo, AppInfo appInfo, SdkInfo sdkInfo,
            List<DebugParam> debugParams) {
        this.appId = appId;
        this.deviceInfo = deviceInfo;
        this.languageCode = languageCode;
        this.tagForUnderAgeOfConsent = tagForUnderAgeOfConsent;
        this.storedInfos = storedInfos;
        this.screenInfo = screenInfo;
        this.appInfo = appInfo;
        this.sdkInfo = sdkInfo;
        this.debugParams = debugParams;
    }
}
