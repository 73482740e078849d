package com.ralvomex.meifei.alertview;

public interface OnItemClickListener {
	/**
	 * @param o 被点击的 AlertView
	 * @param position 先 destructive 后 others, 从 0 开始; 取消为 -1
	 */
	void onItemClick(Object o, int position);
}
