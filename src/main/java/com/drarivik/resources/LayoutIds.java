/*
 * Holds 44 layout resource ids filling 2130903040 to 2130903083 without gaps. Each group steps by
 * one per letter. The lowercase-named layoutA–Z block, though declared second, takes the lowest 26
 * values. The Upper block covers only A–R and continues straight on from it. A field's value is
 * its group's first value plus the letter's position.
 */
package com.drarivik.resources;

/** 
 * 类名称：LayoutIds 
 * 类描述： 所有layoutIds按字母A-R, a-z顺序，其中：
 *                Upper为首字母为大写(同小写命名，但以Upper关键字区分)
 */
public final class LayoutIds 
{
	//首字母A-R顺序(大写)
    private static int layoutUpperA = 2130903066;
    /**
     * layoutUpperA, just above, is 2130903066, one past layoutZ; layoutUpperR ends the run at
     * 2130903066 + 17 = 2130903083.
     */
    private static int layoutUpperB = 2130903067;
    private static int layoutUpperC = 2130903068;
    private static int layoutUpperD = 2130903069;
    private static int layoutUpperE = 2130903070;
    private static int layoutUpperF = 2130903071;
    private static int layoutUpperG = 2130903072;
    private static int layoutUpperH = 2130903073;
    private static int layoutUpperI = 2130903074;
    private static int layoutUpperJ = 2130903075;
    private static int layoutUpperK = 2130903076;
    private static int layoutUpperL = 2130903077;
    private static int layoutUpperM = 2130903078;
    private static int layoutUpperN = 2130903079;
    private static int layoutUpperO = 2130903080;
    private static int layoutUpperP = 2130903081;
    private static int layoutUpperQ = 2130903082;
    private static int layoutUpperR = 2130903083;
    
    //首字母a-z顺序
    private static int layoutA = 2130903040;
    /**
     * layoutA, just above, is 2130903040, the lowest id here; for example layoutH is 2130903040 +
     * 7 = 2130903047.
     */
    private static int layoutB = 2130903041;
    private static int layoutC = 2130903042;
    private static int layoutD = 2130903043;
    private static int layoutE = 2130903044;
    private static int layoutF = 2130903045;
    private static int layoutG = 2130903046;
    private static int layoutH = 2130903047;
    private static int layoutI = 2130903048;
    private static int layoutJ = 2130903049;
    private static int layoutK = 2130903050;
    private static int layoutL = 2130903051;
    private static int layoutM = 2130903052;
    private static int layoutN = 2130903053;
    private static int layoutO = 2130903054;
    private static int layoutP = 2130903055;
    private static int layoutQ = 2130903056;
    private static int layoutR = 2130903057;
    private static int layoutS = 2130903058;
    private static int layoutT = 2130903059;
    private static int layoutU = 2130903060;
    private static int layoutV = 2130903061;
    private static int layoutW = 2130903062;
    private static int layoutX = 2130903063;
    private static int layoutY = 2130903064;
    private static int layoutZ = 2130903065;
    
    
}
