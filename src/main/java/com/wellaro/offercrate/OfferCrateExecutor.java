/*
 * Performs the claim for the claim currently held in the static OfferCrate.context. It serializes
 * that context to JSON, POSTs it to CLAIM_URL, and on status 200 passes the body to
 * context.setResponse and calls OfferCrate.succeed if parsing and validation pass. Any other
 * status, and each network or serialization failure, goes through OfferCrate.fail to the handler's
 * onOfferCrateError. Because claim reads the shared context, it runs only after onResume has
 * filled it.
 */
package com.wellaro.offercrate;

import android.os.Build;
import android.support.annotation.Nullable;
import android.util.JsonWriter;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

class OfferCrateExecutor {

    static void claim() {

        try {

            URL url = new URL(OfferCrate.CLAIM_URL);
            HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setDoOutput(true);

            // A null result has already been reported through fail.
            String data = buildClaimData();
            if (data == null)
                return;
            OfferCrate.log("Sending claim with data: `" + data + "`.");

            urlConnection.getOutputStream().write(data.getBytes());

            int response = urlConnection.getResponseCode();
            if (response == 200) {
                // setResponse has already reported or logged the reason when it returns false, so
                // only valid responses reach succeed.
                if (OfferCrate.context.setResponse(urlConnection.getInputStream())) {
                    OfferCrate.succeed();
                }

            } else {
                String msg = "Bad server response code: `" + response + "`.";
                try {
                    // The error body is read one character at a time; if it cannot be read, the
                    // status code is still reported along with the exception.
                    InputStreamReader isr = new InputStreamReader(urlConnection.getErrorStream(), "UTF-8");
                    StringBuilder error = new StringBuilder();
                    for (int c = isr.read(); c != -1; c = isr.read()) {
                        error.append((char) c);
                    }
                    OfferCrate.fail(msg + " Error: `" + error.toString() + "`");
                } catch (Exception e) {
                    OfferCrate.fail(msg + " Could not read error content", e);
                }
            }

        } catch (MalformedURLException e) {
            OfferCrate.fail("Bad URL", e);

        } catch (ProtocolException e) {
            OfferCrate.fail("Bad protocol", e);

        } catch (IOException e) {
            OfferCrate.fail("Network connection error", e);
        }
    }

    // Serialize request
    @Nullable
    private static String buildClaimData() {

        StringWriter sw = new StringWriter();
        try {
            JsonWriter w = new JsonWriter(sw);
            // Produces, for example,
            // {"appId":"demo","link":"","isFirstInstall":false,"attributionInfo":{"os":"Android",...,"idfa":"","referrer":""}}.
            w.beginObject()
                    .name("appId").value(OfferCrate.context.appId)
                    .name("link").value(OfferCrate.context.link)
                    .name("isFirstInstall").value(OfferCrate.context.isFirstInstall)
                    .name("attributionInfo")
                    .beginObject()
                    .name("os").value("Android")
                    .name("osVersion").value(Build.VERSION.RELEASE)
                    .name("deviceVendor").value(Build.MANUFACTURER)
                    .name("deviceModel").value(Build.MODEL)
                    .name("idfa").value(OfferCrate.context.idfa)
                    .name("referrer").value(OfferCrate.context.referrer)
                    .endObject()
                    .endObject();
            // Closing completes the document in the StringWriter before it is returned.
            w.close();
        } catch (IOException e) {
            OfferCrate.fail("Could not create claim data", e);
            return null;
        }

        return sw.toString();
    }

}
