/*
 * Declares an empty plain class with no members and no Android superclass.
 */
package com.zenbedor.konking;

public class WBShareActivity  {
}
