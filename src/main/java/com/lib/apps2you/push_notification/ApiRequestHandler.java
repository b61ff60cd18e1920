/*
 * Declares thirteen per-request hooks, each given the form fields and the headers of one push
 * request as two mutable RequestParams maps, so a hook can add, replace or remove entries. Every
 * hook is a default method with an empty body. An implementation therefore overrides only the
 * requests it cares about, and the rest do nothing. In APICalls these same maps are then sent
 * after its forwardRequestN call.
 */
package com.lib.apps2you.push_notification;

import com.lib.apps2you.push_notification.api.http_handler.RequestParams;

/** Hooks run before each push request (params, headers); request N is APICalls' N-th call. */
public interface ApiRequestHandler {
    default void handleRequest1(RequestParams params, RequestParams headers) {
    }

    default void handleRequest2(RequestParams params, RequestParams headers) {
    }

    default void handleRequest3(RequestParams params, RequestParams headers) {
    }

    default void handleRequest4(RequestParams params, RequestParams headers) {
    }

    default void handleRequest5(RequestParams params, RequestParams headers) {
    }

    default void handleRequest6(RequestParams params, RequestParams headers) {
    }

    default void handleRequest7(RequestParams params, RequestParams headers) {
    }

    default void handleRequest8(RequestParams params, RequestParams headers) {
    }

    default void handleRequest9(RequestParams params, RequestParams headers) {
    }

    default void handleRequest10(RequestParams params, RequestParams headers) {
    }

    default void handleRequest11(RequestParams params, RequestParams headers) {
    }

    default void handleRequest12(RequestParams params, RequestParams headers) {
    }

    default void handleRequest13(RequestParams params, RequestParams headers) {
    }

}
