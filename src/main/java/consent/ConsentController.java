/*
 * Wires up the consent flow's shared providers and acts on the actions that the consent page sends
 * back. The Application constructor builds lazy providers for the stored consent info, a
 * background executor, a dispatcher, SDK info and the form state, and hands most of them to the
 * form provider through one ProviderSlots object. handleConsentUrl turns a URL's action and args
 * query parameters into an ActionTask that runs on the dispatcher's executor against this
 * controller and the SDK provider. handleAction then closes the dialog, opens a browser or starts
 * background work. requestConsent posts the request parameters as JSON and parses the reply into a
 * ConsentResponse, turning timeouts and other I/O failures into ConsentException codes 4 and 2.
 */
package consent;

import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.JsonReader;
import android.util.JsonWriter;
import android.webkit.WebSettings;

import inject.ProviderSlots;

import com.braleria.numbb.ActivityNB;

import context.AppContextHolder;
import display.ScreenInfo;
import handler.HandlerExecutor;
import inject.IndexedProvider;
import listener.DismissListener;
import request.ConsentRequestParams;
import sdk.SdkInfo;
import task.ActionTask;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Scanner;
import java.util.concurrent.Executor;

import org.json.JSONObject;

public final class ConsentController implements ActionHandler {
    /**
     * Null until the first getInstance call and only assigned there, under the class lock.
     */
    public static ConsentController instance;
    /** System property naming the consent endpoint; unset means the address requestConsent names. */
    public static final String ENDPOINT_PROPERTY = "consent.endpoint";
    /**
     * All eight fields are typed Object because each constructor fills them with different kinds:
     * the Application constructor stores providers and holders, the no-argument one stores 16-byte
     * arrays, and each method casts a field to the type it needs.
     */
    public final Object self;
    public final Object activity;
    public final Object infoProvider;
    public final Object executor;
    public final Object dispatcher;
    public final Object sdkProvider;
    public final Object formState;
    public final Object webBridge;

    /**
     * Providers are built before the objects that take them as arguments. formState is built last
     * because it depends on storeProvider, slots and dispatcher.
     */
    public ConsentController(Application application) {
        self = this;
        var appContextHolder = new AppContextHolder(application);
        activity = appContextHolder;

        // One store provider is shared by both ProviderFactory objects and both AppInfo objects,
        // so they all read the same ConsentInfo.
        var storeProvider = LazyProvider.of(new ConsentInfo(appContextHolder, 0));
        this.infoProvider = storeProvider;

        var executorProvider = LazyProvider.of(ExecutorProvider.INSTANCE);
        executor = executorProvider;

        // This provider takes the controller itself and is reached only through the dispatcher
        // provider built from it on the next line.
        var mainExecutorProvider = new IndexedProvider(19, this);
        var dispatcherProvider = LazyProvider.of(new IndexedProvider(21, mainExecutorProvider));
        dispatcher = dispatcherProvider;

        // Kind 1 makes get() build a new ConsentFormPage; the kind-0 factory assigned to webBridge
        // builds a dialog-controller AppInfo instead.
        var formPageFactory = new ProviderFactory(appContextHolder, storeProvider, 1);

        var sdkInfoProvider = LazyProvider.of(new SdkInfo(8));
        sdkProvider = sdkInfoProvider;
        webBridge = new ProviderFactory(appContextHolder, storeProvider, 0);

        // The cast to Provider holds because webBridge was just assigned a ProviderFactory, which
        // implements Provider.
        var actionHandlerProvider = new AppInfo(
                sdkInfoProvider, (Provider) webBridge, storeProvider, 0);

        // Gathers the context holder and six providers into one object so the form provider
        // receives them as a single argument.
        var slots = new ProviderSlots(0);
        slots.appContextHolder = appContextHolder;
        slots.executorProvider = executorProvider;
        slots.storeProvider = storeProvider;
        slots.dispatcherProvider = dispatcherProvider;
        slots.formPageProvider = formPageFactory;
        slots.actionHandlerProvider = actionHandlerProvider;
        slots.sdkInfoProvider = sdkInfoProvider;

        var formProvider = new AppInfo(
                storeProvider, slots, dispatcherProvider, 3);

        // The form state is wrapped last, once every provider it reaches through slots exists.
        formState = LazyProvider.of(formProvider);
    }

    /**
     * Synchronized so that two first callers racing here build only one controller; the controller
     * keeps the Application context, not the activity passed in.
     */
    public static synchronized ConsentController getInstance(ActivityNB activity) {
        if (instance == null) {
            var application = (Application) activity.getApplicationContext();
            Objects.requireNonNull(application);
            instance = new ConsentController(application);
        }
        return instance;
    }

    @Override
    public boolean handleAction(String action, JSONObject data) {
        // Stays -1 for any action not listed, which reaches the default branch and returns false
        // to tell the caller the action was not handled here. A null action makes the string
        // switch throw NullPointerException.
        int caseStep = -1;
        switch (action) {
            case "load_complete":
                caseStep = 0;
                break;
            case "dismiss":
                caseStep = 1;
                break;
            case "browser":
                caseStep = 2;
                break;
            case "configure_app_assets":
                caseStep = 3;
                break;
        }

        DialogState ds = (DialogState) this.formState;

        switch (caseStep) {
            case 0:
                // getAndSet(null) takes the callback and clears it in one step, so a repeated
                // load_complete does not call it a second time.
                ActionCallback callback = (ActionCallback) ds.loadCallbackRef.getAndSet(null);
                if (callback != null) {
                    callback.onLoaded(ds);
                }
                return true;
            case 1:
                // optString returns "" for a missing status, so that case and any unlisted value
                // keep -1 and take the error branch; for example "personalized" maps to 0 and
                // "CONSENT_SIGNAL_SUFFICIENT" maps to 4.
                int status = -1;
                switch (data.optString("status")) {
                    case "non_personalized":
                        status = 2;
                        break;
                    case "personalized":
                        status = 0;
                        break;
                    case "CONSENT_SIGNAL_NON_PERSONALIZED_ADS":
                        status = 3;
                        break;
                    case "CONSENT_SIGNAL_PERSONALIZED_ADS":
                        status = 1;
                        break;
                    case "CONSENT_SIGNAL_SUFFICIENT":
                        status = 4;
                        break;
                }
                // Teardown runs in a fixed order: dismiss the dialog, drop the host's activity,
                // unregister the lifecycle callbacks, then notify the listener, so the listener
                // runs only after the form is gone.
                if (status == 0 || status == 1 || status == 2 || status == 3 || status == 4) {
                    if (ds.dialog != null) {
                        ds.dialog.dismiss();
                        ds.dialog = null;
                    }
                    ds.host.activity = null;
                    // Taking the callbacks with getAndSet(null) means they are unregistered at
                    // most once, even if dismiss arrives twice.
                    ActivityCallbacks callbacks = (ActivityCallbacks) ds.lifecycleCallbacksRef.getAndSet(null);
                    if (callbacks != null) {
                        callbacks.holder.application.unregisterActivityLifecycleCallbacks(callbacks);
                    }

                    DismissListener listener = (DismissListener) ds.dismissListenerRef.getAndSet(null);
                    if (listener != null) {
                        // The consent_status write happens only when a listener was still
                        // registered, and it comes before onDismissed so the listener sees the
                        // stored value.
                        ds.store.preferences.edit().putInt("consent_status", 3).apply();
                        listener.onDismissed();
                    }
                } else {
                    // The error branch repeats the same teardown, but it builds a code-1
                    // ConsentException and converts it with toFormError before the listener runs.
                    ConsentException e = new ConsentException(1, "We are getting something wrong with the webview.");
                    if (ds.dialog != null) {
                        ds.dialog.dismiss();
                        ds.dialog = null;
                    }
                    ds.host.activity = null;
                    ActivityCallbacks callbacks = (ActivityCallbacks) ds.lifecycleCallbacksRef.getAndSet(null);
                    if (callbacks != null) {
                        callbacks.holder.application.unregisterActivityLifecycleCallbacks(callbacks);
                    }

                    DismissListener listener = (DismissListener) ds.dismissListenerRef.getAndSet(null);
                    if (listener != null) {
                        e.toFormError();
                        listener.onDismissed();
                    }
                }
                return true;
            case 2:
                // A missing url gives "" from optString, and Uri.parse still returns a Uri for it.
                String url = data.optString("url");
                Uri uri = Uri.parse(url);
                // When no installed app can handle the VIEW intent, the ActivityNotFoundException
                // is swallowed and the action still counts as handled.
                try {
                    Intent intent = new Intent("android.intent.action.VIEW", uri);
                    ((FormHost) activity).startActivity(intent);
                } catch (ActivityNotFoundException e) {
                }
                return true;
            case 3:
                // The asset configuration runs as a ControllerTask on the background executor, so
                // handleAction returns without waiting for it.
                ControllerTask task = new ControllerTask(this, 1);
                ((BackgroundExecutor) executor).execute(task);
                return true;
            default:
                return false;
        }
    }

    /**
     * Builds a string from an int array using two byte tables read through self and activity.
     * cipher picks the starting offset as 15 - cipher, so only 0 through 15 reach the table path.
     * An array shorter than two elements returns "", and any exception thrown along the way leaves
     * the result as "".
     */
    public String decryptString(int cipher, int[] d) {
        int size = d.length;
        String result = "";
        if (size < 2) {
            return "";
        }
        try {
            byte[] ba = (byte[]) self;
            byte[] bd = (byte[]) activity;
            int bal = ba.length;
            int bdl = bd.length;
            int offset = 15 - cipher;
            int step = 1;
            int total = 0;
            // The result on this branch depends only on cipher, never on d. For cipher 16 the
            // counter starts at 84 and counts down; values 50 to 25 add 975 to step, giving 976;
            // values 24 to 17 each add 992 to total, giving 7936; at 16 the method returns
            // "268459008".
            if (offset < 0 || offset >= 16) {
                // Out-of-range cipher: produce a filler value instead of decoding
                int counter = 100 - cipher;
                while (true) {
                    if (--counter > 50) {
                        continue;
                    }
                    if (counter > 24) {
                        int half = counter / 2 % counter;
                        step += counter;
                        continue;
                    }
                    if (counter <= 16) {
                        return String.valueOf(total + (counter << 24 | 0xffffff & step * 16));
                    }
                    total += step + 16;
                }
            }
            // The first element gives the header length through the same subtract-then-divide step
            // that the loop below applies to each element, and the payload starts at index length
            // + 1.
            int length = ((d[0] - ba[offset % bal]) / bd[offset % bdl] - 3) / 4;
            int arrayLength = size - length - 1;
            // A header length that runs past the end of the array makes arrayLength negative, so
            // nothing is decoded and "" is returned.
            if (arrayLength >= 0) {
                byte[] output = new byte[arrayLength];
                int start = length + 1;
                for (int i = start; i < size; i++) {
                    int index = i + offset;
                    // Each output byte is (d[i] - ba[j]) / bd[j] with j = i + offset taken modulo
                    // each table's length, so the tables wrap around when d is longer than they
                    // are.
                    output[i - start] = (byte) ((d[i] - ba[index % bal]) / bd[index % bdl]);
                }
                Charset charset = StandardCharsets.UTF_8;
                result = new String(output, charset);
            }
        } catch (Exception e) {
        }
        return result;
    }

    public ConsentResponse requestConsent(ConsentRequestParams consentRequestParams) throws ConsentException {
        HttpURLConnection connection;
        Writer writer;
        try {
            // The endpoint comes from the ENDPOINT_PROPERTY system property when it is set, and
            // otherwise from the fixed default address.
            connection = (HttpURLConnection) new URL(System.getProperty(ENDPOINT_PROPERTY, "https://fundingchoicesmessages.google.com/a/consent")).openConnection();
            connection.setRequestProperty("User-Agent", WebSettings.getDefaultUserAgent((Application) self));
            // A connect timeout of 10 seconds and a read timeout of 30 seconds surface as
            // SocketTimeoutException, which becomes ConsentException code 4 below.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            writer = new OutputStreamWriter(connection.getOutputStream(), "UTF-8");
            try {
                JsonWriter jsonWriter = new JsonWriter(writer);
                try {
                    jsonWriter.beginObject();
                    // Each optional field is written only when it is non-null. storedInfos,
                    // debugParams and screenInfo.insets are checked with isEmpty and no null test,
                    // so they must never be null.
                    String appId = consentRequestParams.appId;
                    if (appId != null) {
                        jsonWriter.name("admob_app_id");
                        jsonWriter.value(appId);
                    }
                    DeviceInfo deviceInfo = consentRequestParams.deviceInfo;
                    if (deviceInfo != null) {
                        jsonWriter.name("device_info");
                        jsonWriter.beginObject();
                        int osType = deviceInfo.osType;
                        // osType 1 leaves os_type out, osType 2 writes UNKNOWN and osType 3 writes
                        // ANDROID.
                        if (osType != 1) {
                            jsonWriter.name("os_type");
                            switch (osType - 1) {
                                case 1:
                                    jsonWriter.value("UNKNOWN");
                                    break;
                                case 2:
                                    jsonWriter.value("ANDROID");
                                    break;
                            }
                        }
                        String model = (String) deviceInfo.model;
                        if (model != null) {
                            jsonWriter.name("model");
                            jsonWriter.value(model);
                        }
                        Integer apiLevel = (Integer) deviceInfo.apiLevel;
                        if (apiLevel != null) {
                            jsonWriter.name("android_api_level");
                            jsonWriter.value(apiLevel);
                        }
                        jsonWriter.endObject();
                    }
                    String languageCode = consentRequestParams.languageCode;
                    if (languageCode != null) {
                        jsonWriter.name("language_code");
                        jsonWriter.value(languageCode);
                    }
                    Boolean underAge = consentRequestParams.tagForUnderAgeOfConsent;
                    if (underAge != null) {
                        jsonWriter.name("tag_for_under_age_of_consent");
                        jsonWriter.value(underAge.booleanValue());
                    }
                    Map<String, String> map = consentRequestParams.storedInfos;
                    if (!map.isEmpty()) {
                        jsonWriter.name("stored_infos_map");
                        jsonWriter.beginObject();
                        for (Map.Entry<String, String> entry : map.entrySet()) {
                            jsonWriter.name(entry.getKey());
                            jsonWriter.value(entry.getValue());
                        }
                        jsonWriter.endObject();
                    }
                    ScreenInfo screenInfo = consentRequestParams.screenInfo;
                    if (screenInfo != null) {
                        jsonWriter.name("screen_info");
                        jsonWriter.beginObject();
                        Integer width = screenInfo.width;
                        if (width != null) {
                            jsonWriter.name("width");
                            jsonWriter.value(width);
                        }
                        Integer height = screenInfo.height;
                        if (height != null) {
                            jsonWriter.name("height");
                            jsonWriter.value(height);
                        }
                        Double density = screenInfo.density;
                        if (density != null) {
                            jsonWriter.name("density");
                            jsonWriter.value(density);
                        }
                        List<ScreenInset> insetList = screenInfo.insets;
                        if (!insetList.isEmpty()) {
                            jsonWriter.name("screen_insets");
                            jsonWriter.beginArray();
                            for (ScreenInset insets : insetList) {
                                jsonWriter.beginObject();
                                Integer top = insets.top;
                                if (top != null) {
                                    jsonWriter.name("top");
                                    jsonWriter.value(top);
                                }
                                Integer left = insets.left;
                                if (left != null) {
                                    jsonWriter.name("left");
                                    jsonWriter.value(left);
                                }
                                Integer right = insets.right;
                                if (right != null) {
                                    jsonWriter.name("right");
                                    jsonWriter.value(right);
                                }
                                Integer bottom = insets.bottom;
                                if (bottom != null) {
                                    jsonWriter.name("bottom");
                                    jsonWriter.value(bottom);
                                }
                                jsonWriter.endObject();
                            }
                            jsonWriter.endArray();
                        }
                        jsonWriter.endObject();
                    }
                    AppInfo appInfo = consentRequestParams.appInfo;
                    if (appInfo != null) {
                        jsonWriter.name("app_info");
                        jsonWriter.beginObject();
                        String packageName = (String) appInfo.packageName;
                        if (packageName != null) {
                            jsonWriter.name("package_name");
                            jsonWriter.value(packageName);
                        }
                        String publisherName = (String) appInfo.publisherDisplayName;
                        if (publisherName != null) {
                            jsonWriter.name("publisher_display_name");
                            jsonWriter.value(publisherName);
                        }
                        String version = (String) appInfo.version;
                        if (version != null) {
                            jsonWriter.name("version");
                            jsonWriter.value(version);
                        }
                        jsonWriter.endObject();
                    }
                    SdkInfo sdkInfo = consentRequestParams.sdkInfo;
                    if (sdkInfo != null) {
                        jsonWriter.name("sdk_info");
                        jsonWriter.beginObject();
                        // sdk_info always carries the fixed version string, whatever the SdkInfo
                        // object holds.
                        jsonWriter.name("version");
                        jsonWriter.value("3.0.0");
                        jsonWriter.endObject();
                    }
                    List<DebugParam> debugParams = consentRequestParams.debugParams;
                    if (!debugParams.isEmpty()) {
                        jsonWriter.name("debug_params");
                        jsonWriter.beginArray();
                        for (DebugParam param : debugParams) {
                            // Names are chosen by ordinal, so reordering the DebugParam constants
                            // changes what is sent.
                            switch (param.ordinal()) {
                                case 0:
                                    jsonWriter.value("DEBUG_PARAM_UNKNOWN");
                                    break;
                                case 1:
                                    jsonWriter.value("ALWAYS_SHOW");
                                    break;
                                case 2:
                                    jsonWriter.value("GEO_OVERRIDE_EEA");
                                    break;
                                case 3:
                                    jsonWriter.value("GEO_OVERRIDE_NON_EEA");
                                    break;
                                case 4:
                                    jsonWriter.value("PREVIEWING_DEBUG_MESSAGES");
                                    break;
                            }
                        }
                        jsonWriter.endArray();
                    }
                    jsonWriter.endObject();
                } catch (Throwable error) {
                    try {
                        jsonWriter.close();
                    } catch (Throwable closeError) {
                        error.addSuppressed(closeError);
                    }
                    throw error;
                }
                jsonWriter.close();
            } catch (Throwable error) {
                try {
                    writer.close();
                } catch (Throwable closeError) {
                    error.addSuppressed(closeError);
                }
                throw error;
            }
            // The writer must be closed before getResponseCode so that the whole body is flushed
            // and sent first.
            writer.close();
            // Any status other than 200, redirects included, becomes an IOException and is
            // therefore reported as code 2.
            int responseCode = connection.getResponseCode();
            if (responseCode != 200) {
                // The "\A" delimiter makes next() return the whole stream as one token; a missing or
                // empty error body reads as "". The resulting IOException is reported as code 2.
                InputStream errorStream = connection.getErrorStream();
                Scanner errorScanner = new Scanner(errorStream != null ? errorStream : new ByteArrayInputStream(new byte[0])).useDelimiter("\\A");
                String response = errorScanner.hasNext() ? errorScanner.next() : "";
                errorScanner.close();
                throw new IOException("Http error code - " + responseCode + ".\n" + response);
            }
            // When this header is present, the response metadata is parsed from the header's JSON
            // and the whole body is kept raw in response.body. An empty body makes next() throw
            // NoSuchElementException, which neither catch below handles.
            String headerField = connection.getHeaderField("x-ump-using-header");
            if (headerField != null) {
                ConsentResponse response = ConsentResponse.parse(new JsonReader(new StringReader(headerField)));
                try (Scanner bodyScanner = new Scanner(connection.getInputStream()).useDelimiter("\\A")) {
                    response.body = bodyScanner.next();
                }
                return response;
            }
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            ConsentResponse response;
            try {
                // The first line of the body is read and dropped, so JSON parsing starts at the
                // second line.
                bufferedReader.readLine();
                JsonReader jsonReader = new JsonReader(bufferedReader);
                try {
                    response = ConsentResponse.parse(jsonReader);
                } catch (Throwable error) {
                    try {
                        jsonReader.close();
                    } catch (Throwable closeError) {
                        error.addSuppressed(closeError);
                    }
                    throw error;
                }
                jsonReader.close();
            } catch (Throwable error) {
                try {
                    bufferedReader.close();
                } catch (Throwable closeError) {
                    error.addSuppressed(closeError);
                }
                throw error;
            }
            bufferedReader.close();
            return response;
        } catch (SocketTimeoutException e) {
            throw new ConsentException(4, "The server timed out.", e);
        } catch (IOException e) {
            throw new ConsentException(2, "Error making request.", e);
        }
    }

    /**
     * getQueryParameter returns null for a missing action or args. The handler array puts this
     * controller before the SDK provider, and the task runs on the dispatcher's executor, not on
     * the caller's thread.
     */
    public void handleConsentUrl(String url) {
        Uri uri = Uri.parse(url);
        String action = uri.getQueryParameter("action");
        String data = uri.getQueryParameter("args");
        ActionHandler[] handlers = {this, (AppInfo) sdkProvider};
        ActionDispatcher actionDispatcher = (ActionDispatcher) dispatcher;
        Objects.requireNonNull(actionDispatcher);
        var postHandleAction = new ActionTask(action, data, handlers, 7, false);
        actionDispatcher.executor.execute(postHandleAction);
    }

    /**
     * Wraps the Handler held in infoProvider so that submitted work runs on that handler's thread;
     * a null handler throws right away.
     */
    public Executor handlerExecutor() {
        Handler activityHandler = (Handler) infoProvider;
        Objects.requireNonNull(activityHandler);
        return new HandlerExecutor(1, activityHandler);
    }

    /**
     * Stores each given object unchanged; no field is checked or derived.
     */
    public ConsentController(Object self, Object activity, Object infoProvider, Object executor, Object dispatcher,
            Object sdkProvider, Object formState, Object webBridge) {
        this.self = self;
        this.activity = activity;
        this.infoProvider = infoProvider;
        this.executor = executor;
        this.dispatcher = dispatcher;
        this.sdkProvider = sdkProvider;
        this.formState = formState;
        this.webBridge = webBridge;
    }

    /**
     * The two tables that decryptString reads come from here: self ends up holding the
     * element-wise maximum and activity the element-wise minimum, while the other six arrays only
     * seed them.
     */
    public ConsentController() {
        byte[] keyBytes = new byte[16];
        self = keyBytes;
        activity = new byte[16];
        infoProvider = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        executor = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        dispatcher = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        sdkProvider = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        formState = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        webBridge = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        // The two key arrays are the element-wise max and min of the seed arrays
        int length = keyBytes.length;
        // i is declared outside both loops and used only by the second one, starting from 0.
        int i = 0;
        for (int j = 0; j < length; j++) {
            ((byte[]) self)[j] = (byte) Math.max(((byte[]) infoProvider)[j],
                    Math.max(((byte[]) executor)[j], ((byte[]) dispatcher)[j]));
        }
        int length1 = ((byte[]) activity).length;
        for (; i < length1; i++) {
            ((byte[]) activity)[i] = (byte) Math.min(((byte[]) sdkProvider)[i],
                    Math.min(((byte[]) formState)[i], ((byte[]) webBridge)[i]));
        }
    }
}
