package com.nornezo.xinjiang.components;

/**
 * Category chooser of the category list's title bar; the screen keeps a field of this type but
 * never opens it.
 */
public class CategoryPopupView {
}
