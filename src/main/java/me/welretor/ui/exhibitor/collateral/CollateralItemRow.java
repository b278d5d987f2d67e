package me.welretor.ui.exhibitor.collateral;

/**
 * Listed in NetworkModule's injects; no job of this build uses it.
 */
public class CollateralItemRow {
}
