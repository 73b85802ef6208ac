package com.tornerel.ads.exchange.inner.url;

public enum UrlAction {
    OPEN_IN_BROWSER
}
