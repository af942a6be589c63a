/*
 * Declares an empty class with no fields or methods.
 */
package com.zenbedor.konking;

public class PushMessage {
}
