/*
 * Immutable value that ties a component to a time and a weight, with value equality over all three
 * fields. The string constructor parses a flattened component name, and a string that
 * unflattenFromString rejects leaves component null. equals and hashCode both accept that null.
 */
package com.mivorio.dev297912.app285378;

import android.content.ComponentName;

import java.math.BigDecimal;

public final class ActivityTimeWeight
{
	public final ComponentName component;
	public final long time;
	public final float weight;

	public ActivityTimeWeight(ComponentName component, long time, float weight)
	{
		this.component = component;
		this.time = time;
		this.weight = weight;
	}

	public ActivityTimeWeight(String flatComponent, long time, float weight)
	{
		this(ComponentName.unflattenFromString(flatComponent), time, weight);
	}

	@Override
	public boolean equals(Object obj)
	{
		boolean equal = true;

		if (this == obj)
			return true;
		else if (obj == null)
			equal = false;
		else if (this.getClass() != obj.getClass())
			equal = false;
		else
		{
			ActivityTimeWeight other = (ActivityTimeWeight) obj;

			if (this.component == null)
			{
				if (other.component != null)
					return false;
			}
			else if (!this.component.equals(other.component))
				return false;

			if (this.time != other.time)
				equal = false;
			else if (Float.floatToIntBits(this.weight) != Float.floatToIntBits(other.weight))
				equal = false;
		}

		return equal;
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;

		result = prime * result + (this.component == null ? 0 : this.component.hashCode());
		// XOR of the high and low halves folds the 64-bit time into an int; e.g. time 1L<<32
		// contributes 1.
		result = prime * result + (int) (this.time ^ (this.time >>> 32));
		result = prime * result + Float.floatToIntBits(this.weight);

		return result;
	}

	@Override
	public String toString()
	{
		StringBuilder result = new StringBuilder();

		result.append("[");
		result.append("; activity:").append(this.component);
		result.append("; time:").append(this.time);
		// BigDecimal prints the float's exact binary value, so 0.1f appears as
		// 0.100000001490116119384765625.
		result.append("; weight:").append(new BigDecimal(this.weight));
		result.append("]");

		return result.toString();
	}
}
