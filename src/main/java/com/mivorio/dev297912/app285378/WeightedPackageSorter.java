package com.mivorio.dev297912.app285378;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sorts the application package list using usage weights
 */
final class WeightedPackageSorter implements ListPairCallback {
    /**
     * Outer owner reference
     */
    final ResolveInfoOwner owner;

    /**
     * Mapped weighted infos with their packages. Only populated when package
     * is listed
     */
    private final Map itemsByPackage;

    /**
     * Creates new package scorer
     * 
     * @param owner Outer owner reference
     */
    private WeightedPackageSorter(ResolveInfoOwner owner) {
        this.owner = owner;
        itemsByPackage = new HashMap();
    }

    /**
     * Every weight is recomputed from scratch: each entry starts at 0, then matching usage weights
     * are added.
     */
    @Override
    public final void onListsUpdated(List tempList, List weights) {
        Map map = this.itemsByPackage;
        map.clear();
        for (int i = 0, n = tempList.size(); i < n; i++) {
            WeightedResolveInfo ri = (WeightedResolveInfo) tempList.get(i);
            ri.weight = 0;
            // Keyed by package name, so a later entry with the same package replaces the earlier
            // one in the map.
            map.put(((WeightedResolveInfo) ri).resolveInfo.activityInfo.packageName, ri);
        }
        // Weights are walked from the end. Each match counts 0.95 times the previous one, e.g.
        // factors 1, 0.95, 0.9025.
        float currentWeight = 1;
        for (int i = weights.size() - 1; i >= 0; i--) {
            ActivityTimeWeight weight = (ActivityTimeWeight) weights
                    .get(i);
            WeightedResolveInfo ri = (WeightedResolveInfo) map.get(weight.component
                    .getPackageName());
            if (ri != null) {
                ri.weight += weight.weight * currentWeight;
                // Decay advances only on a match, so unlisted packages do not lower later weights.
                currentWeight *= 0.95f;
            }
        }
        Collections.sort(tempList);
    }
}
