/*
 * Serializable wrapper around a list of SDK Content items, null until set.
 */
package com.nornezo.xinjiang.model;

import com.nornezo.sdk.models.item.Content;

import java.io.Serializable;
import java.util.List;

public class RelatedListDO implements Serializable {

	public List<Content> datas;
}
