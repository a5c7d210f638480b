/*
 * Callback whose result type is fixed to Integer.
 */
package com.tortaria.chess;

public interface PromotionDialogCallback extends Callback<Integer> {
}
