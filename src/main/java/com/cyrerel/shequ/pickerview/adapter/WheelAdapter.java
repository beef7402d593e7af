/*
 * Read-only item source indexed by position, with reverse lookup through indexOf.
 */
package com.cyrerel.shequ.pickerview.adapter;

public interface WheelAdapter<T> {

    int getItemsCount();

    T getItem(int position);

    int indexOf(T o);
}
