/*
 * Empty class with no fields or methods beyond those of Object.
 */
package com.cyrerel.shequ.recorder;

public class HomeWatcher {
    
}
