/*
 * Each of the five factories makes a fresh error, so appending to one never touches another. The
 * code and message are fixed. appendError collects detail strings, and each inner method sets one
 * context field, replacing its last value. toString prints the code and message, then one line for
 * each part that is set.
 */
package com.tornerel.ads.core.api.listener;

import com.tornerel.ads.core.api.model.Network;

/**
 * Why an ad failed. Codes: 0 internal error, 1 invalid request, 2 network error, 3 no fill,
 * 4 timeout. The append and inner methods change this error and return it.
 */
public class AdError {
    private final int code;
    private final String message;
    private final StringBuilder errors = new StringBuilder();
    private String innerMessage;
    private Network network;
    private String adUnitId;
    private String adUnitName;
    private String lineItemParams;

    private AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public static AdError INTERNAL_ERROR() {
        return new AdError(0, "Internal Error");
    }

    public static AdError INVALID_REQUEST() {
        return new AdError(1, "Invalid Request");
    }

    public static AdError NETWORK_ERROR() {
        return new AdError(2, "Network Error");
    }

    public static AdError NO_FILL() {
        return new AdError(3, "No Fill");
    }

    public static AdError TIMEOUT() {
        return new AdError(4, "Timeout");
    }

    public int getCode() {
        return code;
    }

    public AdError appendError(String error) {
        // The separator goes only between entries. For example, appendError(7, "bad id") then
        // appendError("retry") gives "7: bad id; retry".
        errors.append(errors.length() > 0 ? "; " : "").append(error);
        return this;
    }

    public AdError appendError(int errorCode) {
        return appendError(String.valueOf(errorCode));
    }

    public AdError appendError(int errorCode, String error) {
        return appendError(errorCode + ": " + error);
    }

    /**
     * A null argument clears the field and drops its line from toString; the same holds for every
     * inner method.
     */
    public AdError innerMessage(String innerMessage) {
        this.innerMessage = innerMessage;
        return this;
    }

    public AdError innerNetwork(Network network) {
        this.network = network;
        return this;
    }

    public AdError innerAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
        return this;
    }

    public AdError innerAdUnitName(String adUnitName) {
        this.adUnitName = adUnitName;
        return this;
    }

    public AdError innerLineItemParams(String lineItemParams) {
        this.lineItemParams = lineItemParams;
        return this;
    }

    @Override
    public String toString() {
        // For NO_FILL with one appended error and a network, this gives three lines: "AdError 3:
        // No Fill", then "error: " with the entries, then "network: " with the network's own
        // string.
        return "AdError " + code + ": " + message
                + (errors.length() > 0 ? "\nerror: " + errors : "")
                + (innerMessage != null ? "\nmessage: " + innerMessage : "")
                + (network != null ? "\nnetwork: " + network : "")
                + (adUnitId != null ? "\nadUnitId: " + adUnitId : "")
                + (adUnitName != null ? "\nadUnitName: " + adUnitName : "")
                + (lineItemParams != null ? "\nlineItemParams: " + lineItemParams : "");
    }
}
