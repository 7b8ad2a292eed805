/*
 * Declares a single permission name constant, gp, for use as a string.
 */
package com.syvimex.ck.gp;

public final class Manifest { 
 
    public static final class permission { 
        public static final String gp="getui.permission.GetuiService.com.syvimex.ck.gp";
    } 
}
