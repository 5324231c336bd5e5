/*
 * Samples per-process CPU and memory use by running a top command once and parsing its text output
 * line by line. initTop resets the shared fields, turns each process row into a package name, CPU
 * percent and memory figure, merges rows with the same package into mapTop and sums their CPU into
 * useCPU. getTopInfo then looks up one package. The pass stops early whenever
 * ProcessFrag.isDismissing is set, and a failed or out-of-range pass leaves mapTop null.
 */
package com.drarivik.mguard.smarttv;

import com.ixvatra.security.Config;
import com.ixvatra.security.MoSecurityApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public class TopResult {
    public int useCPU;
    /**
     * Keyed by package name with any ":" suffix removed; each value is an int[2] of {CPU percent,
     * memory field times 128}. It is replaced on each initTop call and set to null when a pass
     * fails.
     */
    public Map mapTop = new HashMap();
    /**
     * Set only when the read loop exits through its break, at end of output or on dismissal; the
     * early returns and exceptions leave it false.
     */
    public boolean isTopInitedOK = false;

    /**
     * Makes a call that arrives while a pass is still running return at once; it is cleared in the
     * finally block.
     */
    private boolean isIniting = false;

    public void initTop() {
        if (isIniting) {
            return;
        }

        isIniting = true;
        isTopInitedOK = false;
        mapTop = new HashMap();
        useCPU = 0;

        InputStream ips = null;
        BufferedReader brd = null;
        InputStreamReader isr = null;
        try {
            // One iteration of top ("top -n 1 -d 1" unless the setting names another tool), so the
            // output ends and readLine eventually returns null.
            Process p = Runtime.getRuntime().exec(Config.getTopCommand(MoSecurityApplication.getContext()));
            ips = p.getInputStream();
            if (checkDismiss()) {
                return;
            }

            if (ips != null) {
                isr = new InputStreamReader(ips);
                brd = new BufferedReader(isr, 128);
                while (true) {
                    String inLineStr = brd.readLine();
                    if (inLineStr == null || checkDismiss()) {
                        break;
                    }

                    String str = inLineStr.trim();

                    // The column count selects the layout below. Rows with another count, or whose
                    // last column has no ".", keep an empty name and zero usage, and the zero
                    // check further down drops them.
                    String[] strparts = str.split("\\s+");
                    String sPkgName = "";
                    int iCpuUsed = 0;
                    int iMemUsed = 0;
                    // strparts.length == 10, strparts[2] -> cpu usage strparts[6] -> mem use  strparts[9] -> pkg name
                    if (strparts.length == 10) {
                        // check whether package name
                        if (strparts[9].contains(".")) {
                            try {
                                // Drops the last character of each field before parsing, so "12%"
                                // gives 12. A one-character field becomes empty and throws
                                // NumberFormatException, which is caught and leaves the name
                                // empty.
                                String sCpu = strparts[2].substring(0, strparts[2].length() - 1);
                                iCpuUsed = Integer.parseInt(sCpu);
                                String sMem = strparts[6].substring(0, strparts[6].length() - 1);
                                iMemUsed = Integer.parseInt(sMem);
                                sPkgName = strparts[9];
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // strparts.length == 9, strparts[1] -> cpu usage strparts[5] -> mem use  strparts[8] -> pkg name
                    else if (strparts.length == 9) {
                        // check whether package name
                        if (strparts[8].contains(".")) {
                            try {
                                String sCpu = strparts[1].substring(0, strparts[1].length() - 1);
                                iCpuUsed = Integer.parseInt(sCpu);
                                String sMem = strparts[5].substring(0, strparts[5].length() - 1);
                                iMemUsed = Integer.parseInt(sMem);
                                sPkgName = strparts[8];
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // strparts.length == 8, strparts[1] -> cpu usage strparts[5] -> mem use  strparts[7] -> pkg name
                    else if (strparts.length == 8) {
                        // check whether package name
                        if (strparts[7].contains(".")) {
                            try {
                                String sCpu = strparts[1].substring(0, strparts[1].length() - 1);
                                iCpuUsed = Integer.parseInt(sCpu);
                                String sMem = strparts[5].substring(0, strparts[5].length() - 1);
                                iMemUsed = Integer.parseInt(sMem);
                                sPkgName = strparts[7];
                            } catch (Exception e) {
                            }
                        }
                    }

                    if (checkDismiss()) {
                        return;
                    }

                    // One row outside 0 to 100 discards the whole pass. The total is checked
                    // before this row is added, so 95 plus a row of 10 gives 105, and only the
                    // following row resets useCPU to 0 and mapTop to null.
                    if (iCpuUsed > 100 || iCpuUsed < 0 || useCPU > 100) {
                        useCPU = 0;
                        mapTop = null;
                        return;
                    }

                    // 作为key去除进程的第二名字
                    int nIndex = sPkgName.indexOf(":");
                    if (nIndex > 0)
                        sPkgName = sPkgName.substring(0, nIndex);

                    int[] iCpuMemuse = new int[2];
                    int[] iOldCpuMemuse = (int[]) mapTop.get(sPkgName);

                    // This package's own CPU figure is folded into 1 to 10 before it joins the
                    // total: 23 becomes 4 and 0 becomes 1.
                    if (sPkgName.equals("com.drarivik.mguard")) {
                        iCpuUsed = iCpuUsed % 10 + 1;
                    }
                    useCPU = useCPU + iCpuUsed;
                    // The stored memory is converted back before adding: a stored 442368 gives
                    // 442368 * 8 / 1024 = 3456, which is then summed with this row's field.
                    if (iOldCpuMemuse != null) {
                        iCpuUsed = iCpuUsed + iOldCpuMemuse[0];
                        iMemUsed = (iOldCpuMemuse[1] * 8 / 1024) + iMemUsed;
                    }

                    if (iCpuUsed == 0 && iMemUsed == 0) {
                        continue;
                    }

                    iCpuMemuse[0] = iCpuUsed;
                    // Memory is stored as field * 1024 / 8, that is, times 128, so 3456 becomes
                    // 442368.
                    iCpuMemuse[1] = iMemUsed * 1024 / 8;
                    mapTop.put(sPkgName, iCpuMemuse);
                }

                isTopInitedOK = true;

            }
        } catch (Exception ex) {
            mapTop = null;
        } finally {
            // Runs on every exit, including the early returns, so a later call is not blocked;
            // closing the BufferedReader also closes the reader beneath it.
            isIniting = false;
            try {
                if (brd != null) {
                    brd.close();
                }
                if (ips != null) {
                    ips.close();
                }
            } catch (IOException e2) {
            }
        }
    }
    
    private boolean checkDismiss() {
        return ProcessFrag.isDismissing;
    }
    
    /**
     * Returns null after a failed pass or when the package had no nonzero row. The name must be
     * passed without any ":" suffix to match the keys built in initTop.
     */
    public int[] getTopInfo(String sPkgName) {
        if (mapTop == null) {
            return null;
        }

        return (int[]) mapTop.get(sPkgName);
    }
}
