package com.cyrerel.shequ.activity;

import android.net.Uri;

import com.cyrerel.shequ.R;
import com.cyrerel.shequ.utils.SharePreferenceUtils;

/**
 * 商品列表：the page comes as "url" from the web bridge, or is built from "MH" (1 search by
 * productName, 3 a category by productCategoryId).
 */
public class ProductListActivity extends ProductDescActivity {

	public static final String ALIAS = "productList";

	public ProductListActivity() {
		super(R.layout.activity_product_list, R.id.product_list, "商品列表", ALIAS);
	}

	@Override
	protected String url(String alias) {
		String url;
		String listUrl = SharePreferenceUtils.read("USER_APP_PRODUCT_LIST_URL", this);
		switch (getIntent().getIntExtra("MH", 0)) {
		case 1:
			url = listUrl + "?productName=" + Uri.encode(getIntent().getStringExtra("productName"));
			break;
		case 3:
			url = listUrl + "?productCategoryId=" + getIntent().getStringExtra("productCategoryId");
			break;
		default:
			url = getIntent().getStringExtra("url");
			break;
		}
		return url + (url.contains("?") ? "&" : "?") + "alias=" + alias;
	}

}
