package com.cyrerel.shequ.fragment;

import android.support.v4.app.Fragment;

/**
 * 超市购物车页：SuperMarketActivity opens GouWuCheActivity instead, so this tab never gets content.
 */
public class SuperMarketFragment3 extends Fragment {
}
