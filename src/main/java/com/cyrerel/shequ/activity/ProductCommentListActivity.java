/*
 * Reuses ProductDescActivity's page screen with the comment-list layout, its WebView, the title
 * "商品评价" and the alias productCommentList.
 */
package com.cyrerel.shequ.activity;

import com.cyrerel.shequ.R;

/**
 * 商品评价列表（web bridge goProductCommentListView）
 */
public class ProductCommentListActivity extends ProductDescActivity {

	public static final String ALIAS = "productCommentList";

	public ProductCommentListActivity() {
		super(R.layout.activity_product_comment_list, R.id.product_comment_list, "商品评价", ALIAS);
	}

}
