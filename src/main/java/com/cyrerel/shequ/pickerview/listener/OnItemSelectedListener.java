/*
 * Callback that receives the selected item's index as an int.
 */
package com.cyrerel.shequ.pickerview.listener;

public interface OnItemSelectedListener {

    void onItemSelected(int index); //回调接口，获得回调的数据
}
