/*
 * Holds four consecutive color resource ids, 2131427328 to 2131427331, with colorA lowest.
 */
package com.drarivik.resources;

/** 
 * 类名称：ColorIds 
 * 类描述：颜色资源id
 */
public final class ColorIds 
{
    private static int colorA = 2131427328;
    private static int colorB = 2131427329;
    private static int colorC = 2131427330;
    private static int colorD = 2131427331;
}
