/*
 * Receives an item's result as key-to-string values, or an error object.
 */
package com.by.smart.appkit.info.builders;

import java.util.Map;

public interface ItemCallback {

     void onItemSuccess(Map<String, String> values);

     void onItemFailed(Object error);

}
