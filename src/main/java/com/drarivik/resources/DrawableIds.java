/*
 * Holds 172 drawable resource ids as private static int fields, covering every value from
 * 2130837504 to 2130837675 exactly once. Fields are grouped by name pattern: single letters
 * (drawableA–Z), UpperA–Z, two-letter names whose second letter is uppercase or lowercase, and a
 * short CA–CP run. Within each group the value rises by one per letter, so a field's value is its
 * group's first value plus the letter's position. The groups are declared in a different order
 * from their numeric order, so the declaration sequence is not the value sequence.
 */
package com.drarivik.resources;

/** 
 * 类名称：DrawableIds 
 * 类描述：所有drawableids都在这里，按首字母A-Z, a-z顺序
 */
public final class DrawableIds 
{
	//首字母A-Z顺序
    private static int drawableUpperA = 2130837530;
    /**
     * drawableUpperA through drawableUpperZ take 2130837530 to 2130837555, the block directly
     * after the single-letter drawableA–Z group declared at the end of the class; for example
     * drawableUpperD is 2130837530 + 3 = 2130837533.
     */
    private static int drawableUpperB = 2130837531;
    private static int drawableUpperC = 2130837532;
    private static int drawableUpperD = 2130837533;
    private static int drawableUpperE = 2130837534;
    private static int drawableUpperF = 2130837535;
    private static int drawableUpperG = 2130837536;
    private static int drawableUpperH = 2130837537;
    private static int drawableUpperI = 2130837538;
    private static int drawableUpperJ = 2130837539;
    private static int drawableUpperK = 2130837540;
    private static int drawableUpperL = 2130837541;
    private static int drawableUpperM = 2130837542;
    private static int drawableUpperN = 2130837543;
    private static int drawableUpperO = 2130837544;
    private static int drawableUpperP = 2130837545;
    private static int drawableUpperQ = 2130837546;
    private static int drawableUpperR = 2130837547;
    private static int drawableUpperS = 2130837548;
    private static int drawableUpperT = 2130837549;
    private static int drawableUpperU = 2130837550;
    private static int drawableUpperV = 2130837551;
    private static int drawableUpperW = 2130837552;
    private static int drawableUpperX = 2130837553;
    private static int drawableUpperY = 2130837554;
    private static int drawableUpperZ = 2130837555;
    /**
     * The Aa–Az block, 2130837582 to 2130837607, sits numerically after the AA–AZ block declared
     * below it, which ends at 2130837581; drawableAm is 2130837582 + 12 = 2130837594.
     */
    private static int drawableAa = 2130837582;
    private static int drawableAb = 2130837583;
    private static int drawableAc = 2130837584;
    private static int drawableAd = 2130837585;
    private static int drawableAe = 2130837586;
    private static int drawableAf = 2130837587;
    private static int drawableAg = 2130837588;
    private static int drawableAh = 2130837589;
    private static int drawableAi = 2130837590;
    private static int drawableAj = 2130837591;
    private static int drawableAk = 2130837592;
    private static int drawableAl = 2130837593;
    private static int drawableAm = 2130837594;
    private static int drawableAn = 2130837595;
    private static int drawableAo = 2130837596;
    private static int drawableAp = 2130837597;
    private static int drawableAq = 2130837598;
    private static int drawableAr = 2130837599;
    private static int drawableAs = 2130837600;
    private static int drawableAt = 2130837601;
    private static int drawableAu = 2130837602;
    private static int drawableAv = 2130837603;
    private static int drawableAw = 2130837604;
    private static int drawableAx = 2130837605;
    private static int drawableAy = 2130837606;
    private static int drawableAz = 2130837607;
    /**
     * AA–AZ start at 2130837556, one past drawableUpperZ, so the block with an uppercase second
     * letter comes before the lowercase one in value even though it is declared second.
     */
    private static int drawableAA = 2130837556;
    private static int drawableAB = 2130837557;
    private static int drawableAC = 2130837558;
    private static int drawableAD = 2130837559;
    private static int drawableAE = 2130837560;
    private static int drawableAF = 2130837561;
    private static int drawableAG = 2130837562;
    private static int drawableAH = 2130837563;
    private static int drawableAI = 2130837564;
    private static int drawableAJ = 2130837565;
    private static int drawableAK = 2130837566;
    private static int drawableAL = 2130837567;
    private static int drawableAM = 2130837568;
    private static int drawableAN = 2130837569;
    private static int drawableAO = 2130837570;
    private static int drawableAP = 2130837571;
    private static int drawableAQ = 2130837572;
    private static int drawableAR = 2130837573;
    private static int drawableAS = 2130837574;
    private static int drawableAT = 2130837575;
    private static int drawableAU = 2130837576;
    private static int drawableAV = 2130837577;
    private static int drawableAW = 2130837578;
    private static int drawableAX = 2130837579;
    private static int drawableAY = 2130837580;
    private static int drawableAZ = 2130837581;
    /**
     * Ba–Bz, 2130837634 to 2130837659, again follow the uppercase BA–BZ block in value: drawableBZ
     * is 2130837633, one below drawableBa.
     */
    private static int drawableBa = 2130837634;
    private static int drawableBb = 2130837635;
    private static int drawableBc = 2130837636;
    private static int drawableBd = 2130837637;
    private static int drawableBe = 2130837638;
    private static int drawableBf = 2130837639;
    private static int drawableBg = 2130837640;
    private static int drawableBh = 2130837641;
    private static int drawableBi = 2130837642;
    private static int drawableBj = 2130837643;
    private static int drawableBk = 2130837644;
    private static int drawableBl = 2130837645;
    private static int drawableBm = 2130837646;
    private static int drawableBn = 2130837647;
    private static int drawableBo = 2130837648;
    private static int drawableBp = 2130837649;
    private static int drawableBq = 2130837650;
    private static int drawableBr = 2130837651;
    private static int drawableBs = 2130837652;
    private static int drawableBt = 2130837653;
    private static int drawableBu = 2130837654;
    private static int drawableBv = 2130837655;
    private static int drawableBw = 2130837656;
    private static int drawableBx = 2130837657;
    private static int drawableBy = 2130837658;
    private static int drawableBz = 2130837659;
    /**
     * BA–BZ open at 2130837608, one past drawableAz (2130837607), so the single run of values
     * carries on across groups.
     */
    private static int drawableBA = 2130837608;
    private static int drawableBB = 2130837609;
    private static int drawableBC = 2130837610;
    private static int drawableBD = 2130837611;
    private static int drawableBE = 2130837612;
    private static int drawableBF = 2130837613;
    private static int drawableBG = 2130837614;
    private static int drawableBH = 2130837615;
    private static int drawableBI = 2130837616;
    private static int drawableBJ = 2130837617;
    private static int drawableBK = 2130837618;
    private static int drawableBL = 2130837619;
    private static int drawableBM = 2130837620;
    private static int drawableBN = 2130837621;
    private static int drawableBO = 2130837622;
    private static int drawableBP = 2130837623;
    private static int drawableBQ = 2130837624;
    private static int drawableBR = 2130837625;
    private static int drawableBS = 2130837626;
    private static int drawableBT = 2130837627;
    private static int drawableBU = 2130837628;
    private static int drawableBV = 2130837629;
    private static int drawableBW = 2130837630;
    private static int drawableBX = 2130837631;
    private static int drawableBY = 2130837632;
    private static int drawableBZ = 2130837633;
    /**
     * CA–CP hold sixteen values, 2130837660 to 2130837675; drawableCA is one past drawableBz, and
     * drawableCP is the highest drawable id in the class.
     */
    private static int drawableCA = 2130837660;
    private static int drawableCB = 2130837661;
    private static int drawableCC = 2130837662;
    private static int drawableCD = 2130837663;
    private static int drawableCE = 2130837664;
    private static int drawableCF = 2130837665;
    private static int drawableCG = 2130837666;
    private static int drawableCH = 2130837667;
    private static int drawableCI = 2130837668;
    private static int drawableCJ = 2130837669;
    private static int drawableCK = 2130837670;
    private static int drawableCL = 2130837671;
    private static int drawableCM = 2130837672;
    private static int drawableCN = 2130837673;
    private static int drawableCO = 2130837674;
    private static int drawableCP = 2130837675;
  //首字母a-z顺序
    private static int drawableA = 2130837504;
    /**
     * drawableA, just above, is 2130837504, and this last-declared group holds the lowest values
     * in the class, for example drawableK = 2130837504 + 10 = 2130837514.
     */
    private static int drawableB = 2130837505;
    private static int drawableC = 2130837506;
    private static int drawableD = 2130837507;
    private static int drawableE = 2130837508;
    private static int drawableF = 2130837509;
    private static int drawableG = 2130837510;
    private static int drawableH = 2130837511;
    private static int drawableI = 2130837512;
    private static int drawableJ = 2130837513;
    private static int drawableK = 2130837514;
    private static int drawableL = 2130837515;
    private static int drawableM = 2130837516;
    private static int drawableN = 2130837517;
    private static int drawableO = 2130837518;
    private static int drawableP = 2130837519;
    private static int drawableQ = 2130837520;
    private static int drawableR = 2130837521;
    private static int drawableS = 2130837522;
    private static int drawableT = 2130837523;
    private static int drawableU = 2130837524;
    private static int drawableV = 2130837525;
    private static int drawableW = 2130837526;
    private static int drawableX = 2130837527;
    private static int drawableY = 2130837528;
    /**
     * drawableZ, 2130837529, is one below drawableUpperA, which links this last-declared group to
     * the first-declared one.
     */
    private static int drawableZ = 2130837529;
}
