/*
 * Holds a request's status code, JSON body and success flag for a callback to read when it runs.
 * The base run does nothing; MainActivity's subclasses override it and read success and
 * statusCode, so the setters must be called before run.
 */
package ru.draratia.app.utils;

import org.json.JSONObject;

public class ResponseRunnable implements Runnable {
    protected int statusCode;
    protected JSONObject responseBody;
    protected boolean success;

    @Override
    public void run() {

    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public void setResponseBody(JSONObject responseBody) {
        this.responseBody = responseBody;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

}
