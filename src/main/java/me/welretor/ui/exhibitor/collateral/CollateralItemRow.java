package me.welretor.ui.exhibitor.collateral;

/**
 * Listed in NetworkModule's injects; nothing else in this build uses it.
 */
public class CollateralItemRow {
}
