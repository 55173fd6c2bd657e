/*
 * Unit tests of AppSizeUtils.isUpdata, which the update check uses: dotted parts are compared as
 * numbers from left to right, so 1.10.0 is newer than 1.9.9, and a part that is missing counts as
 * zero.
 */
package com.jx.duoduo.ldx.ui.mine;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jx.duoduo.ldx.util.AppSizeUtils;

import org.junit.Test;

/** The update check's version compare (AppSizeUtils.isUpdata): newer only when a part is larger. */
public class VersionCompareTest {
    private static boolean newer(String current, String latest) {
        return AppSizeUtils.Companion.isUpdata(current, latest);
    }

    @Test
    public void comparesPartByPartBothWays() {
        assertTrue(newer("1.0.0", "1.0.1"));
        assertFalse(newer("1.0.1", "1.0.0"));
        assertFalse(newer("1.0.0", "1.0.0"));
        assertTrue(newer("1.9.9", "1.10.0"));
        assertFalse(newer("1.10.0", "1.9.9"));
    }

    @Test
    public void unequalLengthsCountMissingPartsAsZero() {
        // Worked: 1.2 is padded to 1.2.0, which equals 1.2.0, so the result is not newer.
        assertFalse(newer("1.2", "1.2.0"));
        assertTrue(newer("1.2", "1.2.1"));
        assertFalse(newer("1.2.1", "1.2"));
        assertTrue(newer("1.2.0", "1.3"));
    }
}
