/*
 * Reads the server reply from a streaming JsonReader into a status code and optional form HTML;
 * fields it does not know are skipped, so extra reply fields do not break parsing.
 */
package consent;

import android.util.JsonReader;

import java.io.IOException;

/**
 * The server's answer: "consent_signal" gives the status to store (0 unknown, 1 not required,
 * 2 required, 3 obtained) and "form_content" the form's page, if one is to be shown.
 */
public final class ConsentResponse {
    public int status;
    public String body;

    public static ConsentResponse parse(JsonReader reader) throws IOException {
        ConsentResponse response = new ConsentResponse();
        reader.beginObject();
        while (reader.hasNext()) {
            // A field that appears twice keeps its last value; a missing field leaves status 0 and
            // body null.
            switch (reader.nextName()) {
                case "consent_signal":
                    response.status = statusOf(reader.nextString());
                    break;
                case "form_content":
                    response.body = reader.nextString();
                    break;
                default:
                    reader.skipValue();
            }
        }
        reader.endObject();
        return response;
    }

    /**
     * Example: CONSENT_SIGNAL_PERSONALIZED_ADS maps to 3 (obtained); any signal not listed maps to
     * 0 (unknown).
     */
    static int statusOf(String signal) {
        switch (signal) {
            case "CONSENT_SIGNAL_NOT_REQUIRED":
                return 1;
            case "CONSENT_SIGNAL_REQUIRED":
                return 2;
            case "CONSENT_SIGNAL_SUFFICIENT":
            case "CONSENT_SIGNAL_PERSONALIZED_ADS":
            case "CONSENT_SIGNAL_NON_PERSONALIZED_ADS":
                return 3;
            default:
                return 0;
        }
    }
}
