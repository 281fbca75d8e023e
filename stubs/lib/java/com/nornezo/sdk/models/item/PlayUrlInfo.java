/*
 * Stands in for the maker's SDK bean com.nornezo.sdk.models.item.PlayUrlInfo (no registry serves it):
 * a plain Serializable bean with the members the app uses.
 */
package com.nornezo.sdk.models.item;

import java.io.Serializable;

public class PlayUrlInfo implements Serializable {

	private static final long serialVersionUID = 1L;
}
