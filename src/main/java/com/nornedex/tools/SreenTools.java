/*
 * Holds a constant table of four groups of integer [low, high] pairs, each pair within 0 to 360.
 */
package com.nornedex.tools;

public class SreenTools {
	/**
	 * The first group has three pairs and the others have four. Some groups leave gaps, such as
	 * 135 to 225 in the last.
	 */
	private static final int[][][] THRESHOLDS_WITH_180 = new int[][][]{
		 {
	            { 60, 165 },
	            { 165, 195 },
	            { 195, 300 },
	        },
		 {
	            { 0, 30 },
	            { 165, 195 },
	            { 195, 315 },
	            { 315, 360 }
	        },
        {
            { 0, 45 },
            { 45, 165 },
            { 165, 195 },
            { 330, 360 }
        },
        {
            { 0, 45 },
            { 45, 135 },
            { 225, 315 },
            { 315, 360 },
        },};
		
}
