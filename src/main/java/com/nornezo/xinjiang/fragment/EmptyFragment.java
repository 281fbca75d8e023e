/*
 * A fragment with no content of its own.
 */
package com.nornezo.xinjiang.fragment;

/**
 * 详情数据返回前占位
 */
public class EmptyFragment extends BaseFragment {

	public static EmptyFragment newInstance() {
		return new EmptyFragment();
	}
}
