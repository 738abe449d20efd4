/*
 * Pure mapping between integer orientation codes: 0 and 1 swap, 2 and 3 stay, 6 becomes 4, 7
 * becomes 5, and 4, 5, 8 and any other value become 6.
 */
package com.evrodor.module.paper.tracking;

public class OrientationMapper {

    public static int mapOrientation(int orientation) {
        int map;
        switch (orientation) {
            case 0:
                map = 1;
                break;
            case 1:
                map = 0;
                break;
            case 2:
            case 3:
                map = orientation;
                break;
            case 4:
            case 5:
            case 8:
                map = 6;
                break;
            case 6:
                map = 4;
                break;
            case 7:
                map = 5;
                break;
            default:
                map = 6;
                break;
        }
        return map;
    }
}
