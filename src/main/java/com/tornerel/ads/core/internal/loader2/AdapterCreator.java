/*
 * Lets a loader ask its owner for a new adapter for one LineItem, so loaders do not depend on how
 * adapters are built.
 */
package com.tornerel.ads.core.internal.loader2;

import com.tornerel.ads.core.internal.adapter.AdAdapter;
import com.tornerel.ads.core.internal.adconfig.LineItem;

public interface AdapterCreator {
    public AdAdapter createAdapter(LineItem lineItem);
}
