/*
 * Callback that receives an existing-items list and a new-items list when the lists update.
 */
package com.mivorio.dev297912.app285378;

import java.util.List;

public interface ListPairCallback {
	void onListsUpdated(List existingItems, List newItems);
}
