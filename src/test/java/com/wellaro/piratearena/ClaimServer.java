/*
 * Sends every https URL opened in the test JVM to an in-memory connection that records each
 * request body and answers with the status and body held in static fields. install resets those
 * fields on every call, to status 200 with a not-qualified eligibility body, and clears the
 * recorded claims. It registers the handler factory only once, because the JVM accepts
 * setURLStreamHandlerFactory a single time per process.
 */
package com.wellaro.piratearena;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.security.cert.Certificate;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.HttpsURLConnection;

/**
 * The offer crate's claim server, in this process: every https request of a test lands here, so no
 * test reaches the outside. It answers with the status and body that a test sets.
 */
public class ClaimServer {
	public static volatile int status;
	public static volatile String answer;
	public static final List<String> claims = new CopyOnWriteArrayList<>();
	private static boolean installed;

	static synchronized void install() {
		status = 200;
		answer = "{\"campaignId\":\"\",\"userId\":\"\",\"eligibility\":\"NOT_QUALIFIED\"}";
		claims.clear();
		if (!installed) {
			installed = true;
			// Returning null for other protocols leaves them to the JVM's default handlers.
			URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
				@Override
				protected URLConnection openConnection(URL url) {
					return new Connection(url);
				}
			});
		}
	}

	private static class Connection extends HttpsURLConnection {
		private final ByteArrayOutputStream claim = new ByteArrayOutputStream();

		Connection(URL url) {
			super(url);
		}

		@Override
		public OutputStream getOutputStream() {
			return claim;
		}

		@Override
		public int getResponseCode() {
			// The body is recorded when the response code is read, so a request whose code is
			// never read does not appear in claims.
			claims.add(claim.toString());
			return status;
		}

		@Override
		public InputStream getInputStream() throws IOException {
			// From status 400 upward, getInputStream throws, as HttpURLConnection does, so callers
			// read the body from getErrorStream.
			if (status >= 400) {
				throw new IOException("HTTP " + status);
			}
			return new ByteArrayInputStream(answer.getBytes("UTF-8"));
		}

		@Override
		public InputStream getErrorStream() {
			return new ByteArrayInputStream(answer.getBytes());
		}

		@Override
		public void connect() {
		}

		@Override
		public void disconnect() {
		}

		@Override
		public boolean usingProxy() {
			return false;
		}

		@Override
		public String getCipherSuite() {
			return null;
		}

		@Override
		public Certificate[] getLocalCertificates() {
			return null;
		}

		@Override
		public Certificate[] getServerCertificates() {
			return null;
		}
	}
}
