/*
 * Pairs a ResolveInfo with a float weight so that lists of them sort by weight, heaviest first for
 * non-negative weights. Equality and hashing look only at the weight.
 */
package com.mivorio.dev297912.app285378;

import android.content.pm.ResolveInfo;

import java.math.BigDecimal;

/**
 * Wraps a ResolveInfo with a weight used for ordering.
 */
public final class WeightedResolveInfo implements Comparable<Object> {
	public float weight;
	final ResolveInfoOwner owner;
	public final ResolveInfo resolveInfo;

	public WeightedResolveInfo(ResolveInfoOwner owner, ResolveInfo resolveInfo) {
		this.owner = owner;
		this.resolveInfo = resolveInfo;
	}

	/** {@inheritDoc} */
	@Override
	public final int compareTo(Object arg0) {
		WeightedResolveInfo other = (WeightedResolveInfo) arg0;
		// Subtracting this weight's bits from the other's gives descending order. For example,
		// 2.0f (0x40000000) against 1.0f (0x3F800000) gives a negative result, so 2.0f comes
		// first.
		return Float.floatToIntBits(other.weight) - Float.floatToIntBits(weight);
	}

	/** {@inheritDoc} */
	@Override
	public final int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + Float.floatToIntBits(weight);
		return result;
	}

	/** {@inheritDoc} */
	@Override
	public final boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		WeightedResolveInfo other = (WeightedResolveInfo) obj;
		// Two wrappers with the same weight are equal even when their resolveInfo differs.
		if (Float.floatToIntBits(weight) != Float.floatToIntBits(other.weight))
			return false;
		return true;
	}

	/** {@inheritDoc} */
	@Override
	public final String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("[");
		builder.append("resolveInfo:").append(resolveInfo.toString());
		// BigDecimal prints the float's exact binary value, so 0.1f shows as
		// 0.100000001490116119384765625.
		builder.append("; weight:").append(new BigDecimal(weight));
		builder.append("]");
		return builder.toString();
	}
}
