package ru.draratia.app;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

import teamhub.StandInServer;

/**
 * Registered in surefire: starts the company server's stand-in for the whole run, and makes one
 * request to it so that the JDK's TLS is set up before Robolectric puts Conscrypt first among the
 * security providers (after that, the JDK's TLS classes fail to load).
 */
public class StandInListener extends RunListener {
    @Override
    public void testRunStarted(Description description) throws Exception {
        // javax.net.ssl.trustStore must be set. Its file also serves as the server's key store,
        // and a null path throws.
        StandInServer.start(System.getProperty("javax.net.ssl.trustStore"));
        ((HttpURLConnection) new URL("https://company.teamhub.example/").openConnection()).getResponseCode();
    }
}
