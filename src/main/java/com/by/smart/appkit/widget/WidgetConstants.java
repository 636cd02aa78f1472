/*
 * Final class with no members, named as a holder for widget constants.
 */
package com.by.smart.appkit.widget;

public final class WidgetConstants {

}
