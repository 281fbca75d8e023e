/*
 * Stands in for the maker's SDK bean com.nornezo.sdk.models.item.AssetItem (not served by any
 * registry): the older name of Content, kept as a Content so the detail page, which casts its
 * "DETAIL" extra to Content, accepts it; info carries the item's info URL.
 */
package com.nornezo.sdk.models.item;

public class AssetItem extends Content {

	public String info;
}
