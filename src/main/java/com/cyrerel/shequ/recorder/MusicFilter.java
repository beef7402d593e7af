/*
 * File name filter that accepts only names ending in ".amr", case-sensitively.
 */
package com.cyrerel.shequ.recorder;

import java.io.File;
import java.io.FilenameFilter;

public class MusicFilter implements FilenameFilter {
	public boolean accept(File dir, String name) {
		return (name.endsWith(".amr"));
	}
}
