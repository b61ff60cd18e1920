/*
 * Collapses the thirteen per-request hooks into one. Each handleRequestN override passes its
 * params and headers straight to onPrepareRequest, so a subclass that overrides only that method
 * sees every push request treated the same way. By default onPrepareRequest does nothing and
 * leaves both maps unchanged.
 */
package com.lib.apps2you.push_notification;

import com.lib.apps2you.push_notification.api.http_handler.RequestParams;

/** Runs one hook, onPrepareRequest, before every push request. */
public class RequestEventHandler implements ApiRequestHandler {
    /**
     * The single override point. It is not told which request it is handling, because every hook
     * passes only the two maps. Anything request-specific must be read from their entries, such as
     * the form field names APICalls adds.
     */
    public void onPrepareRequest(RequestParams params, RequestParams headers) {
    }

    /**
     * The thirteen overrides below are identical. A subclass that overrides one handleRequestN
     * directly bypasses onPrepareRequest for that request only.
     */
    @Override
    public void handleRequest1(RequestParams params, RequestParams headers) {
        onPrepareRequest(params, headers);
    }

    @Override
    public void handleRequest2(RequestParams params, RequestParams headers) {
        onPrepareRequest(params, headers);
    }

    @Override
    public void handleRequest3(RequestParams params, RequestParams headers) {
        onPrepareRequest(params, headers);
    }

    @Override
    public void handleRequest4(RequestParams params, RequestParams headers) {
        onPrepareRequest(params, headers);
    }

    @Override
    public void handleRequest5(RequestParams params, RequestParams headers) {
        onPrepareRequest(params, headers);
    }

    @Override
    public void handleRequest6(RequestParams params, RequestParams headers) {
        onPrepareRequest(params, headers);
    }

    @Override
    public void handleRequest7(RequestParams params, RequestParams headers) {
        onPrepareRequest(params, headers);
    }

    @Override
    public void handleRequest8(RequestParams params, RequestParams headers) {
        onPrepareRequest(params, headers);
    }

    @Override
    public void handleRequest9(RequestParams params, RequestParams headers) {
        onPrepareRequest(params, headers);
    }

    @Override
    public void handleRequest10(RequestParams params, RequestParams headers) {
        onPrepareRequest(params, headers);
    }

    @Override
    public void handleRequest11(RequestParams params, RequestParams headers) {
        onPrepareRequest(params, headers);
    }

    @Override
    public void handleRequest12(RequestParams params, RequestParams headers) {
        onPrepareRequest(params, headers);
    }

    @Override
    public void handleRequest13(RequestParams params, RequestParams headers) {
        onPrepareRequest(params, headers);
    }

}
