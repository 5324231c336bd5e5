/*
 * Holds 83 string resource ids that fill 2131230720 to 2131230802, with each value used exactly
 * once. Unlike the drawable and layout ids, the values do not follow the letter order of the
 * names. Neighbouring letters can be far apart, and the lowest and highest values fall in the
 * middle of their groups. Finding a field's value, or the field that holds a given value,
 * therefore takes a lookup rather than counting letters.
 */
package com.drarivik.resources;

/** 
 * 类名称：StringIds 
 * 类描述：所有stringids都在这里，按首字母A-Z, a-z顺序
 */
public final class StringIds 
{
	//首字母A-Z顺序
    private static int stringUpperA = 2131230749;
    /**
     * stringUpperA (2131230749) is one above stringUpperB (2131230748), and this group spans from
     * stringUpperR at 2131230731 up to stringUpperY at 2131230802, the highest value in the class.
     */
    private static int stringUpperB = 2131230748;
    private static int stringUpperC = 2131230765;
    private static int stringUpperD = 2131230756;
    private static int stringUpperE = 2131230755;
    private static int stringUpperF = 2131230757;
    private static int stringUpperG = 2131230754;
    private static int stringUpperH = 2131230781;
    private static int stringUpperI = 2131230778;
    private static int stringUpperJ = 2131230792;
    private static int stringUpperK = 2131230768;
    private static int stringUpperL = 2131230797;
    private static int stringUpperM = 2131230732;
    private static int stringUpperN = 2131230798;
    private static int stringUpperO = 2131230767;
    private static int stringUpperP = 2131230744;
    private static int stringUpperQ = 2131230759;
    private static int stringUpperR = 2131230731;
    private static int stringUpperS = 2131230799;
    private static int stringUpperT = 2131230786;
    private static int stringUpperU = 2131230800;
    private static int stringUpperV = 2131230787;
    private static int stringUpperW = 2131230801;
    private static int stringUpperX = 2131230788;
    private static int stringUpperY = 2131230802;
    private static int stringUpperZ = 2131230789;
  //首字母a-z顺序
    private static int stringA = 2131230724;
    /**
     * stringF, at 2131230720, is the lowest value in the class, and stringE at 2131230721 is
     * declared before it.
     */
    private static int stringB = 2131230725;
    private static int stringC = 2131230726;
    private static int stringD = 2131230727;
    private static int stringE = 2131230721;
    private static int stringF = 2131230720;
    private static int stringG = 2131230723;
    private static int stringH = 2131230722;
    private static int stringI = 2131230728;
    private static int stringJ = 2131230730;
    private static int stringK = 2131230737;
    private static int stringL = 2131230738;
    /**
     * stringM jumps to 2131230760 after stringL at 2131230738; the values in between belong to
     * fields of other groups, such as stringUpperR at 2131230731.
     */
    private static int stringM = 2131230760;
    private static int stringN = 2131230779;
    private static int stringO = 2131230780;
    private static int stringP = 2131230777;
    private static int stringQ = 2131230794;
    private static int stringR = 2131230795;
    private static int stringS = 2131230793;
    private static int stringT = 2131230796;
    private static int stringU = 2131230761;
    private static int stringV = 2131230753;
    private static int stringW = 2131230774;
    private static int stringX = 2131230775;
    private static int stringY = 2131230773;
    private static int stringZ = 2131230766;
    /**
     * Aa–Ae are only five fields, scattered between 2131230729 (stringAd) and 2131230776
     * (stringAb).
     */
    private static int stringAa = 2131230750;
    private static int stringAb = 2131230776;
    private static int stringAc = 2131230758;
    private static int stringAd = 2131230729;
    private static int stringAe = 2131230742;
    /**
     * The AA–AZ group mixes runs of consecutive values, such as stringAB to stringAD at 2131230762
     * to 2131230764, with jumps such as stringAA at 2131230785.
     */
    private static int stringAA = 2131230785;
    private static int stringAB = 2131230762;
    private static int stringAC = 2131230763;
    private static int stringAD = 2131230764;
    private static int stringAE = 2131230782;
    private static int stringAF = 2131230734;
    private static int stringAG = 2131230769;
    private static int stringAH = 2131230772;
    private static int stringAI = 2131230735;
    private static int stringAJ = 2131230736;
    private static int stringAK = 2131230770;
    private static int stringAL = 2131230771;
    private static int stringAM = 2131230790;
    private static int stringAN = 2131230791;
    private static int stringAO = 2131230733;
    private static int stringAP = 2131230752;
    private static int stringAQ = 2131230740;
    private static int stringAR = 2131230751;
    private static int stringAS = 2131230743;
    private static int stringAT = 2131230784;
    private static int stringAU = 2131230783;
    private static int stringAV = 2131230746;
    private static int stringAW = 2131230747;
    private static int stringAX = 2131230741;
    private static int stringAY = 2131230745;
    private static int stringAZ = 2131230739;

}
